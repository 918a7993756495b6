package com.teldavo.realmexpansion.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.teldavo.realmexpansion.network.RealmExpansionNetwork;
import com.teldavo.realmexpansion.network.StarChartPacket;
import com.teldavo.realmexpansion.network.StarChartRequestPacket;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The client half of the star chart: the key that asks for it and the screen that draws it.
 */
public final class StarChartClient {
    private StarChartClient() {}

    /** Translation key of the star chart key binding. */
    public static final String KEY_NAME = "key.teldavo_realm_expansion.star_chart";

    public static final KeyMapping KEY = new KeyMapping(KEY_NAME,
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, InputConstants.KEY_M,
            "key.categories.teldavo_realm_expansion");

    /** Registration is a MOD-bus event; the ticks that wait on the key are FORGE-bus. */
    @Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Keys {
        private Keys() {}

        @SubscribeEvent
        public static void onRegisterKeys(RegisterKeyMappingsEvent event) {
            event.register(KEY);
        }
    }

    @Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static final class Ticks {
        private Ticks() {}

        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            if (event.phase != TickEvent.Phase.END) {
                return;
            }
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ == null) {
                return;
            }

            // Each press asks the server for the chart; a chart that has arrived opens its screen.
            while (KEY.m_90859_()) {
                RealmExpansionNetwork.sendToServer(new StarChartRequestPacket());
            }

            StarChartPacket chart = StarChartPacket.take();
            if (chart != null) {
                mc.m_91152_(new StarChartScreen(chart));
            }
        }
    }
}
