/*
 * Sends a beast's layer and realm, keyed by its entity id, from server to client, where
 * BeastLayerTags receives them on the main thread. The server calls sendAround to reach every
 * player tracking the beast, or sendTo to reach one player. Both senders swallow any failure, so a
 * send error never reaches the caller.
 */
package com.teldavo.realmexpansion.network;

import com.teldavo.realmexpansion.client.BeastLayerTags;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server to client: a beast's cultivation layer and realm, keyed by its entity id, for the
 * client's beast tags.
 */
public record BeastLayerPacket(int entityId, int layer, int realm) {

    public static void write(BeastLayerPacket p, FriendlyByteBuf buf) {
        // All three values are written with m_130130_ and read back in the same order with
        // m_130242_. Reordering only one side would mix up id, layer and realm.
        buf.m_130130_(p.entityId());
        buf.m_130130_(p.layer());
        buf.m_130130_(p.realm());
    }

    public static BeastLayerPacket read(FriendlyByteBuf buf) {
        return new BeastLayerPacket(buf.m_130242_(), buf.m_130242_(), buf.m_130242_());
    }

    public static void handle(BeastLayerPacket p, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        if (c.getDirection().getReceptionSide().isClient()) {
            c.enqueueWork(() -> BeastLayerTags.accept(p.entityId(), p.layer(), p.realm()));
        }
        c.setPacketHandled(true);
    }

    /** Tell every player tracking a beast its layer and realm. */
    public static void sendAround(Entity beast, int layer, int realm) {
        try {
            // TRACKING_ENTITY picks the players tracking this beast, and the id is taken from the
            // beast itself.
            RealmExpansionNetwork.CHANNEL.send(
                    PacketDistributor.TRACKING_ENTITY.with(() -> beast),
                    new BeastLayerPacket(beast.m_19879_(), layer, realm));
        } catch (Throwable ignored) {
        }
    }

    /** Tell one player a beast's layer and realm. */
    public static void sendTo(ServerPlayer to, int entityId, int layer, int realm) {
        try {
            RealmExpansionNetwork.sendTo(to, new BeastLayerPacket(entityId, layer, realm));
        } catch (Throwable ignored) {
        }
    }
}
