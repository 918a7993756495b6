/*
 * Asks the server to wake or lull the sender's weapon aura. The message has no payload, so write
 * writes nothing and read builds an empty record; handle queues WeaponAura.toggle for the sender
 * on the server thread.
 */
package com.teldavo.realmexpansion.network;

import com.teldavo.realmexpansion.content.WeaponAura;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * "Wake or lull my aura", from the client to the server.
 */
public record AuraTogglePacket() {
    public static void write(AuraTogglePacket message, FriendlyByteBuf buf) {
    }

    public static AuraTogglePacket read(FriendlyByteBuf buf) {
        return new AuraTogglePacket();
    }

    public static void handle(AuraTogglePacket message, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        ServerPlayer player = ctx.getSender();
        // A null sender queues nothing, but the packet is still marked handled.
        if (player != null) {
            ctx.enqueueWork(() -> WeaponAura.toggle(player));
        }
        ctx.setPacketHandled(true);
    }
}
