/*
 * Checks that the gravity attribute follows the player's world. On Ember gravity is nine tenths of
 * 0.08 and falls count nine tenths, and in the xiao system he is weightless. Back in the overworld
 * he is no longer weightless and the MODIFIER_ID modifier is gone. Each step ticks LOOK_EVERY
 * ticks before it checks.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.common.ForgeMod;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Each world weighs by its own gravity: lighter on Ember, nothing in space, his own at home. */
class UniverseGravityTest {

    @BeforeAll
    static void boot() {
        Game.withSpace();
    }

    @Test
    void theWorldsGravityWeighsOnThePlayer() {
        ServerPlayer player = MortalActs.freshPlayer();
        AttributeInstance gravity = player.m_21051_(ForgeMod.ENTITY_GRAVITY.get());
        Space.awake(() -> {
            try {
                player.m_8999_(Space.level("teldavo_realm_expansion:ember"), 0.5, 100, 0.5, 0.0F, 0.0F);
                Game.host().tick(UniverseGravity.LOOK_EVERY);
                // Ninety percent of 0.08 is 0.072, checked to nine decimal places.
                assertEquals(0.08 * 0.9, gravity.m_22135_(), 1e-9, "Ember weighs nine tenths");
                // A ten-block fall with multiplier one comes back from the Forge fall hook as 9.0,
                // the same nine tenths.
                assertEquals(9.0F, ForgeHooks.onLivingFall(player, 10.0F, 1.0F)[0], 1e-4, "and a fall counts nine tenths");

                player.m_8999_(Space.level("teldavo_realm_expansion:xiao_system"), 0.5, 400, 0.5, 0.0F, 0.0F);
                Game.host().tick(UniverseGravity.LOOK_EVERY);
                assertTrue(UniverseGravity.weightless(player), "space weighs nothing");
            } finally {
                MortalActs.playerAt(Game.overworld(), Game.freshSpot());
            }
        });
        Game.host().tick(UniverseGravity.LOOK_EVERY);
        assertFalse(UniverseGravity.weightless(player));
        assertNull(gravity.m_22111_(UniverseGravity.MODIFIER_ID), "home, his weight is his own");
    }
}
