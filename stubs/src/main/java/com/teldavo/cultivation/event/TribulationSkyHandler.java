/* Stand-in for the base mod teldavo_cultivation's TribulationSkyHandler (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.event;

import com.teldavo.cultivation.cultivation.TribulationSkyProfile;
import com.teldavo.cultivation.network.ModNetwork;
import com.teldavo.cultivation.network.TribulationCloudPacket;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;

/** Flashes the sky over a player in a profile's colours. */
public final class TribulationSkyHandler {
    public static final int FLASH_TICKS = 8;

    private TribulationSkyHandler() {
    }

    public static void strike(ServerPlayer player, TribulationSkyProfile sky) {
        if (player == null || sky == null) return;
        ModNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new TribulationCloudPacket(player.m_19879_(), player.m_20148_(),
                        player.m_284548_().m_46472_().m_135782_(), FLASH_TICKS, sky.palette(), sky.scale()));
    }
}
