package com.teldavo.realmexpansion.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;
import com.teldavo.realmexpansion.content.Universe;
import com.teldavo.realmexpansion.content.UniverseGravity;
import com.teldavo.realmexpansion.content.UniverseNumbers;
import com.teldavo.realmexpansion.network.SpaceSpheresPacket;

import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Extra sky pictures over the mod's own worlds: a comet whose two tails stream away from the sun,
 * an asteroid belt, an ember haze, aurora curtains, a cloud sea over the peaks, islands on the
 * giant's horizon and a halo over the immortal realm. Nothing here is drawn while the space mod is
 * loaded. The comet is scaled down as a whole so its farthest point stays inside the cap that
 * SpacePlanets.Rules gives for the far plane.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE,
        value = Dist.CLIENT)
public final class SkySights {

    private SkySights() {}

    /**
     * The decisions of this file as plain numbers and functions: which sky belongs over which
     * world, where a tail points, how big the pictures are and how fast they drift. Directions are
     * in the sky's frame, the one skyward() computes: (sin yaw cos pitch, sin pitch,
     * -cos yaw cos pitch).
     */
    public static final class Rules {

        private Rules() {}

        /** Which sky sight belongs over a world id. */
        public enum Sight { NONE, BELT, EMBER, FROST, PEAKS, GIANT, IMMORTAL }

        private static final String OURS = "teldavo_realm_expansion:";
        public static final String BELT_WORLD = OURS + "asteroid_belt";
        public static final String EMBER_WORLD = OURS + "ember";
        public static final String FROST_WORLD = OURS + "frostvein";
        public static final String PEAKS_WORLD = OURS + "nine_peaks";
        public static final String GIANT_WORLD = OURS + "jade_giant";
        public static final String IMMORTAL_WORLD = OURS + "immortal_realm";

        public static Sight sight(String worldId) {
            if (worldId == null) return Sight.NONE;
            switch (worldId) {
                case BELT_WORLD -> { return Sight.BELT; }
                case EMBER_WORLD -> { return Sight.EMBER; }
                case FROST_WORLD -> { return Sight.FROST; }
                case PEAKS_WORLD -> { return Sight.PEAKS; }
                case GIANT_WORLD -> { return Sight.GIANT; }
                case IMMORTAL_WORLD -> { return Sight.IMMORTAL; }
                default -> { return Sight.NONE; }
            }
        }

        /** Sky sights are shown only when the switch is on and the space mod does not carry the
         *  sky. */
        public static boolean shown(boolean carriedByTheRealm, boolean onTheGlobalSwitch) {
            return !carriedByTheRealm && onTheGlobalSwitch;
        }

        // ================================================================================ comet
        public static final String COMET_PICTURE = "xiao_comet";
        public static final double SUN_X = 0.0;
        public static final double SUN_Y = 400.0;
        public static final double SUN_Z = 0.0;

        public static SpaceSpheresPacket.Sphere comet(List<SpaceSpheresPacket.Sphere> spheres) {
            if (spheres == null) return null;
            for (SpaceSpheresPacket.Sphere sphere : spheres) {
                if (COMET_PICTURE.equals(sphere.texture())) return sphere;
            }
            return null;
        }

        /** The comet is only drawn where SpacePlanets.Rules.drawn allows a sky, and only if a
         *  comet sphere was told. */
        public static boolean tail(SpaceSpheresPacket told, String worldId, boolean carriedByTheRealm,
                boolean onTheGlobalSwitch) {
            return shown(carriedByTheRealm, onTheGlobalSwitch)
                    && SpacePlanets.Rules.drawn(told, worldId)
                    && comet(told.spheres()) != null;
        }

        /** The unit way from the sun to the head, where both tails point. A head at the sun itself
         *  gets +X. */
        public static double[] away(double headX, double headY, double headZ) {
            double dx = headX - SUN_X;
            double dy = headY - SUN_Y;
            double dz = headZ - SUN_Z;
            double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (distance < 1.0e-9) return new double[] {1, 0, 0};
            return new double[] {dx / distance, dy / distance, dz / distance};
        }

        /** A horizontal way at right angles to the way away, which the dust tail bends against.
         *  A way away that is straight up or down gets +Z. */
        public static double[] onward(double[] away) {
            double x = away[2];
            double z = -away[0];
            double length = Math.sqrt(x * x + z * z);
            if (length < 1.0e-9) return new double[] {0, 0, 1};
            return new double[] {x / length, 0, z / length};
        }

        /**
         * A point of the dust tail at s: out along the way away, bent back against onward with the
         * square of s, so the tail curves. At s=0 this is the head itself.
         */
        public static double[] dust(double[] head, double[] away, double[] onward, double s) {
            double out = s * DUST_LENGTH;
            double back = s * s * DUST_BEND;
            return new double[] {
                    head[0] + away[0] * out - onward[0] * back,
                    head[1] + away[1] * out - onward[1] * back,
                    head[2] + away[2] * out - onward[2] * back
            };
        }

