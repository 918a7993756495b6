/*
 * Places two chicken-sized animals 3 and 30 blocks east of the player's spot. It then completes a
 * golden-core early breakthrough for him. The near animal must gain positive x and y velocity, and
 * the far one must not move at all, so the ripple's reach must lie somewhere between those two
 * distances.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.cultivation.event.TribulationHandler;
import com.teldavo.realmexpansion.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** A climb sends a ring of qi out from the cultivator that startles the small animals near him. */
class QiRippleTest {
    /** A chicken-sized animal. */
    private static final EntityType<Animal> SMALL = new EntityType<>(Animal::new, MobCategory.CREATURE, 0.4F, 0.7F,
            "minecraft:chicken");

    @Test
    void aClimbShovesTheSmallAnimalsNear() {
        ServerLevel level = Game.overworld();
        BlockPos spot = Game.freshSpot();
        ServerPlayer player = PlayerActs.playerAt(spot);
        Animal near = SMALL.m_20615_(level);
        // The +3.5 on x puts the near animal three blocks east of the spot's centre, and +x is the
        // direction the push is asserted in.
        near.m_6027_(spot.m_123341_() + 3.5, spot.m_123342_(), spot.m_123343_() + 0.5);
        Animal far = SMALL.m_20615_(level);
        far.m_6027_(spot.m_123341_() + 30.5, spot.m_123342_(), spot.m_123343_() + 0.5);
        level.m_7967_(near);
        level.m_7967_(far);
        try {
            CultivationData data = PlayerActs.freshData(player);
            data.setRealm(Realm.GOLDEN_CORE);
            data.setSubStage(SubStage.EARLY);
            // No ticks run between this call and the velocity checks, so the push must be applied
            // during the breakthrough call itself.
            TribulationHandler.completeBreakthrough(player, data, Realm.GOLDEN_CORE, SubStage.EARLY, false, false);
            assertTrue(near.m_20184_().f_82479_ > 0 && near.m_20184_().f_82480_ > 0, "pushed away and up: " + near.m_20184_());
            // An exact comparison with the zero vector: the far animal must not be moved at all.
            assertEquals(Vec3.f_82478_, far.m_20184_());
        } finally {
            near.m_146870_();
            far.m_146870_();
        }
    }
}
