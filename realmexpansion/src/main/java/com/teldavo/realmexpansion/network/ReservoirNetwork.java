/*
 * A separate channel just for the two reservoir messages. It has its own id and VERSION, so its
 * version check is independent of RealmExpansionNetwork's. The ids are fixed numbers rather than
 * counted.
 */
package com.teldavo.realmexpansion.network;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/** 储灵器自己的通道。 */
public final class ReservoirNetwork {

    /** 协议版本，两端不同就连不上。 */
    private static final String VERSION = "1";

    private ReservoirNetwork() {}

    /**
     * The path "reservoir" keeps this channel apart from "main". Both sides must carry the same
     * VERSION here, "1".
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("teldavo_realm_expansion", "reservoir"),
            () -> VERSION,
            VERSION::equals,
            VERSION::equals
    );

    public static void register() {
        // The view packet is id 0 and goes to the client. The action packet is id 1 and goes to
        // the server. Renumbering either one breaks older peers that share this VERSION.
        CHANNEL.registerMessage(0, ReservoirViewPacket.class, ReservoirViewPacket::write, ReservoirViewPacket::read, ReservoirViewPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(1, ReservoirActionPacket.class, ReservoirActionPacket::write, ReservoirActionPacket::read, ReservoirActionPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
    }
}
