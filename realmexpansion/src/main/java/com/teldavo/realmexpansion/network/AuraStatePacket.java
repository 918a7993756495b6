/*
 * Tells the client whether a player's weapon aura is awake, how far it reaches and its colour.
 * AuraClient takes it on the client's main thread. write and read keep the same field order.
 */
package com.teldavo.realmexpansion.network;

import com.teldavo.realmexpansion.client.AuraClient;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server to client: the weapon aura's state. A colour of {@code -1} means there is none.
 */
public record AuraStatePacket(boolean awake, int reach, int colour) {

    public static void write(AuraStatePacket p, FriendlyByteBuf buf) {
        buf.writeBoolean(p.awake());
        buf.m_130130_(Math.max(0, p.reach()));
        // writeInt keeps the sign of the -1 "no colour".
        buf.writeInt(p.colour());
    }

    public static AuraStatePacket read(FriendlyByteBuf buf) {
        return new AuraStatePacket(buf.readBoolean(), buf.m_130242_(), buf.readInt());
    }

    public static void handle(AuraStatePacket p, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        if (c.getDirection().getReceptionSide().isClient()) c.enqueueWork(() -> AuraClient.accept(p));
        c.setPacketHandled(true);
    }
}
