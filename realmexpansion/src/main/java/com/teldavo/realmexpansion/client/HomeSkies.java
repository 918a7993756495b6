/*
 * Draws a dimmed star layer and the other universes from the SpaceSpheresPacket heard for the
 * current dimension, after the sky has been drawn, all faded by a factor that rises with the
 * camera's height. onRenderLevel checks the client settings, the packet's above() flag and the
 * fade from fadeAt. fadeAt prefers a LayeredSky's own curve and otherwise uses Rules.from and
 * Rules.fade. draw then puts each other universe on a shell SKY_DISTANCE out, in the direction it
 * lies from the eye at the top of the current universe's shell. Each is sized by its real distance
 * and skipped when it looks too small.
 */
package com.teldavo.realmexpansion.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.math.Axis;
import com.teldavo.realmexpansion.content.SkyLayers;
import com.teldavo.realmexpansion.content.Universe;
import com.teldavo.realmexpansion.content.UniverseGravity;
import com.teldavo.realmexpansion.content.UniverseNumbers;
import com.teldavo.realmexpansion.network.SpaceSpheresPacket;

import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/** Draws the other universes in the sky above the current one, faded in with height. */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class HomeSkies {
    private HomeSkies() {}

    /**
     * Holds only static limits and arithmetic helpers; none of them touches render state.
     */
    public static final class Rules {
        /** Highest height the overworld's sky starts fading in from. */
        public static final int OVERWORLD_FROM = 250;
        /** How far below the sky height other worlds start fading in. */
        public static final int PLANET_BELOW = 120;
        /** Smallest apparent size, in arc minutes, a universe is still drawn at. */
        public static final int LEAST_LOOK = 60;
        /** The drawing distance of a sky, whichever one it is. */
        public static final float SKY_DISTANCE = 100.0F;

        private Rules() {}

        /** The height a sky starts fading in at — capped for the overworld. */
        public static double from(String home, double sky) {
            // The overworld starts fading at 250, or at the sky height if that is lower (sky 320
            // gives 250). Any other home starts PLANET_BELOW under its sky, so sky 256 gives 136.
            if ("minecraft:overworld".equals(home)) {
                return Math.min((double) OVERWORLD_FROM, sky);
            }
            return sky - PLANET_BELOW;
        }

        /** How plain a sky shows at a height — none below its line, all of it at its top. */
        public static float fade(double y, double from, double sky) {
            // When the line is not below the sky (equal, or NaN input) there is no ramp to divide
            // over. The sky then shows as a step: fully at or above the sky height, not at all
            // below it.
            if (!(sky > from)) {
                return y >= sky ? 1.0F : 0.0F;
            }
            // A linear ramp clamped to 0..1. For example, from 250 with sky 320 at y 285 gives
            // 35/70 = 0.5.
            return (float) Math.max(0d, Math.min(1d, (y - from) / (sky - from)));
        }

        /** How wide a universe looks from here, in arc minutes across the sky. */
        public static double look(double distance, double radius) {
            // Inside or on the shell the universe fills the view, reported as 10800 arc minutes,
            // so it always passes LEAST_LOOK.
            if (distance <= radius) {
                return 360.0 * 30.0;
            }
            // The full angular diameter is twice asin(radius/distance), in degrees and then arc
            // minutes. Radius 1 at distance 100 gives about 68.8, which is shown; at distance 120
            // it gives about 57.3, which falls under LEAST_LOOK.
            return Math.toDegrees(Math.asin(radius / distance)) * 2.0 * 60.0;
        }

        /** True if a universe looks big enough to be drawn. */
        public static boolean shown(double distance, double radius) {
            return look(distance, radius) >= LEAST_LOOK;
        }

        /** How big a universe is drawn at a distance, so its size tells its distance. */
        public static double width(double distance, double radius) {
            // Same inside case as look: the full YOUR_WIDTH.
            if (distance <= radius) {
                return YOUR_WIDTH;
            }
            // Placed on the shell at SKY_DISTANCE 100, a width of 200·r/d spans about 2r/d of
            // view, matching the real angular size for small angles. For example, radius 1 at
            // distance 100 is drawn 2.0 wide.
            return YOUR_WIDTH * radius / distance;
        }

        /** The eye a universe is given — at the top of its own shell. */
        public static double[] eye(SpaceSpheresPacket.Sphere sphere) {
            // With no own sphere, distances are measured from the origin.
            if (sphere == null) {
                return new double[] {0d, 0d, 0d};
            }
            // The eye sits radius above the centre on y, so centre (0,64,0) with radius 1000 gives
            // (0,1064,0).
            return new double[] {sphere.x(), sphere.y() + sphere.radius(), sphere.z()};
        }
    }

    /** Drawn width of a universe the eye is inside; others are sized from it. */
    private static final double YOUR_WIDTH = 200.0;

    /** How plain the sky shows at this height, which sky it is. */
    static float shown(ClientLevel level, double eye) {
        // Applies the same gates as onRenderLevel except the camera checks, so a caller gets 0
        // whenever the sky is switched off here.
        if (level == null || UniverseGravity.standsDown() || !UniverseNumbers.homeSkies) {
            return 0f;
        }
        String here = Universe.idOf(level.m_46472_());
        SpaceSpheresPacket told = SpaceSpheresPacket.heard(here);
        // No packet for this dimension, or one whose above() is false, means no home sky here.
        if (told == null || !told.above()) {
            return 0f;
        }
        return fadeAt(level, here, told, eye);
    }

    /** The fade the sky shows at a height — the layered one's own, else the one here. */
    static float fadeAt(ClientLevel level, String home, SpaceSpheresPacket told, double eye) {
        // A layered sky at this level replaces the height ramp with its own stars curve.
        SkyLayers.Rules.Layers sky = LayeredSky.here(level);
        if (sky != null) {
            return SkyLayers.Rules.stars(sky, eye);
        }
        // The packet's sky height is both the top of the ramp and the base that Rules.from lowers.
        return Rules.fade(eye, Rules.from(home, told.sky()), told.sky());
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Runs only at AFTER_SKY, so the universes land over the sky already drawn; every other
        // stage returns at once.
        if (UniverseGravity.standsDown() || event.getStage() != RenderLevelStageEvent.Stage.AFTER_SKY
                || !UniverseNumbers.homeSkies) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null) {
            return;
        }
        Camera camera = event.getCamera();
        // Skips when SpaceSkyEffects.hidden reports the camera, or when the mc.f_91065_ check
        // holds.
        if (SpaceSkyEffects.hidden(camera) || mc.f_91065_.m_93090_().m_93715_()) {
            return;
        }
        String here = Universe.idOf(level.m_46472_());
        SpaceSpheresPacket told = SpaceSpheresPacket.heard(here);
        if (told == null || !told.above()) {
            return;
        }
        // The camera position's f_82480_ component is the height compared against the fade line.
        float fade = fadeAt(level, here, told, camera.m_90583_().f_82480_);
        // A fade of zero or less means nothing is visible, so no render state is changed.
        if (fade <= 0f) {
            return;
        }
        draw(event, told, fade);
    }

    private static void draw(RenderLevelStageEvent event, SpaceSpheresPacket told, float fade) {
        PoseStack pose = event.getPoseStack();
        Matrix4f projection = event.getProjectionMatrix();
        // Fog start and end are saved here and written back at the end, so later rendering sees
        // the same fog values as before this pass.
        float fog0 = RenderSystem.getShaderFogStart();
        float fog1 = RenderSystem.getShaderFogEnd();

        // Depth writes stay off for the whole pass, so the stars and spheres write no depth; they
        // are switched back on at the end.
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        // Colour blends as src·alpha + dst, so stars and spheres add light on top of the sky,
        // while destination alpha takes the source's.
        RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE,
                GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
        pose.m_85836_();
        pose.m_252781_(Axis.f_252436_.m_252977_(-90f));
        // Stars get half the fade in every channel, so fade 0.6 gives 0.3. Under the additive
        // blend, a lower colour means fainter stars.
        float dim = 0.5f * fade;
        RenderSystem.setShaderColor(dim, dim, dim, dim);
        FogRenderer.m_109017_();
        VertexBuffer stars = SpaceSkyEffects.stars();
        stars.m_85921_();
        stars.m_253207_(pose.m_85850_().m_252922_(), projection, GameRenderer.m_172808_());
        VertexBuffer.m_85931_();
        pose.m_85849_();
        // Back to the default blend for the spheres, with culling on so a globe's back faces are
        // not drawn.
        RenderSystem.defaultBlendFunc();
        RenderSystem.enableCull();

        SpaceSpheresPacket.Sphere own = null;
        // Finds the current universe by name; if several entries share told.own(), the last one
        // wins.
        for (SpaceSpheresPacket.Sphere s : told.spheres()) {
            if (s.name().equals(told.own())) {
                own = s;
            }
        }
        // Every direction and distance below is measured from the top of the own shell.
        double[] eye = Rules.eye(own);
        // Furthest first, so nearer universes draw over far ones.
        List<SpaceSpheresPacket.Sphere> ordered = SpacePlanets.Rules.farFirst(told.spheres(), eye[0], eye[1], eye[2]);
        for (SpaceSpheresPacket.Sphere sphere : ordered) {
            // Skips the own sphere by identity, and also any other entry with the same name, so no
            // copy of the home universe is drawn.
            if (sphere == own || sphere.name().equals(told.own())) {
                continue;
            }
            double dx = sphere.x() - eye[0];
            double dy = sphere.y() - eye[1];
            double dz = sphere.z() - eye[2];
            double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (!Rules.shown(distance, sphere.radius())) {
                continue;
            }
            float drawn = (float) Rules.width(distance, sphere.radius());
            // Offsets are scaled so every universe sits SKY_DISTANCE from the camera in its true
            // direction; a sphere 500 straight up lands at (0,100,0). Size then comes from drawn
            // alone.
            float scale = Rules.SKY_DISTANCE / (float) distance;
            // The rotation is composed from the sphere's yaw, then pitch, then roll.
            Quaternionf spin = new Quaternionf()
                    .mul(Axis.f_252392_.m_252977_(sphere.yaw()))
                    .mul(Axis.f_252529_.m_252977_(sphere.pitch()))
                    .mul(Axis.f_252393_.m_252977_(sphere.roll()));
            pose.m_85836_();
            pose.m_85837_(dx * scale, dy * scale, dz * scale);
            pose.m_252781_(spin);
            pose.m_85841_(drawn, drawn, drawn);
            Matrix4f matrix = pose.m_85850_().m_252922_();

            ResourceLocation body = SpacePlanets.picture(sphere.texture());
            // A sphere with no picture still gets its glow shell below.
            if (body != null) {
                RenderSystem.setShaderTexture(0, body);
                RenderSystem.setShaderColor(1f, 1f, 1f, fade);
                // The globe is drawn in full colour with the fade as its alpha.
                VertexBuffer model = SpacePlanets.globe(20, spin);
                model.m_253207_(matrix, projection, GameRenderer.m_172820_());
            }
            int shine = SpacePlanets.Rules.glow(sphere.glow());
            // glow packs alpha in the top byte, then red, green and blue; a zero alpha byte draws
            // no shell. For example, 0x80FF4000 gives red 1.0, green about 0.25, blue 0 and alpha
            // about 0.5 times the fade.
            if (shine >>> 24 > 0) {
                RenderSystem.setShaderColor(((shine >> 16) & 0xFF) / 255f, ((shine >> 8) & 0xFF) / 255f,
                        (shine & 0xFF) / 255f, ((shine >>> 24) / 255f) * fade);
                VertexBuffer aura = SpacePlanets.shells();
                aura.m_85921_();
                aura.m_253207_(matrix, projection, GameRenderer.m_172811_());
            }
            pose.m_85849_();
        }
        VertexBuffer.m_85931_();

        // Restores the saved fog, then resets colour to opaque white, blending and the depth mask,
        // so later passes start from defaults.
        RenderSystem.setShaderFogStart(fog0);
        RenderSystem.setShaderFogEnd(fog1);
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        RenderSystem.disableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.depthMask(true);
    }
}
