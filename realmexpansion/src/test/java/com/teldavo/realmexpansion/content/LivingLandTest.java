/*
 * Runs two checks with real server ticks in the overworld. An evil Golden Core player standing on
 * low-grade spiritual grass loses qi first, then health once his qi is gone, and is left alone
 * when neutral. A hurt animal in a mid-grade pond of size 2 must regain health within one aura
 * beat.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.MoralityHelper;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.realmexpansion.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.animal.Animal;
import org.junit.jupiter.api.Test;

/** Spiritual land drains and then hurts the evil who stand on it; a pond's reach heals the animals in it. */
class LivingLandTest {
    /**
     * A plain Animal entity type registered under the sheep id is enough for the pond check, which
     * only reads its health.
     */
    private static final EntityType<Animal> SHEEP = new EntityType<>(Animal::new, MobCategory.CREATURE, 0.9F, 1.3F,
            "minecraft:sheep");

    @Test
    void spiritualLandDrainsThenHurtsTheEvil() {
        ServerLevel level = Game.overworld();
        BlockPos spot = Game.freshSpot();
        // The graded grass is set directly below the spot, where the player will stand.
        level.m_7731_(spot.m_7495_(), SpiritualLand.GRADED_GRASS.get(WaterGrade.LOW).get().m_49966_(), 3);
        ServerPlayer player = PlayerActs.playerAt(spot);
        CultivationData data = PlayerActs.freshData(player);
        data.setRealm(Realm.GOLDEN_CORE);
        // Qi starts full, so any drop after the ticks is the land's work.
        data.setCurrentQi(data.getMaxQi());
        // A morality of -500 counts as evil here. The finally block restores 0 so the shared
        // player is not left evil for other tests.
        MoralityHelper.setMorality(player, -500);
        try {
            Game.host().tick(20);
            assertTrue(data.getCurrentQi() < data.getMaxQi(), "qi drained");
            // Health is still at its maximum, which shows the land took qi first.
            assertEquals(player.m_21233_(), player.m_21223_(), "while qi lasts the land takes qi, not health");
            // Emptying the qi forces the land to turn to health on the next ticks.
            data.setCurrentQi(0L);
            Game.host().tick(20);
            assertTrue(player.m_21223_() < player.m_21233_(), "with no qi the land hurts");

            // At morality 0 and full health, 40 ticks without loss show the neutral are spared.
            MoralityHelper.setMorality(player, 0);
            player.m_21153_(player.m_21233_());
            Game.host().tick(40);
            assertEquals(player.m_21233_(), player.m_21223_(), "the land lets the neutral be");
        } finally {
            MoralityHelper.setMorality(player, 0);
        }
    }

    @Test
    void aPondHealsTheAnimalsInItsReach() {
        ServerLevel level = Game.overworld();
        BlockPos pond = Game.freshSpot();
        // The sheep stands 1.5 blocks off the centre in x, inside the reach of a size-2 pond. The
        // player is placed at the pond during the wait.
        PlayerActs.pool(level, pond, WaterGrade.MID, 2);
        PlayerActs.playerAt(pond);
        Animal sheep = SHEEP.m_20615_(level);
        sheep.m_6027_(pond.m_123341_() + 1.5, pond.m_123342_(), pond.m_123343_() + 0.5);
        sheep.m_21153_(2.0F);
        level.m_7967_(sheep);
        try {
            // BEAT + 1 ticks cover one full aura beat.
            Game.host().tick(SpiritualWaterAura.BEAT + 1);
            assertTrue(sheep.m_21223_() > 2.0F);
        } finally {
            sheep.m_146870_();
        }
    }
}
