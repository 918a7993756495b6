/*
 * Shakes the receiving player's screen while the ground trembles around an ascended visitor.
 * AscensionShake takes the length and strength on the client's main thread.
 */
package com.teldavo.realmexpansion.network;

import com.teldavo.realmexpansion.client.AscensionShake;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server to client: a screen shake of {@code ticks} ticks at {@code strength} hundredths.
 */
public record AscensionShakePacket(int ticks, int strength) {

    public static void write(AscensionShakePacket p, FriendlyByteBuf buf) {
        buf.m_130130_(Math.max(0, p.ticks()));
        buf.m_130130_(Math.max(0, p.strength()));
    }

    public static AscensionShakePacket read(FriendlyByteBuf buf) {
        return new AscensionShakePacket(buf.m_130242_(), buf.m_130242_());
    }

    public static void handle(AscensionShakePacket p, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        if (c.getDirection().getReceptionSide().isClient()) {
            c.enqueueWork(() -> AscensionShake.accept(p.ticks(), p.strength()));
        }
        c.setPacketHandled(true);
    }
}
