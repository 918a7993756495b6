/*
 * Checks the upward door out of the ember world. A player placed just below its height stays
 * there, and once lifted past it he is moved within ten ticks into the xiao system, outside
 * Ember's sphere, and a crossing packet names that destination. The door cooldown is waited out
 * first, and the player is always returned to a fresh overworld spot afterwards.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;
import com.teldavo.realmexpansion.network.CrossingPacket;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Rising through a world's sky door carries the player into the space above it, and the client is told of the crossing. */
class UniverseDoorsTest {

    @BeforeAll
    static void boot() {
        Game.withSpace();
    }

    @Test
    void risingPastEmbersSkyCarriesThePlayerIntoTheXiaoSystem() {
        ServerPlayer player = MortalActs.freshPlayer();
        // a door lets one through once its cooldown has passed since the world's start
        while (Game.overworld().m_46467_() < UniverseNumbers.doorCooldownTicks) Game.host().tick(1);
        Space.awake(() -> {
            try {
                // 1079 here and 1081 below bracket the door height, which the chart test reads as
                // 1080.
                player.m_8999_(Space.level("teldavo_realm_expansion:ember"), 0.5, 1079.0, 0.5, 0.0F, 0.0F);
                Game.host().tick(2);
                assertEquals("teldavo_realm_expansion:ember", Universe.idOf(player.m_9236_().m_46472_()), "below the door he stays");

                player.m_6034_(0.5, 1081.0, 0.5);
                // The crossing may take more than one tick, so ticking stops as soon as the player
                // is in a space world, up to a cap of ten ticks.
                for (int i = 0; i < 10 && !Universe.isSpace(Universe.idOf(player.m_9236_().m_46472_())); i++) Game.host().tick(1);
                assertEquals("teldavo_realm_expansion:xiao_system", Universe.idOf(player.m_9236_().m_46472_()));
                Universe.Sphere ember = Universe.spheresIn("teldavo_realm_expansion:xiao_system").stream()
                        .filter(sphere -> sphere.name().equals("ember")).findFirst().orElseThrow();
                assertTrue(ember.distance(player.m_20185_(), player.m_20186_(), player.m_20189_()) > ember.radius(),
                        "he rises out of Ember's sphere, not into it");
                CrossingPacket told = CrossingPacket.heard();
                assertNotNull(told);
                assertEquals("teldavo_realm_expansion:xiao_system", told.destination());
            } finally {
                MortalActs.playerAt(Game.overworld(), Game.freshSpot());
            }
        });
    }
}
