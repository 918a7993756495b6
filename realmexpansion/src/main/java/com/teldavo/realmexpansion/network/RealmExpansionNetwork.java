/*
 * Holds the one channel that the mod's main messages share, and the helpers for sending on it.
 * register gives each packet class an id from the running counter next, in the order of its calls,
 * and binds that class's write, read and handle methods along with the one direction it may
 * travel. The client sends with sendToServer. The server sends to one player with sendTo. Both
 * work only for classes that register has bound.
 */
package com.teldavo.realmexpansion.network;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * 所有网络包都走这一个通道。
 */
public final class RealmExpansionNetwork {

    /** 协议版本，两端不同就连不上。 */
    private static final String VERSION = "18";

    /**
     * Only static members are used, so the class is never instantiated.
     */
    private RealmExpansionNetwork() {
    }

    /**
     * The channel id is the mod namespace plus "main". The version supplier and both accept checks
     * use VERSION, so the two sides connect only when their strings are equal, for example "18"
     * against "18".
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("teldavo_realm_expansion", "main"),
            () -> VERSION,
            VERSION::equals,
            VERSION::equals
    );

    /**
     * Each registerMessage call takes the current value and then adds one, so the first class gets
     * 0, the second 1, and so on. Nothing resets it.
     */
    private static int next = 0;

    /**
     * Ids depend on position, so adding, removing or moving a line shifts every later id. Two
     * builds that differ here only refuse each other when their VERSION strings also differ. With
     * the lines as they stand, ShieldSyncPacket is 0 and SkyLinesPacket is 19, which leaves next
     * at 20.
     */
    public static void register() {
        // The Optional direction limits each class to one way. PLAY_TO_CLIENT classes travel from
        // server to client and are handled on the client.
        CHANNEL.registerMessage(next++, ShieldSyncPacket.class, ShieldSyncPacket::write, ShieldSyncPacket::read, ShieldSyncPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));

        CHANNEL.registerMessage(next++, AuraStatePacket.class, AuraStatePacket::write, AuraStatePacket::read, AuraStatePacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // PLAY_TO_SERVER classes travel from client to server, where the handler can read the
        // sending player.
        CHANNEL.registerMessage(next++, AuraTogglePacket.class, AuraTogglePacket::write, AuraTogglePacket::read, AuraTogglePacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));

        CHANNEL.registerMessage(next++, AuraSwingPacket.class, AuraSwingPacket::write, AuraSwingPacket::read, AuraSwingPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));

        CHANNEL.registerMessage(next++, SpaceSpheresPacket.class, SpaceSpheresPacket::write, SpaceSpheresPacket::read, SpaceSpheresPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));

        CHANNEL.registerMessage(next++, StarChartPacket.class, StarChartPacket::write, StarChartPacket::read, StarChartPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(next++, StarChartRequestPacket.class, StarChartRequestPacket::write, StarChartRequestPacket::read, StarChartRequestPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));

        CHANNEL.registerMessage(next++, AirRoomPacket.class, AirRoomPacket::write, AirRoomPacket::read, AirRoomPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));

        CHANNEL.registerMessage(next++, AscensionShakePacket.class, AscensionShakePacket::write, AscensionShakePacket::read, AscensionShakePacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(next++, HeavenRealmPacket.class, HeavenRealmPacket::write, HeavenRealmPacket::read, HeavenRealmPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));

        CHANNEL.registerMessage(next++, StartWorldPacket.class, StartWorldPacket::write, StartWorldPacket::read, StartWorldPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(next++, StartWorldOfferPacket.class, StartWorldOfferPacket::write, StartWorldOfferPacket::read, StartWorldOfferPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));

        CHANNEL.registerMessage(next++, CrossingPacket.class, CrossingPacket::write, CrossingPacket::read, CrossingPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));

        CHANNEL.registerMessage(next++, CourseInfoPacket.class, CourseInfoPacket::write, CourseInfoPacket::read, CourseInfoPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(next++, StarChartGoPacket.class, StarChartGoPacket::write, StarChartGoPacket::read, StarChartGoPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));

        CHANNEL.registerMessage(next++, SkyLayersPacket.class, SkyLayersPacket::write, SkyLayersPacket::read, SkyLayersPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));

        CHANNEL.registerMessage(next++, CultivatorReadoutPacket.class, CultivatorReadoutPacket::write, CultivatorReadoutPacket::read, CultivatorReadoutPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));

        CHANNEL.registerMessage(next++, CultivationRecordPacket.class, CultivationRecordPacket::write, CultivationRecordPacket::read, CultivationRecordPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));

        CHANNEL.registerMessage(next++, BeastLayerPacket.class, BeastLayerPacket::write, BeastLayerPacket::read, BeastLayerPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(next++, SkyLinesPacket.class, SkyLinesPacket::write, SkyLinesPacket::read, SkyLinesPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    /**
     * Runs on the client. The channel encodes the message with the write method registered for its
     * class, so an unregistered class cannot be sent.
     */
    public static void sendToServer(Object message) {
        CHANNEL.sendToServer(message);
    }

    /**
     * The PLAYER target takes the player through a supplier, so only that one connection receives
     * the message.
     */
    public static void sendTo(ServerPlayer player, Object message) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), message);
    }
}
