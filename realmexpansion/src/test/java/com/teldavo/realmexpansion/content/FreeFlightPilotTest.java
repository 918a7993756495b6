package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * While the free-flight pilot flies a player, the game's own travel is skipped for him (the player mixin); once
 * landed, he falls again. (Free flight itself is steered on the client in the space worlds, asleep while space is off.)
 */
class FreeFlightPilotTest {
    private final ServerPlayer player = Game.player();

    @AfterEach
    void reset() {
        FreeFlightPilot.land();
        AirWorlds.home(player);
    }

    @Test
    void thePilotTakesOverTravelUntilHeLands() {
        AirWorlds.put(player, Game.overworld(), Game.freshSpot().m_6630_(50));
        double y = player.m_20186_();
        FreeFlightPilot.fly(player, flying -> true);
        Game.host().tick(20);
        assertEquals(y, player.m_20186_(), 1e-9, "held where the pilot keeps him");

        FreeFlightPilot.land();
        Game.host().tick(20);
        assertTrue(player.m_20186_() < y - 1, "falls once landed");
    }
}
