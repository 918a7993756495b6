/* Stand-in for the base mod teldavo_cultivation's SwordFlightHandler (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.event;

import com.teldavo.cultivation.cultivation.CultivationData;

import net.minecraft.server.level.ServerPlayer;

public final class SwordFlightHandler {
    private SwordFlightHandler() {
    }

    public static boolean isActive(CultivationData data) {
        return data != null && data.isSwordFlightActive();
    }

    /** Ends the flight if one is on, the flown sword going back into the inventory; {@code announce} tells the player. */
    public static void stopIfActive(ServerPlayer player, CultivationData data, boolean announce) {
        if (!isActive(data)) return;
        net.minecraft.world.item.ItemStack sword = data.getSwordFlightStack();
        data.stopSwordFlight();
        if (!sword.m_41619_() && !player.m_150109_().m_36054_(sword)) player.m_36176_(sword, false);
        FlightAbilityLeaseHandler.reconcile(player, data, false, true);
        SwordFlightSyncHandler.stateChanged(player);
        if (announce) player.m_5661_(net.minecraft.network.chat.Component.m_237115_("message.teldavo_cultivation.sword_flight.stopped"), true);
    }
}
