/*
 * Tells the server that the sender swung at empty air while the aura was awake. The message has
 * no payload; handle queues WeaponAura.swing for the sender on the server thread.
 */
package com.teldavo.realmexpansion.network;

import com.teldavo.realmexpansion.content.WeaponAura;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * "I swung at the air", from the client to the server, so the aura can sweep.
 */
public record AuraSwingPacket() {
    public static void write(AuraSwingPacket message, FriendlyByteBuf buf) {
    }

    public static AuraSwingPacket read(FriendlyByteBuf buf) {
        return new AuraSwingPacket();
    }

    public static void handle(AuraSwingPacket message, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        ServerPlayer player = ctx.getSender();
        if (player != null) {
            ctx.enqueueWork(() -> WeaponAura.swing(player));
        }
        ctx.setPacketHandled(true);
    }
}
