/* Stand-in for the base mod teldavo_cultivation's CapabilityEvents (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.event;

import com.teldavo.cultivation.cultivation.CultivationCapability;
import com.teldavo.cultivation.cultivation.CultivationData;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

/** Keeps a player's cultivation data saved with the player and hands the client its copy. */
public final class CapabilityEvents {
    /** The last copy each player's client was sent. */
    private static final Map<UUID, CompoundTag> CLIENT_COPIES = new ConcurrentHashMap<>();

    private CapabilityEvents() {
    }

    /** Saves the data into the player and hands the client its copy (in process, as the network would). */
    public static void syncToClient(ServerPlayer player) {
        if (player == null) return;
        CultivationData data = CultivationCapability.get(player).orElse(null);
        if (data == null) return;
        CultivationCapability.save(player);
        CompoundTag copy = data.serializeNBTForClient();
        CLIENT_COPIES.put(player.m_20148_(), copy);
        CultivationCapability.deliverToClient(player.m_20148_(), copy);
    }

    public static CompoundTag clientCopy(UUID player) {
        return CLIENT_COPIES.get(player);
    }
}
