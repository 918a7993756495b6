/*
 * Carries a crossing from server to client, where hear stores it together with its arrival time
 * from Util.m_137550_() for client code to read. The constructor cuts the destination and clamps
 * seconds to 0..MOST_SECONDS for both sent and received packets.
 */
package com.teldavo.realmexpansion.network;

import java.util.function.Supplier;

import net.minecraft.Util;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server to client: a crossing's destination, colour and length in seconds.
 */
public record CrossingPacket(String destination, int colour, int seconds) {

    /** A standard crossing's length, in seconds. */
    public static final int SECONDS = 10;
    /** The longest a crossing may be held open, in seconds. */
    public static final int MOST_SECONDS = 60;

    public CrossingPacket {
        destination = SpaceSpheresPacket.Rules.cut(destination);
        // A value of 90 seconds becomes 60, and -4 becomes 0. Colour is not checked and travels as
        // a full int.
        seconds = Math.max(0, Math.min(MOST_SECONDS, seconds));
    }

    public static void write(CrossingPacket p, FriendlyByteBuf buf) {
        buf.m_130072_(p.destination(), 128);
        buf.writeInt(p.colour());
        buf.m_130130_(p.seconds());
    }

    public static CrossingPacket read(FriendlyByteBuf buf) {
        return new CrossingPacket(buf.m_130136_(128), buf.readInt(), buf.m_130242_());
    }

    public static void handle(CrossingPacket p, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        if (c.getDirection().getReceptionSide().isClient()) c.enqueueWork(() -> hear(p));
        c.setPacketHandled(true);
    }

    /** Keeps the crossing along with the time it arrived. */
    static void hear(CrossingPacket p) {
        // heardAt is set before heard. Because both are volatile, a thread that sees the new
        // crossing also sees its arrival time.
        heardAt = Util.m_137550_();
        heard = p;
    }

    private static volatile CrossingPacket heard;
    private static volatile long heardAt;

    /** The last crossing heard, or {@code null} for none. */
    public static CrossingPacket heard() { return heard; }

    /** When the last heard crossing arrived. */
    public static long heardAt() { return heardAt; }

    /** Drop the crossing. */
    public static void forget() { heard = null; }
}
