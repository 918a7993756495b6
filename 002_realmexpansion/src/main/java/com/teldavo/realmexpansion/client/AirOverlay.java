package com.teldavo.realmexpansion.client;

import com.teldavo.realmexpansion.network.AirRoomPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", value = Dist.CLIENT,
        bus = Mod.EventBusSubscriber.Bus.MOD)
public final class AirOverlay {
    public static final String NAME = "air_room";
    public static final long LINGER_MS = 3_000;
    private static final String KEY = "overlay.teldavo_realm_expansion.air.";

    private AirOverlay() {}

    // Written by the network thread, read by the render thread.
    private static volatile byte state = 0;
    private static volatile int volume;
    private static volatile int oxygen;
    private static volatile int co2;
    private static volatile long heardAt;
    public static final int GAP = 68;

    public static void accept(AirRoomPacket packet) {
        state = packet.state();
        volume = packet.volume();
        oxygen = packet.oxygen();
        co2 = packet.co2();
        heardAt = System.currentTimeMillis();
    }

    /** ARGB colour per state. */
    public static int colour(byte state) {
        return switch (state) {
            case 2 -> 0xFF7FFFD4;
            case 3 -> 0xFFFFD75A;
            case 4 -> 0xFFFF5555;
            default -> 0xFFB0B0B0;
        };
    }

    /** A tenths value rendered as a percent: 153 -> "15.3". */
    public static String percent(int tenths) {
        return (tenths / 10) + "." + (tenths % 10);
    }

    @SubscribeEvent
    public static void onRegisterOverlays(RegisterGuiOverlaysEvent event) {
        event.registerAboveAll(NAME, AirOverlay::draw);
    }

    private static void draw(ForgeGui gui, GuiGraphics graphics, float partialTick,
                             int screenWidth, int screenHeight) {
        Minecraft mc = gui.getMinecraft();
        if (mc.f_91066_.f_92062_ || mc.f_91074_ == null) {
            return;
        }
        byte now = state;
        // state 0 means nothing to show; a reading older than LINGER_MS has faded
        if (now == 0 || System.currentTimeMillis() - heardAt > LINGER_MS) {
            return;
        }

        // two lines above the hotbar
        int line2 = screenHeight - 59 - 5 - 10;
        int line1 = screenHeight - 59 - 5;
        int colour = colour(now);

        // state 1: a single "void" line, no gas readings
        if (now == 1) {
            Component text = Component.m_237115_(KEY + "void");
            graphics.m_280614_(mc.f_91062_, text,
                    left(screenWidth, mc.f_91062_.m_92852_(text)), line1, colour, true);
            return;
        }

        String key = now == 3 ? "thin"
                : now == 4 ? "airless" : "room";
        Component gases = Component.m_237110_(KEY + "gases",
                percent(oxygen), percent(co2));
        Component room = Component.m_237110_(KEY + key, volume);

        int left = left(screenWidth, Math.max(mc.f_91062_.m_92852_(gases), mc.f_91062_.m_92852_(room)));
        graphics.m_280614_(mc.f_91062_, gases, left, line2, colour, true);
        graphics.m_280614_(mc.f_91062_, room, left, line1, colour, true);
    }

    /**
     * @param width the widest line
     * @return the left edge: {@link #GAP} right of the screen centre, pulled
     *         left so the widest line still fits, never below zero
     */
    static int left(int screenWidth, int width) {
        int anchor = screenWidth / 2 + GAP;
        return Math.max(0, Math.min(anchor, screenWidth - 2 - width));
    }
}
