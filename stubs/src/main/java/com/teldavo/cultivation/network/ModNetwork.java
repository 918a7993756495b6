/* Stand-in for the base mod teldavo_cultivation's ModNetwork (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.network;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/** The base mod's channel and its messages. */
public final class ModNetwork {
    public static final String VERSION = "1";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("teldavo_cultivation", "main"), () -> VERSION, VERSION::equals, VERSION::equals);

    static {
        int id = 0;
        CHANNEL.registerMessage(id++, RequestBreakthroughPacket.class, RequestBreakthroughPacket::encode,
                RequestBreakthroughPacket::decode, RequestBreakthroughPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, CastSpellPacket.class, CastSpellPacket::encode,
                CastSpellPacket::decode, CastSpellPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, TribulationCloudPacket.class, TribulationCloudPacket::encode,
                TribulationCloudPacket::decode, TribulationCloudPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    private ModNetwork() {
    }
}