        /** The ion tail does not bend: straight along the way away. */
        public static double[] gas(double[] head, double[] away, double s) {
            double out = s * GAS_LENGTH;
            return new double[] {head[0] + away[0] * out, head[1] + away[1] * out, head[2] + away[2] * out};
        }

        /** A ribbon's width along its length, linear from head to end with s held in [0, 1]. */
        public static double width(double headWidth, double endWidth, double s) {
            double t = Math.max(0.0, Math.min(1.0, s));
            return headWidth + (endWidth - headWidth) * t;
        }

        /**
         * The unit way out to the side of a ribbon point: square to the ribbon's own direction and
         * to the line of sight to the point, so the ribbon shows its face. When the two are nearly
         * parallel it falls back to crossing the line of sight with up, or with +X where the point
         * is nearly straight above or below; if even that fails, +X.
         */
        public static double[] side(double[] from, double[] to) {
            double x = from[1] * to[2] - from[2] * to[1];
            double y = from[2] * to[0] - from[0] * to[2];
            double z = from[0] * to[1] - from[1] * to[0];
            double length = Math.sqrt(x * x + y * y + z * z);

            double scale1 = length(to);
            double scale2 = length(from);
            if (length > 1.0e-9 * (scale1 * scale2 + 1.0e-12)) {
                return new double[] {x / length, y / length, z / length};
            }
            double[] axis = Math.abs(to[1]) < 0.9 * length(to) ? new double[] {0, 1, 0} : new double[] {1, 0, 0};
            x = axis[1] * to[2] - axis[2] * to[1];
            y = axis[2] * to[0] - axis[0] * to[2];
            z = axis[0] * to[1] - axis[1] * to[0];
            length = Math.sqrt(x * x + y * y + z * z);
            if (length < 1.0e-12) return new double[] {1, 0, 0};
            return new double[] {x / length, y / length, z / length};
        }

        private static double length(double[] v) {
            return Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
        }

        /** The comet is hidden up close and fades in between FADE_NEAR and FADE_FAR. */
        public static float tailFade(double horizontal) {
            return smooth(FADE_NEAR, FADE_FAR, horizontal);
        }

        /**
         * One scale for the whole comet, so its farthest point stays within the horizon and every
         * ratio of its shape is kept. 1 when it already fits.
         */
        public static double share(double farthest, double horizon) {
            return farthest <= horizon ? 1.0 : horizon / farthest;
        }

        /**
         * Horizon bands for the ember haze and the giant's islands: elevation range, texture
         * repeats, alpha and ticks per full turn.
         */
        public static final double HAZE_LOW = -6.0;
        public static final double HAZE_HIGH = 22.0;
        public static final int HAZE_REPEAT = 3;
        public static final float HAZE_ALPHA = 0.55f;
        public static final double HAZE_TURN = 96000.0;

        public static final double ISLES_LOW = -8.0;
        public static final double ISLES_HIGH = 20.0;
        public static final int ISLES_REPEAT = 2;
        public static final float ISLES_ALPHA = 0.8f;
        public static final double ISLES_TURN = 144000.0;

        /**
         * The aurora as curtains hanging from their hems, swaying a few degrees around fixed
         * places.
         *
         * Each entry: centre azimuth, spread, hem elevation, height of the curtain's body.
         */
        public static final double[][] CURTAINS = {
                {-35.0, 55.0, 14.0, 30.0},
                {5.0, 70.0, 20.0, 26.0},
                {40.0, 50.0, 11.0, 22.0}
        };
        public static final int CURTAIN_STEPS = 40;
        public static final float AURORA_GLOW = 0.7f;

        public static float auroraAlpha(float timeOfDay, float rainLevel) {
            return AURORA_GLOW * SpacePlanetsSky.Rules.alpha(timeOfDay, rainLevel);
        }

        /** Azimuth and elevation of one curtain's hem at a fraction of its spread, with a slow
         *  sway over time. */
        public static double[] hem(int curtain, double fraction, double seconds) {
            double[] c = CURTAINS[curtain];
            double azimuth = c[0] + (fraction - 0.5) * c[1]
                    + 3.0 * Math.sin(2.0 * Math.PI * (fraction * 1.7 + curtain * 0.31 + seconds * 0.02));
            double elevation = c[2]
                    + 3.0 * Math.sin(2.0 * Math.PI * (fraction * 2.3 + curtain * 0.17 + seconds * 0.015));
            return new double[] {azimuth, elevation};
        }

