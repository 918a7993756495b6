/*
 * Works out, each frame, how strongly and in what colour the air veils the view. The result is
 * applied three ways: a full-screen fill from an overlay registered below all others, a pull on
 * the fog colour, and a pull on the fog distances. Each of these calls now() separately, which
 * reads this world's SpaceSpheresPacket, CrossingPacket, and the crossedAt and crossedColour pair
 * that crossed() writes. now() first takes either the space veil or the under-sky veil, then keeps
 * whichever is stronger between that and the crossing veil. A fading crossing therefore shows
 * until the surroundings outweigh it.
 */
package com.teldavo.realmexpansion.client;

import com.teldavo.realmexpansion.content.SolidSpheres;
import com.teldavo.realmexpansion.content.SpaceSwitch;
import com.teldavo.realmexpansion.content.Universe;
import com.teldavo.realmexpansion.content.UniverseGravity;
import com.teldavo.realmexpansion.network.CrossingPacket;
import com.teldavo.realmexpansion.network.SpaceSpheresPacket;

import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The air around the player, client side.
 *
 * <p>Three things are weighed against each other: the air of a
 * sphere you are in while in space, the sky you are close under,
 * and a crossing that has only just happened. The strongest of them
 * tints the screen and carries the fog towards its colour and closer
 * in.
 *
 * @see Rules
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class AtmosphereVeil {

    private AtmosphereVeil() {
    }

    /**
     * The overlay id handed to registerBelowAll.
     */
    public static final String NAME = "atmosphere_veil";

    /** The veil's numbers. */
    public static final class Rules {

        private Rules() {
        }

        /** The depth below the sky line over which a veil builds to full. */
        public static final int UNDER_SKY = 120;

        /** How long the veil of a crossing lingers, in milliseconds. */
        public static final int AFTER_MS = 1500;

        /** How near a shortened fog may end at most. */
        public static final float FOG_NEAREST = 10.0F;

        /** What is over the player now, and how deep it is. */
        public record Veil(double strength, int colour) {

            /**
             * Zero strength, so any positive veil replaces it through or.
             */
            public static final Veil NONE = new Veil(0, 0);

            /** The fuller of two veils. */
            public Veil or(Veil other) {
                // Strictly greater: on ties, or with a null argument, this veil stays, and a NaN
                // strength never wins.
                return other != null && other.strength > strength ? other : this;
            }
        }

        /**
         * Which sphere's air, if any, the point lies in, and how deep.
         *
         * @param hung the spheres in this world
         * @param air  the margin passed on to the veil's ramp
         */
        public static Veil inSpace(List<SpaceSpheresPacket.Sphere> hung, double air,
                double x, double y, double z) {
            Veil best = Veil.NONE;
            // A null list yields NONE, not an exception.
            if (hung == null) {
                return best;
            }
            for (SpaceSpheresPacket.Sphere sphere : hung) {
                // Unpainted spheres and spheres with no air leave nothing to veil with.
                if (sphere.glow() >>> 24 == 0 || !(sphere.air() > 0)) {
                    continue;
                }
                double dx = x - sphere.x();
                double dy = y - sphere.y();
                double dz = z - sphere.z();
                double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
                // Outside the sphere's air entirely.
                if (distance > sphere.radius() + sphere.air()) {
                    continue;
                }
                // The depth comes from SolidSpheres.Rules.veil. The colour drops glow's top byte,
                // so fill can set alpha from the strength instead.
                double strength = SolidSpheres.Rules.veil(sphere.radius(), air,
                        sphere.air(), distance);
                // Where spheres' air overlaps, the strongest veil wins, the earlier sphere on
                // ties.
                best = best.or(new Veil(strength, sphere.glow() & 0xffffff));
            }
            return best;
        }

        /**
         * How far below the world's sky line the player is.
         *
         * @param sky the sky's line
         * @return 0 to 1, running to full within {@link #UNDER_SKY}
         */
        public static double underSky(double y, double sky) {
            // With sky 320 the ramp starts at 200: y 200 gives 0, y 260 gives 0.5, and y 320 or
            // above gives 1; anything below 200 gives 0.
            double t = (y - (sky - UNDER_SKY)) / (double) UNDER_SKY;
            return Math.max(0, Math.min(1, t));
        }

        /**
         * The colour of the sphere named as this world's own, or a
         * default when there is none painted.
         *
         * @param hung the spheres in this world
         * @param own  this world's name
         */
        public static int ownColour(List<SpaceSpheresPacket.Sphere> hung, String own) {
            if (hung != null && own != null && !own.isEmpty()) {
                for (SpaceSpheresPacket.Sphere sphere : hung) {
                    // The first sphere carrying this name with a non-zero top byte supplies the
                    // colour.
                    if (own.equals(sphere.name()) && sphere.glow() >>> 24 > 0) {
                        return sphere.glow() & 0xffffff;
                    }
                }
            }
            // The fixed colour used when no painted sphere carries the name.
            return 0x78a7ff;
        }

        /**
         * The fading leftover of a crossing that has already
         * happened.
         *
         * @param elapsed milliseconds since the crossing
         * @return 1 at the crossing easing to 0
         */
        public static double after(long elapsed) {
            // A negative elapsed time, or one at or past AFTER_MS, gives 0. Between those it falls
            // linearly, so 750 gives 0.5.
            if (elapsed < 0 || elapsed >= AFTER_MS) {
                return 0;
            }
            return 1.0 - elapsed / (double) AFTER_MS;
        }

        /**
         * The full-screen fill a veil paints: its colour, with the
         * depth as alpha; 0 for no veil.
         */
        public static int fill(Veil veil) {
            // !(strength > 0) also catches NaN.
            if (veil == null || !(veil.strength() > 0)) {
                return 0;
            }
            // Strength 0.5 gives round(127.5) = 128 in the top byte; strengths above 1 are capped
            // at 255.
            int alpha = (int) Math.round(255 * Math.min(1.0, veil.strength()));
            return alpha << 24 | (veil.colour() & 0xffffff);
        }

        /**
         * One channel of the fog, carried towards the veil's.
         *
         * @param fog      the channel as the game computed it
         * @param air      the veil's channel, 0 to 255
         * @param strength how deep the veil is
         */
        public static float fogChannel(float fog, int air, double strength) {
            double s = Math.max(0, Math.min(1, strength));
            // The fog channel is 0..1 and the veil's byte is scaled to match: fog 0.2, air 255 and
            // strength 0.5 give 0.2 + 0.8 × 0.5 = 0.6.
            return (float) (fog + (air / 255.0 - fog) * s);
        }

        /**
         * The far distance the fog is carried to: towards
         * {@link #FOG_NEAREST}, by the veil's strength.
         */
        public static float fogEnd(float far, double strength) {
            double s = Math.max(0, Math.min(1, strength));
            // far 200 at strength 0.5 gives 200 + (10 - 200) × 0.5 = 105. A far already under 10
            // is left unchanged, because min(far, 10) is far itself.
            return (float) (far + (Math.min(far, FOG_NEAREST) - far) * s);
        }
    }

    /** When and to what the last crossing happened. */
    private static long crossedAt = -1;
    /**
     * Starts at 0 and is used only when neither the current veil nor a live CrossingPacket
     * supplies a colour.
     */
    private static int crossedColour = 0;

    /** Records a crossing the server reported. */
    static void crossed(int colour) {
        // Stamped in the same milliseconds now() subtracts from, so after() measures from this
        // moment.
        crossedAt = Util.m_137550_();
        crossedColour = colour;
    }

    /** What is over the player this frame. */
    static Rules.Veil now(Minecraft mc) {
        // A sunken sky, or a missing player or level, gives no veil at all.
        if (UniverseGravity.standsDown() || mc.f_91073_ == null || mc.f_91074_ == null) {
            return Rules.Veil.NONE;
        }
        // Distances are measured from eye, not from the player entity's position.
        Vec3 eye = mc.f_91063_.m_109153_().m_90583_();
        String world = Universe.idOf(mc.f_91073_.m_46472_());
        var told = SpaceSpheresPacket.heard(world);

        Rules.Veil veil = Rules.Veil.NONE;
        // Being in space takes precedence over being under the sky.
        if (told != null && told.space()) {
            veil = Rules.inSpace(told.spheres(), told.margin(),
                    eye.f_82479_, eye.f_82480_, eye.f_82481_);
        } else if (told != null && told.above()) {
            // Close under the sky, tinted with this world's own sphere.
            veil = new Rules.Veil(Rules.underSky(eye.f_82480_, told.sky()),
                    Rules.ownColour(told.spheres(), told.own()));
        }

        // The crossing takes the colour of the veil already there, if any.
        CrossingPacket crossing = CrossingPacket.heard();
        int colour = veil.strength() > 0 ? veil.colour()
                : crossing != null ? crossing.colour() : crossedColour;
        // A crossing the server reports now is held full; otherwise the last one fades.
        double after = crossing != null
                ? 1 : Rules.after(Util.m_137550_() - crossedAt);
        // On a tie the surrounding veil is kept. An under-sky veil of 0.7 beats a crossing faded
        // to 0.4, and the crossing's colour only matters when it wins.
        return veil.or(new Rules.Veil(after, colour));
    }

    /** Paints the veil on the HUD, below all other overlays. */
    @Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class Overlay {

        private Overlay() {
        }

        @SubscribeEvent
        public static void onRegisterAtmosphereVeil(RegisterGuiOverlaysEvent event) {
            event.registerBelowAll(NAME, Overlay::draw);
        }

        static void draw(ForgeGui gui, GuiGraphics graphics, float partialTick,
                int screenWidth, int screenHeight) {
            int fill = Rules.fill(now(gui.getMinecraft()));
            // A zero alpha covers both no veil and a strength too small to round above 0 (under
            // 1/510).
            if (fill >>> 24 == 0) {
                return;
            }
            graphics.m_280509_(0, 0, screenWidth, screenHeight, fill);
        }
    }

    /** Carries the veil's colour into the fog's. */
    @SubscribeEvent
    public static void onFogColour(ViewportEvent.ComputeFogColor event) {
        // When SpaceSwitch.dormant() is true, this returns before now() is ever computed.
        if (SpaceSwitch.dormant()) {
            return;
        }
        Rules.Veil veil = now(Minecraft.m_91087_());
        if (!(veil.strength() > 0)) {
            return;
        }
        // The veil's colour is split into its bytes: bits 16 to 23 for red, 8 to 15 for green, 0
        // to 7 for blue.
        event.setRed(Rules.fogChannel(event.getRed(), veil.colour() >> 16 & 0xff, veil.strength()));
        event.setGreen(Rules.fogChannel(event.getGreen(), veil.colour() >> 8 & 0xff, veil.strength()));
        event.setBlue(Rules.fogChannel(event.getBlue(), veil.colour() & 0xff, veil.strength()));
    }

    /**
     * Brings the fog closer by the veil's strength, and cancels the
     * event so these distances are the ones used.
     */
    @SubscribeEvent
    public static void onRenderFog(ViewportEvent.RenderFog event) {
        if (SpaceSwitch.dormant()) {
            return;
        }
        Rules.Veil veil = now(Minecraft.m_91087_());
        if (!(veil.strength() > 0)) {
            return;
        }
        float far = Rules.fogEnd(event.getFarPlaneDistance(), veil.strength());
        event.setFarPlaneDistance(far);
        // The near distance is first held no farther than the new far, then shrunk by strength. At
        // full strength it is 0; at 0.5, a near of 50 with a far of 105 becomes 25.
        event.setNearPlaneDistance(Math.min(event.getNearPlaneDistance(), far)
                * (float) (1 - veil.strength()));
        event.setCanceled(true);
    }
}
