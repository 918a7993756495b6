/*
 * Binds a star-chart key, turning its presses into requests and the server's replies into a
 * screen. Keys registers KEY on the mod bus and then gives StarChart a reference to KEY's m_90863_
 * through keyShown. Ticks runs on the game event bus at the end of each client tick: it sends one
 * StarChartRequestPacket per queued press and opens a StarChartScreen whenever
 * StarChartPacket.take() yields a chart. Both tick steps stop while SpaceSwitch is dormant or no
 * player exists.
 */
package com.teldavo.realmexpansion.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.teldavo.realmexpansion.content.SpaceSwitch;
import com.teldavo.realmexpansion.content.StarChart;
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
 * Star chart on the client: the key, a request to the server per press, and
 * the chart screen once its data arrives.
 */
public final class StarChartClient {
    public static final String KEY_NAME = "key.teldavo_realm_expansion.star_chart";

    private StarChartClient() {
    }

    /**
     * The IN_GAME conflict context means the key only clashes with other in-game keys; the mapping
     * is created at class load and registered by Keys.
     */
    public static final KeyMapping KEY = new KeyMapping(
            KEY_NAME,
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            46,
            "key.categories.teldavo_realm_expansion"
    );


    /** Registers the key on the mod bus. */
    @Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", value = Dist.CLIENT,
            bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Keys {
        private Keys() {
        }

        @SubscribeEvent
        public static void onRegisterStarChartKeys(RegisterKeyMappingsEvent event) {
            event.register(KEY);
            // keyShown is assigned only here, right after the key is registered.
            StarChart.keyShown = KEY::m_90863_;
        }
    }

    @Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", value = Dist.CLIENT)
    public static final class Ticks {
        private Ticks() {
        }

        @SubscribeEvent
        public static void onStarChartTick(TickEvent.ClientTickEvent event) {
            if (SpaceSwitch.dormant()) {
                return;
            }

            if (event.phase != TickEvent.Phase.END) {
                return;
            }

            Minecraft mc = Minecraft.m_91087_();

            // With no player, neither presses nor charts are handled on this tick.
            if (mc.f_91074_ == null) {
                return;
            }

            // Each press since the last tick sends its own request.
            while (KEY.m_90859_()) {
                RealmExpansionNetwork.sendToServer(new StarChartRequestPacket());
            }

            // Checked on every tick whether or not the key was pressed, so a reply opens the
            // screen on the first end-of-tick after take() returns it.
            StarChartPacket chart = StarChartPacket.take();

            if (chart != null) {
                mc.m_91152_(new StarChartScreen(chart));
            }
        }
    }
}