        /** Angles in degrees (yaw about +Y, pitch that rises), and the unit direction they
         *  mean. */
        public static double[] skyward(double azimuth, double elevation) {
            double yaw = Math.toRadians(azimuth);
            double pitch = Math.toRadians(elevation);
            return new double[] {Math.sin(yaw) * Math.cos(pitch), Math.sin(pitch),
                    -Math.cos(yaw) * Math.cos(pitch)};
        }

        /**
         * The cloud sea over the nine peaks: its height, its reach around the camera, the texture
         * tile, the grid cells and the drift period.
         */
        public static final double CLOUD_Y = 300.0;
        public static final double CLOUD_REACH = 288.0;
        public static final double CLOUD_TILE = 384.0;
        public static final int CLOUD_CELLS = 24;
        public static final double CLOUD_DRIFT = 24000.0;

        /** The immortal realm's halo: half size, ring and glow. */
        public static final double HALO_HALF = 58.0;
        public static final double HALO_RING = 0.7;
        public static final float HALO_GLOW = 0.55f;

        public static final int SEA_LEVEL = 86;
        public static final double SPARKLE_REACH = 24.0;
        public static final double ASH_REACH = 20.0;

        public static float cloudFade(double horizontal) {
            return 1.0f - smooth(CLOUD_REACH * 0.55, CLOUD_REACH, horizontal);
        }

        /** Ash particles per tick for the vanilla particle setting. */
        public static int ashPerTick(int vanillaLevel) { // 0 ALL, 1 DECREASED, 2 MINIMAL
            return vanillaLevel <= 0 ? 3 : vanillaLevel == 1 ? 1 : 0;
        }

        public static int sparklesPerTick(int vanillaLevel) {
            return vanillaLevel <= 0 ? 2 : vanillaLevel == 1 ? 1 : 0;
        }

        /** The fraction of a full turn after the given ticks, at ticks-per-turn. */
        public static double drift(double worldTime, double ticksPerTurn) {
            double turns = worldTime / ticksPerTurn;
            return turns - Math.floor(turns);
        }

        /**
         * Daylight from the time of day, held in [0, 1].
         */
        public static float daylight(float timeOfDay) {
            float sun = (float) Math.cos(timeOfDay * Math.PI * 2.0) * 2.0f + 0.5f;
            return Math.max(0.0f, Math.min(1.0f, sun));
        }

        public static float smooth(double lowEdge, double highEdge, double value) {
            double t = Math.max(0.0, Math.min(1.0, (value - lowEdge) / (highEdge - lowEdge)));
            return (float) (t * t * (3.0 - 2.0 * t));
        }

        // ------------------------------------------------------------------- the dust tail
        /**
         * How far the dust tail reaches out along the way away, and how far it bends back.
         */
        public static final double DUST_LENGTH = 26000.0;
        public static final double DUST_BEND = 9000.0;
        /** The ion tail is straight and longer. */
        public static final double GAS_LENGTH = 32000.0;
        /** Ribbon widths at the head and at the end. */
        public static final double DUST_WIDTH_HEAD = 700.0;
        public static final double DUST_WIDTH_END = 5200.0;
        public static final double GAS_WIDTH_HEAD = 260.0;
        public static final double GAS_WIDTH_END = 1500.0;
        /** The size of the coma; its quad reaches half of it to each side. */
        public static final double COMA = 2400.0;
        /** Segments per tail ribbon. */
        public static final int TAIL_STEPS = 24;
        public static final float DUST_GLOW = 0.55f;
        public static final float GAS_GLOW = 0.45f;
        public static final float COMA_GLOW = 0.6f;
        /** The comet fades in between these distances. */
        public static final double FADE_NEAR = 400.0;
        public static final double FADE_FAR = 4000.0;

        // ----------------------------------------------------------------------- the belt
        /**
         * The tilt of the belt's plane, in degrees.
         */
        public static final float BELT_TILT = 18.0f;
        /** Half the height of the band, in degrees. */
        public static final double BELT_HALF = 11.25;
        public static final int BELT_STEPS = 96;
        public static final double BELT_TURN = 72000.0;
        /** The light the belt keeps at night. */
        public static final float BELT_NIGHT = 0.35f;
        /** How strongly the sun is dimmed under the belt. */
        public static final float SUN_DIM = 0.5f;
    }

    private static ResourceLocation picture(String name) {
        return new ResourceLocation("teldavo_realm_expansion",
                "textures/environment/" + name + ".png");
    }

    static final ResourceLocation COMA = picture("comet_coma");
    static final ResourceLocation DUST_TAIL = picture("comet_dust_tail");
    static final ResourceLocation GAS_TAIL = picture("comet_ion_tail");
    static final ResourceLocation BELT = picture("belt_band");
    static final ResourceLocation HAZE = picture("ember_haze");
    static final ResourceLocation AURORA = picture("frost_aurora");
    static final ResourceLocation CLOUDS = picture("peak_clouds");
    static final ResourceLocation ISLES = picture("giant_islands");
    static final ResourceLocation HALO = picture("immortal_halo");
    /** Vanilla's own sun texture. */
    static final ResourceLocation SUN =
            new ResourceLocation("minecraft", "textures/environment/sun.png");

