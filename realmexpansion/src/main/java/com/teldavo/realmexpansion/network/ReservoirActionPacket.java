/*
 * Carries one action from the reservoir screen to the server: the block position, an action code
 * and an argument. On the server, handle runs SpiritReservoir.act for the player who sent it.
 */
package com.teldavo.realmexpansion.network;

import com.teldavo.realmexpansion.content.SpiritReservoir;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** 储灵器界面上的操作，送到服务端去做。 */
public record ReservoirActionPacket(BlockPos pos, int action, int arg) {

    /**
     * The write order (position, action, arg) is the wire format, and read consumes the fields in
     * exactly that order.
     */
    public static void write(ReservoirActionPacket m, FriendlyByteBuf buf) {
        buf.m_130064_(m.pos);
        buf.m_130130_(m.action);
        buf.m_130130_(m.arg);
    }

    public static ReservoirActionPacket read(FriendlyByteBuf buf) {
        return new ReservoirActionPacket(buf.m_130135_(), buf.m_130242_(), buf.m_130242_());
    }

    public static void handle(ReservoirActionPacket message, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        // The sender is null when the packet did not arrive from a player. In that case nothing
        // runs, but the packet is still marked handled.
        ServerPlayer player = ctx.getSender();
        if (player != null) {
            // The action is queued onto the game thread instead of running on the network thread.
            ctx.enqueueWork(() -> SpiritReservoir.act(player, message.pos, message.action, message.arg));
        }
        ctx.setPacketHandled(true);
    }
}
