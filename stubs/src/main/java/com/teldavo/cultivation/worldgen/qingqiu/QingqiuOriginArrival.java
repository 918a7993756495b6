/* Stand-in for the base mod teldavo_cultivation's QingqiuOriginArrival (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.worldgen.qingqiu;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

/** A player of the Qingqiu origin is carried to a settlement; until they land the arrival is pending. */
public final class QingqiuOriginArrival {
    /** Where the player is to land: a dimension id and a spot in it. */
    public record Destination(String dimension, BlockPos pos) {
    }

    private static final Map<UUID, Destination> PENDING = new ConcurrentHashMap<>();

    private QingqiuOriginArrival() {
    }

    public static void send(ServerPlayer player, Destination destination) {
        if (player != null && destination != null) PENDING.put(player.m_20148_(), destination);
    }

    public static boolean pending(ServerPlayer player) {
        return player != null && PENDING.containsKey(player.m_20148_());
    }

    /** Called once the player stands at the destination. */
    public static Destination landed(ServerPlayer player) {
        return player == null ? null : PENDING.remove(player.m_20148_());
    }
}
