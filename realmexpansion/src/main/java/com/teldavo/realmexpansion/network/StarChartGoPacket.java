/*
 * Sends a chosen space and planet from client to server. Unless SpaceSwitch.dormant() is true,
 * handle queues StarChart.go for the sender on the server thread. Both names are cut to
 * StarChartPacket.LONGEST in the constructor, the same length passed on write and on read.
 */
package com.teldavo.realmexpansion.network;

import com.teldavo.realmexpansion.content.SpaceSwitch;
import com.teldavo.realmexpansion.content.StarChart;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * "Go there", from the chart to the server: the player names a space and a
 * planet, and the answer is up to the server. Nothing is done while space is
 * dormant.
 */
public record StarChartGoPacket(String space, String planet) {
    public StarChartGoPacket {
        // Cutting here keeps both names within the LONGEST given to buf.m_130072_ on write.
        space = StarChartPacket.Rules.cut(space);
        planet = StarChartPacket.Rules.cut(planet);
    }

    public static void write(StarChartGoPacket message, FriendlyByteBuf buf) {
        buf.m_130072_(message.space(), StarChartPacket.LONGEST);
        buf.m_130072_(message.planet(), StarChartPacket.LONGEST);
    }

    public static StarChartGoPacket read(FriendlyByteBuf buf) {
        return new StarChartGoPacket(buf.m_130136_(StarChartPacket.LONGEST), buf.m_130136_(StarChartPacket.LONGEST));
    }

    public static void handle(StarChartGoPacket message, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        // When dormant, the packet is marked handled and dropped without looking at the sender.
        if (SpaceSwitch.dormant()) {
            ctx.setPacketHandled(true);
            return;
        }
        ServerPlayer player = ctx.getSender();
        // With no sender nothing is queued, but the packet is still marked handled.
        if (player != null) {
            ctx.enqueueWork(() -> StarChart.go(player, message.space(), message.planet()));
        }
        ctx.setPacketHandled(true);
    }
}
