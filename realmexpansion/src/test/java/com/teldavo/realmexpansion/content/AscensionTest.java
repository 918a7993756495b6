/*
 * Raises a fresh player to True Immortal on a cobblestone floor and waits out the ascension
 * countdown. It checks that he is in the sky realm, respawns there and counts as ascended, and
 * that moving him to the overworld leaves him in the sky. reset strips the ascension tag and
 * respawn point and makes him fresh before sending him home.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.realmexpansion.Game;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Reaching True Immortal calls the player up into the Sky Realm after a countdown; the mortal worlds are closed to him then. */
class AscensionTest {
    private final ServerPlayer player = Game.player();

    @AfterEach
    void reset() {
        player.getPersistentData().m_128469_("PlayerPersisted").m_128473_(Ascension.TAG);
        player.m_9158_(null, null, 0, false, false);
        Cultivators.fresh(player);
        AirWorlds.home(player);
    }

    @Test
    void aNewTrueImmortalAscendsAndCannotGoBackDown() {
        ServerLevel overworld = Game.overworld();
        AirWorlds.put(player, overworld, AirWorlds.ground(overworld));
        Cultivators.fresh(player);
        Game.host().tick(11);
        Cultivators.at(player, Realm.TRUE_IMMORTAL, com.teldavo.cultivation.cultivation.realm.SubStage.EARLY);
        // Eleven ticks, then the countdown in ticks, then one second more give the call up time to
        // happen.
        Game.host().tick(11 + UniverseNumbers.ascensionCountSeconds * 20 + 20);

        ServerLevel sky = AirWorlds.level("sky_realm");
        assertEquals(sky, player.m_9236_(), "called up");
        assertEquals(sky.m_46472_(), player.m_8963_(), "he respawns up there");
        assertTrue(Ascension.ascended(player));

        AirWorlds.put(player, overworld, overworld.m_220360_());
        assertEquals(sky, player.m_9236_(), "the mortal world is closed to him");
    }
}
