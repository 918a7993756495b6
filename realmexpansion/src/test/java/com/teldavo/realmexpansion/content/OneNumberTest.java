/*
 * Checks that the client shows the server's bar rather than one it computes itself. The test gives
 * a player fresh cultivation data on the last golden-core layer, syncs it to the client, and
 * compares the client player's maximum cultivation with the server's.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.teldavo.cultivation.cultivation.CultivationCapability;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.event.CapabilityEvents;
import com.teldavo.realmexpansion.Game;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** The client shows the bar the server charges, not one it works out for itself. */
class OneNumberTest {

    @Test
    void theClientKeepsTheServersBar() {
        ServerPlayer player = PlayerActs.playerAt(Game.freshSpot());
        CultivationData data = PlayerActs.freshData(player);
        PlayerActs.lastLayerOf(data, Realm.GOLDEN_CORE);
        CapabilityEvents.syncToClient(player);
        // Reads the cultivation data that the client-side player holds after the sync.
        CultivationData seen = CultivationCapability.get(Minecraft.m_91087_().f_91074_).orElseThrow();
        assertEquals(data.getMaxCultivation(), seen.getMaxCultivation());
    }
}
