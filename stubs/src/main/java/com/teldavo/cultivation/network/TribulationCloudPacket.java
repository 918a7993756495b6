/* Stand-in for the base mod teldavo_cultivation's TribulationCloudPacket (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.network;

import com.teldavo.cultivation.client.TribulationClouds;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkEvent;

/** A storm cloud over an entity for some ticks (0 clears it), in a sky palette and scale. */
public record TribulationCloudPacket(int entityId, UUID entityUuid, ResourceLocation dimension, int lifeTicks,
        int palette, float scale) {

    public static void encode(TribulationCloudPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.entityId);
        buf.m_130070_(msg.entityUuid.toString());
        buf.m_130070_(msg.dimension.toString());
        buf.m_130130_(msg.lifeTicks);
        buf.m_130130_(msg.palette);
        buf.writeInt(Float.floatToIntBits(msg.scale));
    }

    public static TribulationCloudPacket decode(FriendlyByteBuf buf) {
        return new TribulationCloudPacket(buf.m_130242_(), UUID.fromString(buf.m_130277_()),
                new ResourceLocation(buf.m_130277_()), buf.m_130242_(), buf.m_130242_(),
                Float.intBitsToFloat(buf.readInt()));
    }

    public static void handle(TribulationCloudPacket msg, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        ctx.enqueueWork(() -> TribulationClouds.show(msg.entityId, msg.lifeTicks, msg.palette, msg.scale));
        ctx.setPacketHandled(true);
    }
}
