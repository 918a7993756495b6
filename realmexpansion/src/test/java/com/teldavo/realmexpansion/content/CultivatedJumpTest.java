/*
 * Checks a cultivator's jump and landing by posting Forge events directly. jump sets a vertical
 * speed of 0.42, posts a jump event and returns the vertical speed left after handlers run. fall
 * posts a 10-block fall event and returns the distance handlers leave. A fresh mortal is expected
 * to keep exactly 0.42. At foundation building the jump is expected to be higher and the fall
 * shorter, unless the soft-landing setting is off.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.realmexpansion.Game;
import com.teldavo.realmexpansion.config.RealmExpansionConfig;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** A cultivator jumps higher and lands softer than a mortal. */
class CultivatedJumpTest {
    /**
     * The upward speed a plain jump starts with, the baseline every jump here is measured against.
     */
    private static final double VANILLA_PUSH = 0.42;
    private final ServerPlayer player = Game.player();

    @BeforeEach
    void stand() {
        AirWorlds.home(player);
    }

    @AfterEach
    void reset() {
        // Soft landing is switched back on, since the test turns it off at the end.
        RealmExpansionConfig.JUMP_SOFT_LANDING.set(true);
        Cultivators.fresh(player);
        // Velocity is zeroed so the speed set by jump does not carry into other tests.
        player.m_20256_(Vec3.f_82478_);
    }

    private double jump() {
        player.m_20256_(new Vec3(0, VANILLA_PUSH, 0));
        MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingJumpEvent(player));
        return player.m_20184_().f_82480_;
    }

    private float fall(float distance) {
        // The damage multiplier is 1.0, so only the changed distance shows.
        LivingFallEvent fall = new LivingFallEvent(player, distance, 1.0F);
        MinecraftForge.EVENT_BUS.post(fall);
        return fall.getDistance();
    }

    @Test
    void aFoundationBuilderJumpsHigherAndFallsSofter() {
        Cultivators.fresh(player);
        assertEquals(VANILLA_PUSH, jump(), 1e-9, "a new mortal jumps as anyone does");

        Cultivators.at(player, Realm.FOUNDATION_BUILDING, SubStage.EARLY);
        assertTrue(jump() > VANILLA_PUSH);
        float landed = fall(10.0F);
        assertTrue(landed < 10.0F, "forgiven some of the fall: " + landed);

        RealmExpansionConfig.JUMP_SOFT_LANDING.set(false);
        // With soft landing off the full 10 blocks must come through unchanged.
        assertEquals(10.0F, fall(10.0F), "soft landing switched off");
    }
}
