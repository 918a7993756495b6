/*
 * Keeps the latest room reading sent by the server and paints it as a HUD layer above everything
 * else. accept() stores the packet's fields in static volatile fields and stamps the arrival time;
 * draw() runs each frame, reads the state once, and shows nothing for state 0 or when more than
 * LINGER_MS have passed since the last packet. The state picks the colour, the lang key and the
 * layout: one line for states 1 and 6, one plain word when figures is false, otherwise a gases
 * line above a room line.
 */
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

/**
 * Overlay showing the air of the room the player is in, from the latest
 * room packet. Hidden once no packet has come for LINGER_MS.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", value = Dist.CLIENT,
        bus = Mod.EventBusSubscriber.Bus.MOD)
public final class AirOverlay {
    private AirOverlay() {
    }

    /** Overlay id. */
    public static final String NAME = "air_room";

    /** Silence after which the reading stops being drawn. */
    public static final long LINGER_MS = 3_000L;

    private static final String KEY = "overlay.teldavo_realm_expansion.air.";

    /**
     * 0 means no reading has arrived yet, and draw() skips it.
     */
    private static volatile byte state = 0;
    private static volatile int volume;
    private static volatile int oxygen;
    private static volatile int co2;
    private static volatile boolean figures;
    private static volatile long heardAt;

    /** Horizontal offset of the lines from the screen centre. */
    public static final int GAP = 68;

    /** Stores the latest reading; the fields are volatile as the render thread reads them. */
    public static void accept(AirRoomPacket message) {
        state = message.state();
        volume = message.volume();
        oxygen = message.oxygen();
        co2 = message.co2();
        figures = message.figures();
        heardAt = System.currentTimeMillis();
    }

    /** Text colour for each state. */
    public static int colour(byte state) {
        return switch (state) {
            case 6 -> 0xFF9AC8FF;
            case 8 -> 0xFFFF4060;
            case 7 -> 0xFF80FF80;
            case 5 -> 0xFFFF9040;
            case 4 -> 0xFFFF5555;
            case 3 -> 0xFFFFD75A;
            case 2 -> 0xFF7FFFD4;
            default -> 0xFFB0B0B0;
        };
    }

    /** Lang key suffix for each state. */
    public static String word(byte state) {
        // States without a case, such as 2, fall back to "room".
        return switch (state) {
            case 5 -> "breach";
            case 4 -> "airless";
            case 3 -> "thin";
            case 8 -> "straining";
            case 7 -> "pressure";
            default -> "room";
        };
    }

    /** "20.9", one decimal. */
    public static String percent(int tenths) {
        // Splits tenths into whole and decimal parts: 209 gives "20.9".
        return tenths / 10 + "." + tenths % 10;
    }

    /** Seconds as m:ss. */
    public static String clock(int seconds) {
        // Negative input clamps to 0; 125 gives "2:05", the zero padding keeping two digits for
        // the seconds.
        int s = Math.max(0, seconds);
        return s / 60 + ":" + (s % 60 < 10 ? "0" : "") + (s % 60);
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
        // A packet heard at 1000 ms is still shown at 4000 and hidden from 4001, since the gap
        // must exceed LINGER_MS.
        if (now == 0 || System.currentTimeMillis() - heardAt > LINGER_MS) {
            return;
        }
        // Lines are anchored 64 pixels above the bottom edge, and the first of two lines sits 10
        // pixels higher.
        int top = screenHeight - 59 - 5 - 10;
        int bottom = screenHeight - 59 - 5;
        // Two lines when there are figures to show, one otherwise.
        int colour = colour(now);
        if (now == 1 || now == 6) {
            // Void and suit readings take a single line.
            Component open = now == 6
                    ? Component.m_237110_("overlay.teldavo_realm_expansion.air.suit",
                            clock(volume))
                    : Component.m_237115_("overlay.teldavo_realm_expansion.air.void");
            graphics.m_280614_(mc.f_91062_, open,
                    left(screenWidth, mc.f_91062_.m_92852_(open)), bottom, colour, true);
            return;
        }
        if (!figures) {
            Component said = Component.m_237115_(
                    "overlay.teldavo_realm_expansion.air.plain." + word(now));
            graphics.m_280614_(mc.f_91062_, said,
                    left(screenWidth, mc.f_91062_.m_92852_(said)), bottom, colour, true);
            return;
        }
        Component gases = Component.m_237110_(
                "overlay.teldavo_realm_expansion.air.gases",
                percent(oxygen), percent(co2));
        Component room = Component.m_237110_(
                "overlay.teldavo_realm_expansion.air." + word(now), volume);
        // Both lines share one left edge, placed from the wider of the two so neither runs off the
        // screen.
        int x = left(screenWidth, Math.max(mc.f_91062_.m_92852_(gases), mc.f_91062_.m_92852_(room)));
        graphics.m_280614_(mc.f_91062_, gases, x, top, colour, true);
        graphics.m_280614_(mc.f_91062_, room, x, bottom, colour, true);
    }

    static int left(int screenWidth, int width) {
        // Start at the centre plus GAP, but pull left so the text ends 2 pixels before the right
        // edge, never below 0: at width 320 a 100-wide line starts at min(228, 218) = 218.
        return Math.max(0, Math.min(screenWidth / 2 + GAP, screenWidth - 2 - width));
    }
}