    // GL blend equations: GL_FUNC_ADD and GL_FUNC_REVERSE_SUBTRACT.
    private static final int ADD = 32774;
    private static final int TAKE_AWAY = 32779;

    // ================================================================== the render stage
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (UniverseGravity.spaceModLoaded()) return;

        RenderLevelStageEvent.Stage stage = event.getStage();
        if (stage != RenderLevelStageEvent.Stage.AFTER_SKY
                && stage != RenderLevelStageEvent.Stage.AFTER_WEATHER) return;
        if (!UniverseNumbers.skySights) return;

        Minecraft mc = Minecraft.m_91087_();
        ClientLevel world = mc.f_91073_;
        if (world == null) return;
        Camera camera = event.getCamera();
        if (SpaceSkyEffects.hidden(camera)) return;
        if (mc.f_91065_.m_93090_().m_93715_()) return;

        String here = Universe.idOf(world.m_46472_());
        Rules.Sight sight = Rules.sight(here);

        // The peak clouds are drawn after the weather; everything else after the sky.
        if (stage == RenderLevelStageEvent.Stage.AFTER_WEATHER) {
            if (sight == Rules.Sight.PEAKS) peakClouds(event, world, camera);
            return;
        }

        SpaceSpheresPacket told = SpaceSpheresPacket.heard();
        if (Rules.tail(told, here, UniverseGravity.spaceModLoaded(), UniverseNumbers.skySights)) {
            comet(event, camera, Rules.comet(told.spheres()));
        }
        switch (sight) {
            case BELT -> belt(event, world);
            case EMBER -> horizon(event, world, HAZE, Rules.HAZE_LOW, Rules.HAZE_HIGH,
                    Rules.HAZE_REPEAT, Rules.HAZE_TURN, Rules.HAZE_ALPHA, 0.6f);
            case FROST -> aurora(event, world);
            case GIANT -> horizon(event, world, ISLES, Rules.ISLES_LOW, Rules.ISLES_HIGH,
                    Rules.ISLES_REPEAT, Rules.ISLES_TURN, Rules.ISLES_ALPHA, 0.3f);
            case IMMORTAL -> halo(event, world);
            default -> {}
        }
    }

    // --------------------------------------------------------------------------- the comet
    /**
     * The comet in camera-relative space: a dust ribbon, an ion ribbon and a coma facing the
     * camera, all drawn additively, faded by distance and brought inside by one shared scale.
     */
    private static void comet(RenderLevelStageEvent event, Camera camera, SpaceSpheresPacket.Sphere comet) {
        Vec3 eye = camera.m_90583_();
        double[] head = {comet.x() - eye.f_82479_, comet.y() - eye.f_82480_, comet.z() - eye.f_82481_};
        double distance = Math.sqrt(head[0] * head[0] + head[1] * head[1] + head[2] * head[2]);
        float fade = Rules.tailFade(distance);
        if (fade <= 0.0f) return;
        double[] away = Rules.away(comet.x(), comet.y(), comet.z());
        double[] onward = Rules.onward(away);

        // Brought inside together or not at all: the tail keeps every ratio of its own shape.
        double farthest = distance + Rules.COMA;
        int steps = Rules.TAIL_STEPS;
        for (int i = 0; i <= steps; i++) {
            double s = i / (double) steps;
            farthest = Math.max(farthest, lengthOf(Rules.dust(head, away, onward, s))
                    + Rules.width(Rules.DUST_WIDTH_HEAD, Rules.DUST_WIDTH_END, s));
            farthest = Math.max(farthest, lengthOf(Rules.gas(head, away, s))
                    + Rules.width(Rules.GAS_WIDTH_HEAD, Rules.GAS_WIDTH_END, s));
        }
        double share = Rules.share(farthest, SpacePlanets.Rules.cap(Minecraft.m_91087_().f_91063_.m_172790_()));

        Matrix4f view = event.getPoseStack().m_85850_().m_252922_();
        Matrix4f projection = event.getProjectionMatrix();

        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        RenderSystem.enableBlend();
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA,
                GlStateManager.DestFactor.ONE);
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);

        RenderSystem.setShaderTexture(0, DUST_TAIL);
        drawBuilt(ribbon(head, away, onward, share, false, Rules.DUST_GLOW * fade), view, projection);
        RenderSystem.setShaderTexture(0, GAS_TAIL);
        drawBuilt(ribbon(head, away, onward, share, true, Rules.GAS_GLOW * fade), view, projection);
        RenderSystem.setShaderTexture(0, COMA);
        drawBuilt(facingQuad(head, camera, Rules.COMA / 2.0, share, Rules.COMA_GLOW * fade), view, projection);

        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
    }

    /** One ribbon of the tail: a spine of points down the stream, with two edges set out along
     *  each point's side. */
    private static BufferBuilder.RenderedBuffer ribbon(double[] head, double[] away, double[] onward,
            double share, boolean gas, float glow) {
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);

        int steps = Rules.TAIL_STEPS;
        double[][] spine = new double[steps + 1][];
        for (int i = 0; i <= steps; i++) {
            double s = i / (double) steps;
            spine[i] = gas ? Rules.gas(head, away, s) : Rules.dust(head, away, onward, s);
        }
        double[][] edgeA = new double[spine.length][];
        double[][] edgeB = new double[spine.length][];
        for (int i = 0; i < spine.length; i++) {
            // The direction along the spine, taken between the neighbouring points.
            double[] forward = {spine[Math.min(spine.length - 1, i + 1)][0] - spine[Math.max(0, i - 1)][0],
                    spine[Math.min(spine.length - 1, i + 1)][1] - spine[Math.max(0, i - 1)][1],
                    spine[Math.min(spine.length - 1, i + 1)][2] - spine[Math.max(0, i - 1)][2]};
            double[] side = Rules.side(forward, spine[i]);
            double s = i / (double) steps;
            double reach = (gas ? Rules.width(Rules.GAS_WIDTH_HEAD, Rules.GAS_WIDTH_END, s)
                    : Rules.width(Rules.DUST_WIDTH_HEAD, Rules.DUST_WIDTH_END, s)) * 0.5;
            edgeA[i] = new double[] {(spine[i][0] + side[0] * reach) * share,
                    (spine[i][1] + side[1] * reach) * share, (spine[i][2] + side[2] * reach) * share};
            edgeB[i] = new double[] {(spine[i][0] - side[0] * reach) * share,
                    (spine[i][1] - side[1] * reach) * share, (spine[i][2] - side[2] * reach) * share};
        }
        // u runs along the stream from the head, v across the ribbon.
        for (int i = 0; i < steps; i++) {
            float u0 = i / (float) steps;
            float u1 = (i + 1) / (float) steps;
            put(buffer, edgeA[i], u0, 0.0f, glow);
            put(buffer, edgeB[i], u0, 1.0f, glow);
            put(buffer, edgeB[i + 1], u1, 1.0f, glow);
            put(buffer, edgeA[i + 1], u1, 0.0f, glow);
        }
        return buffer.m_231175_();
    }

    /** A quad facing the camera around a position, reaching size to each side, scaled by
     *  share. */
    private static BufferBuilder.RenderedBuffer facingQuad(double[] at, Camera camera, double size,
            double share, float glow) {
        Vector3f left = camera.m_252775_();
        Vector3f up = camera.m_253028_();
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
        double[][] corners = {{1, 1, 0, 0}, {1, -1, 0, 1}, {-1, -1, 1, 1}, {-1, 1, 1, 0}};
        for (double[] c : corners) {
            double x = (at[0] + (left.x() * c[0] + up.x() * c[1]) * size) * share;
            double y = (at[1] + (left.y() * c[0] + up.y() * c[1]) * size) * share;
            double z = (at[2] + (left.z() * c[0] + up.z() * c[1]) * size) * share;
            put(buffer, new double[] {x, y, z}, (float) c[2], (float) c[3], glow);
        }
        return buffer.m_231175_();
    }

    private static double lengthOf(double[] v) {
        return Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
    }

    // ------------------------------------------------------------------------------ the belt
    /**
     * The asteroid belt: the sun is first dimmed by drawing its texture with reverse
     * subtraction, then the tilted, slowly turning band is drawn, lit by the daylight.
     */
    private static void belt(RenderLevelStageEvent event, ClientLevel world) {
        float partialTick = event.getPartialTick();
        float timeOfDay = world.m_46942_(partialTick);
        float rain = world.m_46722_(partialTick);

        PoseStack pose = event.getPoseStack();
        Matrix4f projection = event.getProjectionMatrix();

        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        RenderSystem.enableBlend();

        // --- the sun first, dimmed by subtracting its own picture
        pose.m_85836_();
        pose.m_252781_(Axis.f_252436_.m_252977_(-90.0f));
        pose.m_252781_(Axis.f_252529_.m_252977_(timeOfDay * 360.0f));
        RenderSystem.blendEquation(TAKE_AWAY);
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA,
                GlStateManager.DestFactor.ONE);
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, Rules.SUN_DIM * (1.0f - rain));
        RenderSystem.setShaderTexture(0, SUN);
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
        final double h = 30.0;
        buffer.m_5483_(-h, 100.0, -h).m_7421_(0, 0).m_5752_();
        buffer.m_5483_(h, 100.0, -h).m_7421_(1, 0).m_5752_();
        buffer.m_5483_(h, 100.0, h).m_7421_(1, 1).m_5752_();
        buffer.m_5483_(-h, 100.0, h).m_7421_(0, 1).m_5752_();
        drawWith(buffer.m_231175_(), pose.m_85850_().m_252922_(), projection, GameRenderer.m_172817_());
        RenderSystem.blendEquation(ADD);
        pose.m_85849_();
        RenderSystem.defaultBlendFunc();

        // --- then the band
        float daylight = Rules.BELT_NIGHT + (1.0f - Rules.BELT_NIGHT) * Rules.daylight(timeOfDay);
        RenderSystem.setShaderColor(daylight, daylight, daylight, 1.0f);
        RenderSystem.setShaderTexture(0, BELT);
        pose.m_85836_();
        pose.m_252781_(Axis.f_252529_.m_252977_(Rules.BELT_TILT));
        double turn = Rules.drift(world.m_46467_() + partialTick, Rules.BELT_TURN);
        drawBuilt(band(-Rules.BELT_HALF, Rules.BELT_HALF, 1, turn, Rules.BELT_STEPS, 1.0f),
                pose.m_85850_().m_252922_(), projection);
        pose.m_85849_();

        finish();
    }

    /**
     * A picture running around the horizon between two elevations, turning slowly and lit by the
     * daylight down to the given night light.
     */
    private static void horizon(RenderLevelStageEvent event, ClientLevel world, ResourceLocation picture,
            double low, double high, int repeat, double ticksPerTurn, float alpha, float night) {
        float partialTick = event.getPartialTick();
        float timeOfDay = world.m_46942_(partialTick);
        float daylight = night + (1.0f - night) * Rules.daylight(timeOfDay);

        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(daylight, daylight, daylight, 1.0f);
        RenderSystem.setShaderTexture(0, picture);

        double turn = Rules.drift(world.m_46467_() + partialTick, ticksPerTurn);
        drawBuilt(band(low, high, repeat, turn, 96, alpha), event.getPoseStack().m_85850_().m_252922_(),
                event.getProjectionMatrix());

        finish();
    }

    /**
     * A band of sky around the vertical between two elevations, at distance 100, in quads of four
     * rows, with the texture repeated and shifted by the turn.
     */
    private static BufferBuilder.RenderedBuffer band(double low, double high, int repeat, double turn,
            int steps, float alpha) {
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
        int rows = 4;
        for (int i = 0; i < steps; i++) {
            double a0 = 360.0 * i / steps;
            double a1 = 360.0 * (i + 1) / steps;
            float u0 = (float) (i / (double) steps * repeat + turn * repeat);
            float u1 = (float) ((i + 1) / (double) steps * repeat + turn * repeat);
            for (int r = 0; r < rows; r++) {
                double e0 = high - (high - low) * r / rows;
                double e1 = high - (high - low) * (r + 1) / rows;
                float v0 = r / (float) rows;
                float v1 = (r + 1) / (float) rows;
                put(buffer, scaled(Rules.skyward(a0, e0), 100.0), u0, v0, alpha);
                put(buffer, scaled(Rules.skyward(a0, e1), 100.0), u0, v1, alpha);
                put(buffer, scaled(Rules.skyward(a1, e1), 100.0), u1, v1, alpha);
                put(buffer, scaled(Rules.skyward(a1, e0), 100.0), u1, v0, alpha);
            }
        }
        return buffer.m_231175_();
    }

    // ----------------------------------------------------------------------------- aurora
    /**
     * Fixed curtains, each held around its azimuth and swaying a few degrees, drawn additively.
     * Nothing is stored between frames.
     */
    private static void aurora(RenderLevelStageEvent event, ClientLevel world) {
        float partialTick = event.getPartialTick();
        float timeOfDay = world.m_46942_(partialTick);
        float rain = world.m_46722_(partialTick);
        float alpha = Rules.auroraAlpha(timeOfDay, rain);
        if (alpha <= 0.0f) return;

        double seconds = (world.m_46467_() + partialTick) / 20.0;

        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        RenderSystem.enableBlend();
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA,
                GlStateManager.DestFactor.ONE);
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        RenderSystem.setShaderTexture(0, AURORA);

        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
        int steps = Rules.CURTAIN_STEPS;
        for (int c = 0; c < Rules.CURTAINS.length; c++) {
            double height = Rules.CURTAINS[c][3];
            for (int i = 0; i < steps; i++) {
                double f0 = i / (double) steps;
                double f1 = (i + 1) / (double) steps;
                double[] hem0 = Rules.hem(c, f0, seconds);
                double[] hem1 = Rules.hem(c, f1, seconds);
                // Each curtain fades out towards its two ends.
                float glow0 = alpha * Rules.smooth(0.0, 0.18, Math.min(f0, 1.0 - f0));
                float glow1 = alpha * Rules.smooth(0.0, 0.18, Math.min(f1, 1.0 - f1));
                float u0 = (float) (f0 * 2.0 + c * 0.37 + seconds * 0.004);
                float u1 = (float) (f1 * 2.0 + c * 0.37 + seconds * 0.004);
                put(buffer, scaled(Rules.skyward(hem0[0], hem0[1] + height), 100.0), u0, 0.0f, glow0);
                put(buffer, scaled(Rules.skyward(hem0[0], hem0[1]), 100.0), u0, 1.0f, glow0);
                put(buffer, scaled(Rules.skyward(hem1[0], hem1[1]), 100.0), u1, 1.0f, glow1);
                put(buffer, scaled(Rules.skyward(hem1[0], hem1[1] + height), 100.0), u1, 0.0f, glow1);
            }
        }
        drawBuilt(buffer.m_231175_(), event.getPoseStack().m_85850_().m_252922_(), event.getProjectionMatrix());

        finish();
    }

    // ---------------------------------------------------------------- the immortal's halo
    /**
     * A halo quad overhead that turns along the sun's path, drawn additively and dimmed by rain.
     */
    private static void halo(RenderLevelStageEvent event, ClientLevel world) {
        float partialTick = event.getPartialTick();
        float timeOfDay = world.m_46942_(partialTick);
        float rain = world.m_46722_(partialTick);
        float alpha = 0.55f * (1.0f - rain);
        if (alpha <= 0.0f) return;

        PoseStack pose = event.getPoseStack();
        pose.m_85836_();
        pose.m_252781_(Axis.f_252436_.m_252977_(-90.0f));
        pose.m_252781_(Axis.f_252529_.m_252977_(timeOfDay * 360.0f));

        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        RenderSystem.enableBlend();
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA,
                GlStateManager.DestFactor.ONE);
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        RenderSystem.setShaderTexture(0, HALO);

        double h = 58.0;
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
        put(buffer, new double[] {-h, 100.0, -h}, 0.0f, 0.0f, alpha);
        put(buffer, new double[] {h, 100.0, -h}, 1.0f, 0.0f, alpha);
        put(buffer, new double[] {h, 100.0, h}, 1.0f, 1.0f, alpha);
        put(buffer, new double[] {-h, 100.0, h}, 0.0f, 1.0f, alpha);
        drawBuilt(buffer.m_231175_(), pose.m_85850_().m_252922_(), event.getProjectionMatrix());

        pose.m_85849_();
        finish();
    }

    // --------------------------------------------------------------------- the cloud sea
    /**
     * The cloud sea: a grid of cells around the camera at a fixed height, with the drift living
     * in the texture offset and the cells fading out toward the edge of the reach.
     */
    private static void peakClouds(RenderLevelStageEvent event, ClientLevel world, Camera camera) {
        float partialTick = event.getPartialTick();
        Vec3 eye = camera.m_90583_();
        float daylight = 0.25f + 0.75f * Rules.daylight(world.m_46942_(partialTick));
        double drift = Rules.drift(world.m_46467_() + partialTick, Rules.CLOUD_DRIFT);
        double layerY = Rules.CLOUD_Y - eye.f_82480_;

        // depthMask(false) does not switch the depth test off: terrain in front still hides the
        // clouds.
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(daylight, daylight, daylight, 1.0f);
        RenderSystem.setShaderTexture(0, CLOUDS);

        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
        double cells = Rules.CLOUD_CELLS;
        double cell = Rules.CLOUD_REACH * 2.0 / cells;
        for (int i = 0; i < cells; i++) {
            for (int j = 0; j < cells; j++) {
                double x0 = -Rules.CLOUD_REACH + i * cell;
                double x1 = x0 + cell;
                double z0 = -Rules.CLOUD_REACH + j * cell;
                double z1 = z0 + cell;
                cloud(buffer, eye, x0, layerY, z0, drift);
                cloud(buffer, eye, x0, layerY, z1, drift);
                cloud(buffer, eye, x1, layerY, z1, drift);
                cloud(buffer, eye, x1, layerY, z0, drift);
            }
        }
        drawBuilt(buffer.m_231175_(), event.getPoseStack().m_85850_().m_252922_(), event.getProjectionMatrix());

        finish();
    }

    private static void cloud(BufferBuilder buffer, Vec3 eye, double dx, double dy, double dz, double drift) {
        float u = (float) ((dx + eye.f_82479_) / Rules.CLOUD_TILE + drift
                - Math.floor(eye.f_82479_ / Rules.CLOUD_TILE));
        float v = (float) ((dz + eye.f_82481_) / Rules.CLOUD_TILE
                - Math.floor(eye.f_82481_ / Rules.CLOUD_TILE));
        put(buffer, new double[] {dx, dy, dz}, u, v, Rules.cloudFade(Math.sqrt(dx * dx + dz * dz)));
    }

    // ------------------------------------------------------------------------------ helpers
    private static void put(BufferBuilder buffer, double[] at, float u, float v, float alpha) {
        buffer.m_5483_(at[0], at[1], at[2]).m_7421_(u, v)
                .m_85950_(1.0f, 1.0f, 1.0f, Math.max(0.0f, Math.min(1.0f, alpha))).m_5752_();
    }

    /** A direction scaled out to the given distance. */
    private static double[] scaled(double[] way, double distance) {
        return new double[] {way[0] * distance, way[1] * distance, way[2] * distance};
    }

    // --------------------------------------------------------------------- draw plumbing
    private static VertexBuffer scratch;

    /** Draws a built buffer with the position-texture-colour shader. */
    private static void drawBuilt(BufferBuilder.RenderedBuffer built,
            Matrix4f viewRotation, Matrix4f projection) {
        drawWith(built, viewRotation, projection, GameRenderer.m_172820_());
    }

    private static void drawWith(BufferBuilder.RenderedBuffer built,
            Matrix4f viewRotation, Matrix4f projection, ShaderInstance shader) {
        if (scratch == null) {
            scratch = new VertexBuffer(VertexBuffer.Usage.DYNAMIC);
        }
        scratch.m_85921_();
        scratch.m_231221_(built);
        scratch.m_253207_(viewRotation, projection, shader);
        VertexBuffer.m_85931_();
    }

    private static void finish() {
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
    }

    // ======================================================================== the stage ===

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (UniverseGravity.spaceModLoaded()) return;
        if (event.phase != TickEvent.Phase.END) return;
        if (!UniverseNumbers.skySights) return;

        Minecraft mc = Minecraft.m_91087_();
        ClientLevel world = mc.f_91073_;
        if (world == null || mc.f_91074_ == null) return;
        if (mc.m_91104_()) return;

        Rules.Sight sight = Rules.sight(Universe.idOf(world.m_46472_()));
        if (sight != Rules.Sight.EMBER && sight != Rules.Sight.IMMORTAL) return;

        var particles = mc.f_91066_.m_231929_().m_231551_();
        int level = particles == ParticleStatus.ALL ? 0
                : particles == ParticleStatus.DECREASED ? 1 : 2;

        if (sight == Rules.Sight.EMBER) {
            ash(world, mc.f_91074_, Rules.ashPerTick(level));
        } else {
            sparkles(world, mc.f_91074_, Rules.sparklesPerTick(level));
        }
    }

    /** Ash around the player wherever the sky is open above. */
    private static void ash(ClientLevel world, Player player, int count) {
        var random = world.m_213780_();
        for (int i = 0; i < count; i++) {
            double x = player.m_20185_() + (random.m_188500_() * 2.0 - 1.0) * 20.0;
            double y = player.m_20186_() - 6.0 + random.m_188500_() * 20.0;
            double z = player.m_20189_() + (random.m_188500_() * 2.0 - 1.0) * 20.0;
            if (!world.m_45527_(BlockPos.m_274561_(x, y, z))) continue;
            // A glowing ember now and then, so the drift is not perfectly uniform.
            if (random.m_188503_(8) == 0) {
                world.m_7106_(new DustParticleOptions(
                        new Vector3f(1.0f, 0.45f, 0.12f), 0.7f), x, y, z, 0.0, -0.01, 0.0);
            } else {
                world.m_7106_(ParticleTypes.f_123783_, x, y, z, 0.0, 0.0, 0.0);
            }
        }
    }

    /** Sparkles just above the water at sea level around the player, where the air is free. */
    private static void sparkles(ClientLevel world, Player player, int count) {
        var random = world.m_213780_();
        for (int i = 0; i < count; i++) {
            double x = player.m_20185_() + (random.m_188500_() * 2.0 - 1.0) * 24.0;
            double z = player.m_20189_() + (random.m_188500_() * 2.0 - 1.0) * 24.0;
            BlockPos surface = BlockPos.m_274561_(x, Rules.SEA_LEVEL - 1.0, z);
            if (!world.m_6425_(surface).m_76178_() && world.m_46859_(surface.m_7494_())) {
                double y = Rules.SEA_LEVEL + 0.1 + random.m_188500_() * 0.8;
                if (random.m_188503_(5) == 0) {
                    world.m_7106_(ParticleTypes.f_123810_, x, y, z, 0.0, 0.004, 0.0);
                } else {
                    world.m_7106_(new DustParticleOptions(
                            new Vector3f(1.0f, 0.84f, 0.4f), 0.9f), x, y, z, 0.0, 0.01, 0.0);
                }
            }
        }
    }
}
