/*
 * Tells SpaceSwitch through joined whether, on login, the set returned by the connection's
 * m_105151_ contains the star system world's key, and calls SpaceSwitch.left on logout.
 */
package com.teldavo.realmexpansion.client;

import com.teldavo.realmexpansion.content.SpaceSwitch;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", value = Dist.CLIENT)
public final class SpaceSwitchClient {

    private SpaceSwitchClient() {
    }

    /**
     * Built once at class load from the first entry of SpaceSwitch.Rules.WORLDS, so that list must
     * hold at least one valid id by then.
     */
    private static final ResourceKey<Level> SYSTEM = ResourceKey.m_135785_(
            Registries.f_256858_,
            new ResourceLocation(SpaceSwitch.Rules.WORLDS.get(0))
    );

    @SubscribeEvent
    public static void onLoggingIn(ClientPlayerNetworkEvent.LoggingIn event) {
        ClientPacketListener connection = Minecraft.m_91087_().m_91403_();
        // With no connection yet, joined receives false.
        SpaceSwitch.joined(connection != null && connection.m_105151_().contains(SYSTEM));
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        SpaceSwitch.left();
    }
}
