/*
 * Carries one player's air reading from server to client and hands it to AirOverlay on the
 * client's main thread. write and read must keep the same field order: the state byte, the three
 * counts, then the figures flag. Counts are sent as given, except that negatives become zero.
 */
package com.teldavo.realmexpansion.network;

import com.teldavo.realmexpansion.client.AirOverlay;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server to client: one player's air reading, for the HUD.
 *
 * <p>The {@code state} code tells the HUD which words to use, without sending them. The numbers
 * ride along only to be shown.
 */
public record AirRoomPacket(byte state, int volume, int oxygen, int co2, boolean figures) {

    /**
     * Codes for the state byte, 0 to 8; the packet never checks that a received byte is one of
     * them.
     */
    public static final byte HIDE = 0;
    public static final byte VOID = 1;
    public static final byte ROOM = 2;
    public static final byte THIN = 3;
    public static final byte AIRLESS = 4;
    public static final byte LEAKING = 5;
    public static final byte SUIT = 6;
    public static final byte PRESSED = 7;
    public static final byte STRAINING = 8;

    public AirRoomPacket(byte state, int volume, int oxygen, int co2) {
        this(state, volume, oxygen, co2, false);
    }

    public static void write(AirRoomPacket p, FriendlyByteBuf buf) {
        buf.writeByte(p.state());
        // Negative counts are clamped to 0 here, so an oxygen of -3, for example, arrives as 0.
        buf.m_130130_(Math.max(0, p.volume()));
        buf.m_130130_(Math.max(0, p.oxygen()));
        buf.m_130130_(Math.max(0, p.co2()));
        buf.writeBoolean(p.figures());
    }

    public static AirRoomPacket read(FriendlyByteBuf buf) {
        return new AirRoomPacket(buf.readByte(), buf.m_130242_(), buf.m_130242_(), buf.m_130242_(),
                buf.readBoolean());
    }

    public static void handle(AirRoomPacket p, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        // Only a packet received on the client is passed on. The work is queued so that AirOverlay
        // runs on the main thread, and the packet is marked handled either way.
        if (c.getDirection().getReceptionSide().isClient()) c.enqueueWork(() -> AirOverlay.accept(p));
        c.setPacketHandled(true);
    }
}
