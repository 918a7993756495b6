/*
 * Carries one player's qi shield store from server to client, where ShieldOverlay draws it on the
 * client's main thread. write and read keep the same field order: breaths, capacity, then the
 * breathing flag.
 */
package com.teldavo.realmexpansion.network;

import com.teldavo.realmexpansion.client.ShieldOverlay;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server to client: the breaths a player's qi shield holds, what it can hold, and whether the
 * player is breathing from it right now.
 */
public record ShieldSyncPacket(long breaths, long capacity, boolean breathing) {

    public static void write(ShieldSyncPacket p, FriendlyByteBuf buf) {
        // writeLong keeps the sign, so an unwritten store (-1) arrives as -1.
        buf.writeLong(p.breaths());
        buf.writeLong(p.capacity());
        buf.writeBoolean(p.breathing());
    }

    public static ShieldSyncPacket read(FriendlyByteBuf buf) {
        return new ShieldSyncPacket(buf.readLong(), buf.readLong(), buf.readBoolean());
    }

    public static void handle(ShieldSyncPacket p, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        if (c.getDirection().getReceptionSide().isClient()) c.enqueueWork(() -> ShieldOverlay.accept(p));
        c.setPacketHandled(true);
    }
}
