/*
 * Checks a cultivator's breath. A fresh player's maximum air is expected to be 300. At foundation
 * building early the maximum is expected to be higher. After one tick with the air set to zero,
 * the air is expected to be above 4, more than a mortal regains in a tick. reset restores
 * cultivation, sets the air back to its maximum and sends the player home.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.realmexpansion.Game;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** A cultivator holds more air, and each breath out of the water refills it faster by the same multiple. */
class CultivatedBreathTest {
    private final ServerPlayer player = Game.player();

    @AfterEach
    void reset() {
        Cultivators.fresh(player);
        // Air is set to the maximum only after cultivation is reset, so it matches the mortal
        // maximum again.
        player.m_20301_(player.m_6062_());
        AirWorlds.home(player);
    }

    @Test
    void aFoundationBuilderHoldsMoreAirAndBreathesItBackFaster() {
        AirWorlds.put(player, Game.overworld(), Game.freshSpot());
        Cultivators.fresh(player);
        assertEquals(300, player.m_6062_(), "a mortal's air");

        Cultivators.at(player, Realm.FOUNDATION_BUILDING, SubStage.EARLY);
        int most = player.m_6062_();
        assertTrue(most > 300, "more air: " + most);
        // Starting from zero air, whatever the player has after one tick is the amount regained in
        // that tick.
        player.m_20301_(0);
        Game.host().tick(1);
        assertTrue(player.m_20146_() > 4, "more than a mortal's four a tick: " + player.m_20146_());
    }
}
