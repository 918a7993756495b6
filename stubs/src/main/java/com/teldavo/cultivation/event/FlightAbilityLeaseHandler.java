/* Stand-in for the base mod teldavo_cultivation's FlightAbilityLeaseHandler (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.event;

import com.teldavo.cultivation.cultivation.CultivationData;

import net.minecraft.server.level.ServerPlayer;

/** Lends the vanilla flight ability while a flight lasts and takes it back afterwards. */
public final class FlightAbilityLeaseHandler {
    private FlightAbilityLeaseHandler() {
    }

    /** {@code starting}: a flight begins; {@code sync}: push the abilities to the client. */
    public static void reconcile(ServerPlayer player, CultivationData data, boolean starting, boolean sync) {
        if (player == null || player.m_7500_() || player.m_5833_()) return;
        boolean flying = data != null && data.isSwordFlightActive();
        player.m_150110_().f_35936_ = flying;
        if (!flying) player.m_150110_().f_35935_ = false;
        if (sync) player.m_6885_();
    }
}
