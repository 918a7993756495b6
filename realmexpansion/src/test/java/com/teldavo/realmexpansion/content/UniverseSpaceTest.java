/*
 * Drives the space movement code by posting a living tick event for two shulkers twenty blocks
 * past Ember's surface in the xiao system. A still mob must gain speed toward Ember, and a mob
 * hunting the player thirty blocks below must move straight down at the configured chase speed.
 * everythingTravels is switched on for the test and switched off again in finally.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Shulker;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** In space a planet's well draws the floating toward it, and a hunting mob flies straight at its quarry. */
class UniverseSpaceTest {

    @BeforeAll
    static void boot() {
        Game.withSpace();
    }

    @Test
    void aWellDrawsTheFloatingInAndAHunterFliesAtItsQuarry() {
        ServerPlayer player = MortalActs.freshPlayer();
        Space.awake(() -> {
            ServerLevel space = Space.level("teldavo_realm_expansion:xiao_system");
            Universe.Sphere ember = Universe.spheresIn("teldavo_realm_expansion:xiao_system").stream()
                    .filter(sphere -> sphere.name().equals("ember")).findFirst().orElseThrow();
            // Both mobs sit on the positive x side of Ember's centre, so a pull toward the planet
            // shows up as negative x speed.
            double x = ember.x() + ember.radius() + 20;
            Shulker drifting = MortalActs.mobAt(space, x, ember.y(), ember.z());
            Shulker hunter = MortalActs.mobAt(space, x, ember.y() + 30, ember.z());
            UniverseNumbers.everythingTravels = true;
            try {
                drifting.m_20256_(Vec3.f_82478_);
                MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(drifting));
                assertTrue(drifting.m_20184_().f_82479_ < 0, "drawn toward Ember: " + drifting.m_20184_());

                player.m_8999_(space, x, ember.y(), ember.z(), 0.0F, 0.0F);
                hunter.m_6710_(player);
                MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(hunter));
                // The hunter is exactly 30 blocks above the player at the same x and z, so all of
                // its speed should lie on y, equal to minus spaceChaseSpeed.
                assertEquals(-UniverseNumbers.spaceChaseSpeed, hunter.m_20184_().f_82480_, 1e-6, "straight down at him");
            } finally {
                UniverseNumbers.everythingTravels = false;
                drifting.m_146870_();
                hunter.m_146870_();
                MortalActs.playerAt(Game.overworld(), Game.freshSpot());
            }
        });
    }
}
