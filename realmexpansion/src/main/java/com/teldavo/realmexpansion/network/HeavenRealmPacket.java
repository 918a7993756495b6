/*
 * Sends where a player stands on the heaven ladder (the 1-based ladder place and the layer),
 * keyed by entity id, from server to client, where HeavenNameplates receives them on the main
 * thread. The server calls sendAround to reach everyone tracking the player, or sendTo to reach
 * one watcher. Both senders swallow any failure, so a send error never reaches the caller.
 */
package com.teldavo.realmexpansion.network;

import com.teldavo.realmexpansion.client.HeavenNameplates;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server to client: a player's place on the heaven ladder, for nameplates. A realm of 0 means
 * the player is off the ladder.
 */
public record HeavenRealmPacket(int entityId, int realm, int layer) {

    public static void write(HeavenRealmPacket p, FriendlyByteBuf buf) {
        buf.m_130130_(p.entityId());
        buf.m_130130_(Math.max(0, p.realm()));
        buf.m_130130_(Math.max(0, p.layer()));
    }

    public static HeavenRealmPacket read(FriendlyByteBuf buf) {
        return new HeavenRealmPacket(buf.m_130242_(), buf.m_130242_(), buf.m_130242_());
    }

    public static void handle(HeavenRealmPacket p, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        if (c.getDirection().getReceptionSide().isClient()) {
            c.enqueueWork(() -> HeavenNameplates.accept(p.entityId(), p.realm(), p.layer()));
        }
        c.setPacketHandled(true);
    }

    /** Tell every player tracking this one where it stands. */
    public static void sendAround(Entity climber, int realm, int layer) {
        try {
            RealmExpansionNetwork.CHANNEL.send(
                    PacketDistributor.TRACKING_ENTITY.with(() -> climber),
                    new HeavenRealmPacket(climber.m_19879_(), realm, layer));
        } catch (Throwable ignored) {
        }
    }

    /** Tell one watcher where the entity with this id stands. */
    public static void sendTo(ServerPlayer to, int entityId, int realm, int layer) {
        try {
            RealmExpansionNetwork.sendTo(to, new HeavenRealmPacket(entityId, realm, layer));
        } catch (Throwable ignored) {
        }
    }
}
