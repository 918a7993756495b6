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

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TagsUpdatedEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Client-side sky overlays for the realm's planes. A plane's sky is picked by
 * its biome tag, and where several planes meet around the camera their skies
 * are blended by the share each holds.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class PlaneSkies {
    private PlaneSkies() {
    }

    /**
     * The plane skies and the plain math behind blending and drawing them.
     */
    public static final class Rules {
        public static final int BLEND = 60;

        /** Distance in blocks between sample rings. */
        public static final int RING_STEP = 10;
        /** Sample points on each ring. */
        public static final int DIRECTIONS = 10;
        public static final int EASE = 20;

        /** Lowest light, in percent, the overlays keep at night. */
        public static final int NIGHT_LIGHT = 30;

        /** Elevation in degrees the wash dome starts at, below the horizon. */
        public static final int WASH_FOOT = -20;

        /** Elevation step in degrees between wash bands. */
        public static final int WASH_STEP = 10;

        /** Segments around the horizon in each band. */
        public static final int WASH_ROUND = 40;
        public static final int GLOW_STRENGTH = 40;
        public static final int GLOW_HEIGHT = 20;
        public static final int DAY_STARS = 50;
        public static final int SECOND_MOON = 40;
        public static final int SECOND_MOON_SIZE = 60;

        public static final String CLOUDS = "clouds";
        public static final String END = "end";
        public static final String AURORA = "aurora";
        public static final String MOONS = "moons";
        public static final String STARS = "stars";
        public static final String HALO = "halo";
        public static final String GLOW = "glow";

        private Rules() {
        }

        /**
         * A plane's sky: its wash color and the wash alpha at the horizon and the
         * zenith, how visible the spirit moon stays, its space-separated features,
         * its veil color, and its air, weather and music.
         */
        public static final class Sky {
            public final String name;
            public final int wash;
            public final int horizon;
            public final int top;
            public final int spiritMoon;
            public final String features;
            public final int veil;
            public final String air;
            public final String weather;
            public final String song;

            Sky(String name, int wash, int horizon, int top, int spiritMoon, String features, int veil,
                String air, String weather, String song) {
                this.name = name;
                this.wash = wash;
                this.horizon = horizon;
                this.top = top;
                this.spiritMoon = spiritMoon;
                this.features = features;
                this.veil = veil;
                this.air = air;
                this.weather = weather;
                this.song = song;
            }

            public boolean has(String feature) {
                for (String word : features.split(" ")) {
                    if (word.equals(feature)) {
                        return true;
                    }
                }
                return false;
            }

            /**
             * Whether anything is laid over the sky at all.
             */
            public boolean drawn() {
                return horizon > 0 || top > 0 || has(END) || has(AURORA) || has(MOONS) || has(STARS) || has(HALO) || has(GLOW);
            }
        }

        static Sky sky(String name, int wash, int horizon, int top, int spiritMoon, String features, int veil,
                       String air, String weather, String song) {
            return new Sky(name, wash, horizon, top, spiritMoon, features, veil, air, weather, song);
        }

        public static final Sky[] SKIES = {
                sky("verdant", 0x000000, 0, 0, 100, CLOUDS, 0x60E0A0, "pollen", "rain", "teldavo_realm_expansion:music.sky_realm"),
                sky("infernal", 0x8A2410, 80, 40, 40, "", 0xFF6030, "ash", "ash", "minecraft:music.nether.nether_wastes"),
                sky("ender", 0x000000, 0, 0, 0, END, 0xB070FF, "void", "stars", "minecraft:music.end"),
                sky("frost", 0x9FD8F0, 30, 10, 100, CLOUDS + " " + AURORA, 0x90E0FF, "snow", "snow", "teldavo_realm_expansion:music.frostvein"),
                sky("ember", 0xB83820, 60, 30, 60, CLOUDS, 0xFF9030, "embers", "cinders", "teldavo_realm_expansion:music.ember"),
                sky("jade", 0xA0D8B0, 50, 30, 100, CLOUDS + " " + GLOW, 0x40D080, "glints", "rain", "teldavo_realm_expansion:music.jade_giant"),
                sky("peak", 0xE0ECF8, 20, 0, 100, CLOUDS, 0xE0F0FF, "mist", "snow", "teldavo_realm_expansion:music.nine_peaks"),
                sky("lunar", 0x1A1E40, 50, 40, 60, MOONS, 0xD0D8FF, "motes", "stars", "teldavo_realm_expansion:music.spirit_moon"),
                sky("star", 0x0A1030, 60, 60, 40, STARS, 0xFFF0C0, "sparks", "stars", "teldavo_realm_expansion:music.deep_space"),
                sky("immortal", 0xF0C050, 50, 30, 100, CLOUDS + " " + HALO, 0xFFD060, "gold", "gold", "teldavo_realm_expansion:music.immortal_realm"),
                sky("dune", 0xD8B070, 60, 20, 80, "", 0xE0C080, "sand", "sand", "teldavo_realm_expansion:music.ember"),
                sky("abyssal", 0x081830, 70, 50, 30, "", 0x3050A0, "void", "rain", "teldavo_realm_expansion:music.deep_space"),
                sky("thunder", 0x1C2028, 80, 70, 20, CLOUDS, 0x80A0FF, "sparks", "thunder", "teldavo_realm_expansion:music.nine_peaks"),
        };

        /**
         * A sky's place in {@link #SKIES}, or -1.
         */
        public static int plane(String name) {
            for (int i = 0; i < SKIES.length; i++) {
                if (SKIES[i].name.equals(name)) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * The sample offsets around the camera: the centre, then 3 rings of
         * {@code DIRECTIONS} points each, as x and z offsets in blocks.
         */
        public static double[][] samples() {
            int ring = 3;
            double[][] out = new double[1 + ring * DIRECTIONS][];
            out[0] = new double[]{0, 0};
            int count = 1;
            for (int k = 1; k <= ring; k++) {
                // Even rings are turned half a step, so their points fall between
                // those of the odd rings.
                double turn = (k % 2 == 0) ? 0.5 : 0.0;
                for (int j = 0; j < DIRECTIONS; j++) {
                    double a = 2 * Math.PI * (j + turn) / DIRECTIONS;
                    double r = k * RING_STEP;
                    out[count++] = new double[]{r * Math.cos(a), r * Math.sin(a)};
                }
            }
            return out;
        }

        /**
         * The fraction of read samples standing in each plane. Samples outside
         * every plane are left out; null when none was read.
         */
        public static float[] shares(int[] read, int planes) {
            float[] out = new float[planes];
            int known = 0;
            for (int i : read) {
                if (i < 0 || i >= planes) {
                    continue;
                }
                out[i]++;
                known++;
            }
            if (known == 0) {
                return null;
            }
            for (int i = 0; i < planes; i++) {
                out[i] /= known;
            }
            return out;
        }

        /**
         * Moves the shown blend a fifth of the way toward the target, snapping
         * onto it once close so it settles.
         */
        public static float[] ease(float[] show, float[] aim) {
            if (aim == null) {
                return show;
            }
            if (show == null || show.length != aim.length) {
                return aim.clone();
            }
            float[] out = new float[aim.length];
            for (int i = 0; i < aim.length; i++) {
                float v = show[i] + (aim[i] - show[i]) * 0.2f;
                out[i] = Math.abs(v - aim[i]) < 1e-3f ? aim[i] : v;
            }
            return out;
        }

        /**
         * The plane with the largest share, or -1 when there is none.
         */
        public static int dominant(float[] blend) {
            if (blend == null) {
                return -1;
            }
            int best = -1;
            for (int i = 0; i < blend.length; i++) {
                if (blend[i] > 0 && (best < 0 || blend[i] > blend[best])) {
                    best = i;
                }
            }
            return best;
        }

        /**
         * A full share of one plane, numbered from 1, for previewing its sky;
         * null when the number names no plane.
         */
        public static float[] preview(int aspect, int planes) {
            if (aspect < 1 || aspect > planes) {
                return null;
            }
            float[] out = new float[planes];
            out[aspect - 1] = 1f;
            return out;
        }

        /**
         * Whether plane skies are shown: only in the realm, and not where another
         * mod draws the sky itself.
         */
        public static boolean shown(boolean inOwnRegion, boolean lookingLikeAnotherSky) {
            return inOwnRegion && !lookingLikeAnotherSky;
        }

        /**
         * Whether the blend draws nothing over the vanilla sky.
         */
        public static boolean plain(float[] blend) {
            if (blend == null) {
                return true;
            }
            for (int i = 0; i < blend.length && i < SKIES.length; i++) {
                if (blend[i] > 0.001f && SKIES[i].drawn()) {
                    return false;
                }
            }
            return true;
        }

        /**
         * How visible the spirit moon should be under this blend.
         */
        public static float spiritMoon(float[] blend) {
            if (blend == null) {
                return 1f;
            }
            float out = 0f;
            for (int i = 0; i < blend.length && i < SKIES.length; i++) {
                out += blend[i] * SKIES[i].spiritMoon / 100f;
            }
            return Math.max(0f, Math.min(1f, out));
        }

        /**
         * Whether clouds are kept: planes with clouds make up at least half of the
         * blend.
         */
        public static boolean clouds(float[] blend) {
            if (blend == null) {
                return true;
            }
            float v = 0f;
            for (int i = 0; i < blend.length && i < SKIES.length; i++) {
                if (SKIES[i].has(CLOUDS)) {
                    v += blend[i];
                }
            }
            return v >= 0.5f;
        }

        /**
         * The wash alpha at an elevation, running from the horizon value up to the
         * zenith value.
         */
        public static float washAlpha(Sky plane, double altitude) {
            double t = Math.max(0, Math.min(1, altitude / 90.0));
            return (float) ((plane.horizon + (plane.top - plane.horizon) * t) / 100.0);
        }

        /**
         * The glow alpha at an elevation: full strength up to the horizon, fading
         * to nothing at {@code GLOW_HEIGHT}.
         */
        public static float glowAlpha(double altitude) {
            if (altitude >= GLOW_HEIGHT) {
                return 0f;
            }
            double t = Math.max(0, altitude) / GLOW_HEIGHT;
            return (float) (GLOW_STRENGTH / 100.0 * (1 - t));
        }

        /**
         * The brightness for a daylight value, never below {@code NIGHT_LIGHT}
         * percent.
         */
        public static float light(float daylight) {
            float f = daylight;
            return NIGHT_LIGHT / 100f + (1f - NIGHT_LIGHT / 100f) * Math.max(0, Math.min(1, f));
        }

        public static String nameKey(String plane) {
            return "plane." + "teldavo_realm_expansion" + "." + plane;
        }
    }

    /** One biome tag per plane, in {@link Rules#SKIES} order. */
    private static final List<TagKey<Biome>> TAGS = new ArrayList<>();

    static {
        for (Rules.Sky p : Rules.SKIES) {
            TAGS.add(TagKey.m_203882_(Registries.f_256952_,
                    new ResourceLocation("teldavo_realm_expansion", p.name + "_plane")));
        }
    }

    /** The offsets read around the camera each tick. */
    private static final double[][] SAMPLES = Rules.samples();

    /**
     * Each biome's plane, or -1, kept until the tags reload.
     */
    private static final Map<Biome, Integer> PLANE_OF = new IdentityHashMap<>();

    // ---- client-side sky ----------------------------------------------------

    private static float[] sky;
    private static float[] ground;
    private static String world;
    private static boolean drawingTheGame;

    static final ResourceLocation END_SKY = new ResourceLocation("textures/environment/end_sky.png");
    static final ResourceLocation MOON = new ResourceLocation("textures/environment/moon_phases.png");

    /** The blend shown this frame, or null for none. */
    static float[] sky() {
        return sky;
    }

    static float[] ground() {
        return ground;
    }

    /**
     * Reloaded tags can move biomes between planes, so the cache is dropped.
     */
    @SubscribeEvent
    public static void onTags(TagsUpdatedEvent event) {
        PLANE_OF.clear();
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        // Out of a level, forget what was held.
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            forget();
            return;
        }
        // Everything holds while the game is paused.
        if (mc.m_91104_()) {
            return;
        }

        String where = Universe.idOf(mc.f_91073_.m_46472_());
        if (!where.equals(world)) {
            forget();
            world = where;
        }

        // Only in the realm, and not where another mod draws its own sky.
        if (!Rules.shown("teldavo_realm_expansion:sky_realm".equals(where), theirSkyHere(mc.f_91073_))) {
            sky = null;
            ground = null;
            return;
        }

        Vec3 eye = mc.f_91063_.m_109153_().m_90583_();
        float[] aim = read(mc.f_91073_, eye);
        // The ground blend is always read; a preview only changes what is shown.
        ground = Rules.ease(ground, aim);

        float[] pick = Rules.preview(UniverseNumbers.planeSkyPreview, Rules.SKIES.length);
        float[] shown = pick != null ? pick : ground;
        // A preview eases in like any other change.
        sky = Rules.ease(sky, shown);
    }

    private static void forget() {
        sky = null;
        ground = null;
        world = null;
        PLANE_OF.clear();
    }

    /**
     * The plane shares over all samples around the eye, at the eye's height.
     */
    private static float[] read(ClientLevel level, Vec3 eye) {
        int[] planes = new int[SAMPLES.length];
        for (int i = 0; i < SAMPLES.length; i++) {
            planes[i] = planeAt(level, eye.f_82479_ + SAMPLES[i][0], eye.f_82480_, eye.f_82481_ + SAMPLES[i][1]);
        }
        return Rules.shares(planes, Rules.SKIES.length);
    }

    static int planeAt(ClientLevel level, double x, double y, double z) {
        return planeOf(level.m_204166_(BlockPos.m_274561_(x, y, z)));
    }

    /**
     * The plane of a biome by its tags, or -1 when it carries none.
     */
    static int planeOf(Holder<Biome> biome) {
        Biome b = biome.m_203334_();
        Integer known = PLANE_OF.get(b);
        if (known != null) {
            return known;
        }
        int found = -1;
        for (int i = 0; i < TAGS.size(); i++) {
            if (biome.m_203656_(TAGS.get(i))) {
                found = i;
                break;
            }
        }
        PLANE_OF.put(b, found);
        return found;
    }

    /**
     * Whether the space mod is loaded and this dimension is one whose sky it
     * draws.
     */
    static boolean theirSkyHere(ClientLevel level) {
        if (!UniverseGravity.spaceModLoaded()) {
            return false;
        }
        return Universe.namedByFile(Universe.idOf(level.m_46472_()));
    }

    // ---- consumers ------------------------------------------------------------

    /**
     * How lit the spirit moon should be, or 1 for no change.
     */
    public static float spiritMoonShown() {
        return Rules.spiritMoon(sky);
    }

    /**
     * Whether the current blend hides the clouds.
     */
    public static boolean cloudsHidden() {
        float[] s = sky;
        return s != null && !Rules.clouds(s);
    }

    /**
     * Draws the vanilla sky with the plane overlays over it. False when there is
     * nothing to add, so the caller draws as usual.
     */
    public static boolean renderSky(ClientLevel level, float partialTick, PoseStack poseStack, Camera camera, Matrix4f projectionMatrix, boolean isFoggy, Runnable setupFog) {
        // Read once, so the whole frame uses one blend.
        float[] blend = sky;
        if (drawingTheGame || Rules.plain(blend)) {
            return false;
        }

        // The vanilla sky is drawn first; the flag keeps this hook from acting
        // again while it draws.
        drawingTheGame = true;
        try {
            Minecraft.m_91087_().f_91060_.m_202423_(poseStack, projectionMatrix, partialTick, camera, isFoggy, setupFog);
        } finally {
            drawingTheGame = false;
        }
        if (isFoggy || SpaceSkyEffects.hidden(camera)) {
            return true;
        }

        over(level, partialTick, poseStack, projectionMatrix, blend);
        setupFog.run();
        return true;
    }

    /**
     * Draws every plane's overlays for the blend, with depth writes and culling
     * off: end boxes first, then washes, then the features on top.
     */
    private static void over(ClientLevel level, float partialTick, PoseStack poseStack, Matrix4f projectionMatrix, float[] blend) {
        float dayTime = level.m_46942_(partialTick);
        float rain = level.m_46722_(partialTick);

        float light = Rules.light(SkySights.Rules.daylight(dayTime));

        FogRenderer.m_109017_();
        RenderSystem.depthMask(false);
        // The domes are seen from inside.
        RenderSystem.disableCull();
        RenderSystem.enableBlend();

        for (int i = 0; i < blend.length; i++) {
            if (blend[i] > 0.001f && Rules.SKIES[i].has(Rules.END)) {
                endBox(poseStack, blend[i]);
            }
        }
        for (int i = 0; i < blend.length; i++) {
            Rules.Sky plane = Rules.SKIES[i];
            if (blend[i] > 0.001f && (plane.horizon > 0 || plane.top > 0)) {
                wash(poseStack, plane, blend[i], light);
            }
        }
        for (int i = 0; i < blend.length; i++) {
            if (blend[i] <= 0.001f) {
                continue;
            }
            Rules.Sky plane = Rules.SKIES[i];

            if (plane.has(Rules.AURORA)) {
                aurora(level, poseStack, partialTick, blend[i]);
            }
            if (plane.has(Rules.MOONS)) {
                secondMoon(level, poseStack, dayTime, blend[i] * (1f - rain));
            }
            if (plane.has(Rules.STARS)) {
                dayStars(level, poseStack, projectionMatrix, partialTick, dayTime, blend[i], rain);
            }
            if (plane.has(Rules.HALO)) {
                halo(poseStack, dayTime, blend[i] * 0.55f * (1f - rain));
            }
            if (plane.has(Rules.GLOW)) {
                glow(poseStack, plane, blend[i], light);
            }
        }

        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
    }

    /**
     * The End's sky box, a cube of the end sky texture seen from inside, faded by
     * the plane's share.
     */
    private static void endBox(PoseStack poseStack, float blend) {
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::m_172820_);
        RenderSystem.setShaderTexture(0, END_SKY);
        int a = Math.round(255f * Math.max(0f, Math.min(1f, blend)));
        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder buffer = tesselator.m_85915_();
        for (int face = 0; face < 6; face++) {
            poseStack.m_85836_();
            if (face == 1) poseStack.m_252781_(Axis.f_252529_.m_252977_(90));
            if (face == 2) poseStack.m_252781_(Axis.f_252529_.m_252977_(-90));
            if (face == 3) poseStack.m_252781_(Axis.f_252529_.m_252977_(180));
            if (face == 4) poseStack.m_252781_(Axis.f_252403_.m_252977_(90));
            if (face == 5) poseStack.m_252781_(Axis.f_252403_.m_252977_(-90));
            Matrix4f im = poseStack.m_85850_().m_252922_();
            buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
            buffer.m_252986_(im, -100.0F, -100.0F, -100.0F).m_7421_(0.0F, 0.0F).m_6122_(40, 40, 40, a).m_5752_();
            buffer.m_252986_(im, -100.0F, -100.0F, 100.0F).m_7421_(0.0F, 16.0F).m_6122_(40, 40, 40, a).m_5752_();
            buffer.m_252986_(im, 100.0F, -100.0F, 100.0F).m_7421_(16.0F, 16.0F).m_6122_(40, 40, 40, a).m_5752_();
            buffer.m_252986_(im, 100.0F, -100.0F, -100.0F).m_7421_(16.0F, 0.0F).m_6122_(40, 40, 40, a).m_5752_();
            tesselator.m_85914_();
            poseStack.m_85849_();
        }
    }

    /**
     * A tinted dome from below the horizon up to the zenith, its alpha set by the
     * plane's horizon and top values.
     */
    private static void wash(PoseStack poseStack, Rules.Sky plane, float blend, float light) {
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::m_172811_);

        // Darkened with the time of day.
        float r = ((plane.wash >> 16) & 0xff) / 255f * light;
        float g = ((plane.wash >> 8) & 0xff) / 255f * light;
        float b = (plane.wash & 0xff) / 255f * light;

        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder buffer = tesselator.m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        for (int below = Rules.WASH_FOOT; below < 90; below += Rules.WASH_STEP) {
            int above = Math.min(90, below + Rules.WASH_STEP);
            float a1 = Rules.washAlpha(plane, below) * blend;
            float a2 = Rules.washAlpha(plane, above) * blend;
            for (int k = 0; k < Rules.WASH_ROUND; k++) {
                double a = 360.0 * k / Rules.WASH_ROUND;
                double b2 = 360.0 * (k + 1) / Rules.WASH_ROUND;
                dome(buffer, matrix, a, below, r, g, b, a1);
                dome(buffer, matrix, b2, below, r, g, b, a1);
                dome(buffer, matrix, b2, above, r, g, b, a2);
                dome(buffer, matrix, a, above, r, g, b, a2);
            }
        }
        tesselator.m_85914_();
    }

    /**
     * An additive band of the veil color low around the horizon, fading as it
     * climbs.
     */
    private static void glow(PoseStack poseStack, Rules.Sky plane, float blend, float light) {
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        RenderSystem.setShader(GameRenderer::m_172811_);

        // Darkened with the time of day.
        float r = ((plane.veil >> 16) & 0xff) / 255f * light;
        float g = ((plane.veil >> 8) & 0xff) / 255f * light;
        float b = (plane.veil & 0xff) / 255f * light;

        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder buffer = tesselator.m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        for (int below = -Rules.GLOW_HEIGHT; below < Rules.GLOW_HEIGHT; below += Rules.WASH_STEP) {
            int above = Math.min(Rules.GLOW_HEIGHT, below + Rules.WASH_STEP);
            float a1 = Rules.glowAlpha(below) * blend;
            float a2 = Rules.glowAlpha(above) * blend;
            for (int k = 0; k < Rules.WASH_ROUND; k++) {
                double a = 360.0 * k / Rules.WASH_ROUND;
                double b2 = 360.0 * (k + 1) / Rules.WASH_ROUND;
                dome(buffer, matrix, a, below, r, g, b, a1);
                dome(buffer, matrix, b2, below, r, g, b, a1);
                dome(buffer, matrix, b2, above, r, g, b, a2);
                dome(buffer, matrix, a, above, r, g, b, a2);
            }
        }
        tesselator.m_85914_();
        RenderSystem.defaultBlendFunc();
    }

    private static void dome(BufferBuilder buffer, Matrix4f matrix, double azimuth, double elevation, float r, float g, float b, float a) {
        double[] p = SkySights.Rules.skyward(azimuth, elevation);
        buffer.m_252986_(matrix, (float) (p[0] * 90), (float) (p[1] * 90), (float) (p[2] * 90))
                .m_85950_(r, g, b, Math.max(0f, Math.min(1f, a))).m_5752_();
    }

    /**
     * Aurora curtains, faded by the plane's share and by the aurora's own
     * time-of-day and rain alpha.
     */
    private static void aurora(ClientLevel level, PoseStack poseStack, float partialTick, float blend) {
        float strength = blend * SkySights.Rules.auroraAlpha(level.m_46942_(partialTick), level.m_46722_(partialTick));
        if (strength <= 0f) {
            return;
        }
        double t = (level.m_46467_() + partialTick) / 20.0;
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        RenderSystem.setShader(GameRenderer::m_172820_);
        RenderSystem.setShaderTexture(0, SkySights.AURORA);

        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder buffer = tesselator.m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
        for (int c = 0; c < SkySights.Rules.CURTAINS.length; c++) {
            double height = SkySights.Rules.CURTAINS[c][3];
            for (int k = 0; k < 40; k++) {
                double u0 = k / 40.0;
                double u1 = (k + 1) / 40.0;
                double[] h0 = SkySights.Rules.hem(c, u0, t);
                double[] h1 = SkySights.Rules.hem(c, u1, t);
                float w0 = strength * SkySights.Rules.smooth(0.0, 0.18, Math.min(u0, 1 - u0));
                float w1 = strength * SkySights.Rules.smooth(0.0, 0.18, Math.min(u1, 1 - u1));
                // The texture scrolls slowly along each curtain over time.
                float s0 = (float) (u0 * 2.0 + c * 0.37 + t * 0.004);
                float s1 = (float) (u1 * 2.0 + c * 0.37 + t * 0.004);
                curtain(buffer, matrix, SkySights.Rules.skyward(h0[0], h0[1] + height), s0, 0f, w0);
                curtain(buffer, matrix, SkySights.Rules.skyward(h0[0], h0[1]), s0, 1f, w0);
                curtain(buffer, matrix, SkySights.Rules.skyward(h1[0], h1[1]), s1, 1f, w1);
                curtain(buffer, matrix, SkySights.Rules.skyward(h1[0], h1[1] + height), s1, 0f, w1);
            }
        }
        tesselator.m_85914_();
    }

    private static void curtain(BufferBuilder buffer, Matrix4f matrix, double[] p, float s, float v, float alpha) {
        buffer.m_252986_(matrix, (float) (p[0] * 100.0), (float) (p[1] * 100.0), (float) (p[2] * 100.0))
                .m_7421_(s, v).m_85950_(1f, 1f, 1f, Math.max(0f, Math.min(1f, alpha))).m_5752_();
    }

    /**
     * A second moon, tilted off the vanilla moon's track.
     */
    private static void secondMoon(ClientLevel level, PoseStack poseStack, float dayTime, float alpha) {
        if (alpha <= 0f) {
            return;
        }
        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-90));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(dayTime * 360f));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(Rules.SECOND_MOON));

        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        float s = Rules.SECOND_MOON_SIZE / 5f;
        int phase = (level.m_46941_() + 4) % 8;
        float u0 = (phase % 4) / 4f;
        float v0 = ((phase / 4) % 2) / 2f;
        float u1 = (phase % 4 + 1) / 4f;
        float v1 = ((phase / 4) % 2 + 1) / 2f;

        // Added rather than blended.
        RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE, GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
        RenderSystem.setShader(GameRenderer::m_172817_);
        RenderSystem.setShaderColor(1f, 1f, 1f, Math.min(1f, alpha));
        RenderSystem.setShaderTexture(0, MOON);

        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder buffer = tesselator.m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
        buffer.m_252986_(matrix, -s, -100f, s).m_7421_(u1, v1).m_5752_();
        buffer.m_252986_(matrix, s, -100f, s).m_7421_(u0, v1).m_5752_();
        buffer.m_252986_(matrix, s, -100f, -s).m_7421_(u0, v0).m_5752_();
        buffer.m_252986_(matrix, -s, -100f, -s).m_7421_(u1, v0).m_5752_();
        tesselator.m_85914_();
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        poseStack.m_85849_();
    }

    /**
     * The starry plane's stars in daylight, dim so the sun still owns the sky.
     */
    private static void dayStars(ClientLevel level, PoseStack poseStack, Matrix4f projectionMatrix, float partialTick, float dayTime, float blend, float rain) {
        // Only what the vanilla stars do not already show is added.
        float already = level.m_104811_(partialTick) * (1f - rain);
        float need = blend * Rules.DAY_STARS / 100f * (1f - rain);
        if (need - already <= 0f) {
            return;
        }
        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-90));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(dayTime * 360f));

        RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE, GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
        float v = need - already;
        RenderSystem.setShaderColor(v, v, v, v);

        VertexBuffer stars = SpaceSkyEffects.stars();
        stars.m_85921_();
        stars.m_253207_(poseStack.m_85850_().m_252922_(), projectionMatrix, GameRenderer.m_172808_());
        VertexBuffer.m_85931_();

        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        poseStack.m_85849_();
    }

    /**
     * A halo quad overhead, turned with the day.
     */
    private static void halo(PoseStack poseStack, float dayTime, float alpha) {
        if (alpha <= 0f) {
            return;
        }
        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-90));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(dayTime * 360f));

        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        RenderSystem.setShader(GameRenderer::m_172820_);
        RenderSystem.setShaderTexture(0, SkySights.HALO);

        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        float s = 58f;
        float breath = Math.min(1f, alpha);
        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder buffer = tesselator.m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
        buffer.m_252986_(matrix, -s, 100f, -s).m_7421_(0f, 0f).m_85950_(1f, 1f, 1f, breath).m_5752_();
        buffer.m_252986_(matrix, s, 100f, -s).m_7421_(1f, 0f).m_85950_(1f, 1f, 1f, breath).m_5752_();
        buffer.m_252986_(matrix, s, 100f, s).m_7421_(1f, 1f).m_85950_(1f, 1f, 1f, breath).m_5752_();
        buffer.m_252986_(matrix, -s, 100f, s).m_7421_(0f, 1f).m_85950_(1f, 1f, 1f, breath).m_5752_();
        tesselator.m_85914_();
        poseStack.m_85849_();
    }
}
