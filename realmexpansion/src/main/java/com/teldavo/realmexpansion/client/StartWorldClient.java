/*
 * Keeps at most one pending start-world offer on the client and opens the choice screen once the
 * offer's wait has passed. accept stores only an open offer and restarts the wait. Each end-phase
 * client tick counts towards waitTicks and opens StartWorldScreen when Rules.opens allows it.
 * choose clears the offer and sends the pick to the server, and logging out drops the offer. name,
 * line and kind turn a world id into the text the screen shows.
 */
package com.teldavo.realmexpansion.client;

import com.teldavo.realmexpansion.content.HomeWorlds;
import com.teldavo.realmexpansion.content.StartWorlds;
import com.teldavo.realmexpansion.network.RealmExpansionNetwork;
import com.teldavo.realmexpansion.network.StartWorldOfferPacket;
import com.teldavo.realmexpansion.network.StartWorldPacket;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

public final class StartWorldClient {
    /**
     * Same prefix string as StartWorldScreen.KEY, so both classes build keys in one namespace.
     */
    static final String KEY = "screen.teldavo_realm_expansion.start_world.";

    /**
     * Non-null only while an open offer is pending. The tick handler reads it once into a local,
     * so a single tick works with a single offer even if accept or choose replaces it meanwhile.
     */
    private static volatile StartWorldOfferPacket offer;
    /**
     * Counts end-phase ticks since the last accept and stops at the offer's waitTicks.
     */
    private static volatile int waited;

    private StartWorldClient() {}

    public static final class Rules {
        private Rules() {}

        /**
         * All conditions must hold. For example, with waitedTicks 19 and needTicks 20 it returns
         * false; one tick later it returns true, provided the player exists and no other screen is
         * open.
         */
        public static boolean opens(boolean open, int worldCount, int waitedTicks,
                int needTicks, boolean worldLoaded, boolean screenShown) {
            return open && worldCount > 0 && waitedTicks >= needTicks
                    && worldLoaded && !screenShown;
        }
    }

    public static StartWorldOfferPacket offer() {
        return offer;
    }

    /**
     * A null or closed message clears any pending offer. Either way the wait starts again from
     * zero.
     */
    public static void accept(StartWorldOfferPacket message) {
        offer = message != null && message.open() ? message : null;
        waited = 0;
    }

    /**
     * The offer is cleared before sending so the tick handler cannot reopen the screen. A null
     * world is sent as the empty string, which is also what the screen's normal button sends.
     */
    public static void choose(String world) {
        offer = null;
        RealmExpansionNetwork.sendToServer(new StartWorldPacket(world == null ? "" : world));
    }

    /**
     * Tries three sources in order: the world's own name key, then a dimension.<namespace>.<path>
     * key, and finally a readable form of the path as plain text when neither key exists in the
     * current language.
     */
    public static Component name(String world) {
        String key = StartWorlds.nameKey(world);
        if (Language.m_128107_().m_6722_(key)) {
            return Component.m_237115_(key);
        }
        String own = "dimension." + StartWorlds.Rules.namespaceOf(world)
                + "." + HomeWorlds.Rules.pathOf(world);
        if (Language.m_128107_().m_6722_(own)) {
            return Component.m_237115_(own);
        }
        return Component.m_237113_(HomeWorlds.Rules.readable(HomeWorlds.Rules.pathOf(world)));
    }

    /**
     * Uses the world's own ".line" key when the language has it; otherwise every world shares the
     * "line.beyond" text.
     */
    public static Component line(String world) {
        String key = StartWorlds.nameKey(world) + ".line";
        if (Language.m_128107_().m_6722_(key)) {
            return Component.m_237115_(key);
        }
        return Component.m_237115_(KEY + "line.beyond");
    }

    /**
     * Locale.ROOT keeps the lowercased enum name the same in every locale, so the built key always
     * matches.
     */
    public static Component kind(String world) {
        return Component.m_237115_(KEY + "kind."
                + StartWorlds.Rules.kindOf(world).name().toLowerCase(Locale.ROOT));
    }

    @Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static final class Opening {
        private Opening() {}

        @SubscribeEvent
        public static void onStartWorldClientTick(TickEvent.ClientTickEvent event) {
            // Acts once per tick, in the END phase only.
            if (event.phase != TickEvent.Phase.END) {
                return;
            }
            StartWorldOfferPacket now = offer;
            if (now == null) {
                return;
            }
            try {
                Minecraft mc = Minecraft.m_91087_();
                // Stops counting at waitTicks, so a long-pending offer never grows the counter
                // further.
                if (waited < now.waitTicks()) {
                    waited++;
                }
                // While another screen is shown or the player is absent, the call returns without
                // clearing the offer, so the same check repeats on every tick until it passes.
                if (!Rules.opens(now.open(), now.worlds().size(), waited, now.waitTicks(),
                        mc.f_91074_ != null, mc.f_91080_ != null)) {
                    return;
                }
                // The offer stays set after opening; the now-shown screen blocks a reopen on later
                // ticks until choose clears it.
                mc.m_91152_(new StartWorldScreen(now));
            } catch (Throwable unreadable) {
                // Any failure drops the offer so a broken offer is not retried every tick.
                offer = null;
            }
        }

        @SubscribeEvent
        public static void onStartWorldClientLeave(ClientPlayerNetworkEvent.LoggingOut event) {
            // Clears the offer so it cannot open on the next connection. waited is left alone
            // because accept resets it.
            offer = null;
        }
    }
}
