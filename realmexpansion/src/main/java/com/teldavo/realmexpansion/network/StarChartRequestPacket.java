/*
 * Asks the server to open the chart. The message has no payload, so write writes nothing and read
 * builds an empty record. Unless SpaceSwitch.dormant() is true, handle queues StarChart.requested
 * for the sender on the server thread.
 */
package com.teldavo.realmexpansion.network;

import com.teldavo.realmexpansion.content.SpaceSwitch;
import com.teldavo.realmexpansion.content.StarChart;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * "Open the chart", from the client to the server, which answers unless space
 * is dormant.
 */
public record StarChartRequestPacket() {
    public static void write(StarChartRequestPacket message, FriendlyByteBuf buf) {
    }

    public static StarChartRequestPacket read(FriendlyByteBuf buf) {
        return new StarChartRequestPacket();
    }

    public static void handle(StarChartRequestPacket message, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        // When dormant, the packet is marked handled and nothing is queued.
        if (SpaceSwitch.dormant()) {
            ctx.setPacketHandled(true);
            return;
        }
        ServerPlayer player = ctx.getSender();
        // A null sender queues nothing, but the packet is still marked handled.
        if (player != null) {
            ctx.enqueueWork(() -> StarChart.requested(player));
        }
        ctx.setPacketHandled(true);
    }
}
