/*
 * Sends the chosen starting-world key from client to server. A null key is sent as empty, and the
 * offer's MOST_CHARS bounds both write and read. handle queues StartWorlds.answer, which decides
 * what the key means.
 */
package com.teldavo.realmexpansion.network;

import com.teldavo.realmexpansion.content.StartWorlds;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * The answer to a starting-world offer ({@link StartWorldOfferPacket}), going
 * from the client to the server: the key of the starting world the client
 * chose, handed to the server to decide.
 */
public record StartWorldPacket(String world) {
    /** The longest one key may be. */
    public static final int MOST_CHARS = StartWorldOfferPacket.MOST_CHARS;

    public static void write(StartWorldPacket message, FriendlyByteBuf buf) {
        buf.m_130072_(message.world() == null ? "" : message.world(), MOST_CHARS);
    }

    public static StartWorldPacket read(FriendlyByteBuf buf) {
        return new StartWorldPacket(buf.m_130136_(MOST_CHARS));
    }

    public static void handle(StartWorldPacket message, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        // There is no reception-side check here. The sender is read inside the queued work, and
        // with no sender nothing is answered, though the packet is still marked handled.
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player != null) {
                StartWorlds.answer(player, message.world());
            }
        });
        ctx.setPacketHandled(true);
    }
}
