package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** A second after arriving in the sky realm the player is told which plane he stands on and how far its border is. */
class PlaneBearingsTest {

    @Test
    void arrivingInTheSkyRealmTellsThePlane() {
        ServerPlayer player = PlayerActs.playerAt(Game.freshSpot());
        try {
            int before = player.receivedMessages().size();
            Game.host().command("/realmexpansion myriad up Dev");
            Game.host().tick(PlaneBearings.Rules.DELAY_TICKS + 2);
            assertTrue(PlayerActs.toldSince(player, before).stream()
                    .anyMatch(line -> Game.says(line, PlaneBearings.WHERE_KEY) || Game.says(line, PlaneBearings.WHERE_FAR_KEY)),
                    PlayerActs.toldSince(player, before).toString());
        } finally {
            PlayerActs.playerAt(Game.freshSpot());
        }
    }
}
