/*
 * Sends a table of world names and sky line heights to the client, and keeps the latest table in a
 * static field. lineOf and anyHeard read that field. The constructor copies the input into a
 * sorted, read-only map. Entries are therefore written in name order, and the stored table cannot
 * change.
 */
package com.teldavo.realmexpansion.network;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** 各世界的天空线高度表，送给客户端。 */
public record SkyLinesPacket(Map<String, Integer> lines) {

    public SkyLinesPacket {
        // A null map becomes empty. The TreeMap copy throws if a key is null.
        lines = lines == null ? Map.of() : Collections.unmodifiableMap(new TreeMap<>(lines));
    }

    public static void write(SkyLinesPacket message, FriendlyByteBuf buf) {
        // At most 1000 entries are sent. Because the map is sorted, a table of 1200 sends the
        // first 1000 names in order.
        int count = Math.min(message.lines().size(), 1000);
        buf.m_130130_(count);
        int written = 0;
        for (Map.Entry<String, Integer> line : message.lines().entrySet()) {
            // The count was written before the loop, so the loop stops after exactly that many
            // entries to match it.
            if (written++ >= count) break;
            buf.m_130072_(line.getKey(), 120);
            buf.writeInt(line.getValue());
        }
    }

    public static SkyLinesPacket read(FriendlyByteBuf buf) {
        int count = buf.m_130242_();
        // Counts outside 0 to 1000 are refused before anything is read.
        if (count < 0 || count > 1000) {
            throw new IllegalArgumentException("a table of " + count + " sky lines, past the most, 1000");
        }
        Map<String, Integer> lines = new TreeMap<>();
        for (int i = 0; i < count; i++) lines.put(buf.m_130136_(120), buf.readInt());
        return new SkyLinesPacket(lines);
    }

    public static void handle(SkyLinesPacket message, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        if (ctx.getDirection().getReceptionSide().isClient()) {
            // The whole table is replaced at once. Readers see either the old map or the new one,
            // never a mix.
            ctx.enqueueWork(() -> heard = message.lines());
        }
        ctx.setPacketHandled(true);
    }

    // --- 客户端 ---

    private static volatile Map<String, Integer> heard = Map.of();

    /** 这个世界听到的天空线，没有则为 null。 */
    public static Integer lineOf(String world) {
        // A null world is caught before the lookup, because both a TreeMap and Map.of throw on a
        // null key.
        return world == null ? null : heard.get(world);
    }

    /** 是否听到过任何一条。 */
    public static boolean anyHeard() {
        return !heard.isEmpty();
    }

    /** 清掉听到的数据。 */
    public static void forget() {
        // Resets to an empty map rather than null, so lineOf and anyHeard need no null check.
        heard = Map.of();
    }
}
