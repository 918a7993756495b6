/* Stand-in for the base mod teldavo_cultivation's SwordFlightSyncHandler (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.event;

import com.teldavo.cultivation.client.ClientSwordFlightStates;
import com.teldavo.cultivation.cultivation.CultivationCapability;
import com.teldavo.cultivation.cultivation.CultivationData;

import net.minecraft.server.level.ServerPlayer;

/** Tells everyone watching that a player's sword flight changed. */
public final class SwordFlightSyncHandler {
    private SwordFlightSyncHandler() {
    }

    public static void stateChanged(ServerPlayer player) {
        CultivationData data = CultivationCapability.get(player).orElse(null);
        if (data == null) return;
        ClientSwordFlightStates.put(player.m_20148_(), player.m_19879_(), data.isSwordFlightActive(), data.getSwordFlightStack());
    }
}
