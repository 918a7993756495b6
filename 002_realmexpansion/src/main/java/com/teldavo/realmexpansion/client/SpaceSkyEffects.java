/*
 * Draws a black, starry sky with an optional textured nebula sphere for the levels that
 * Rules.space picks. Registration adds one instance under ID unless UniverseGravity reports
 * another space mod. The game then calls renderSky and the colour hooks each frame. renderSky
 * checks the level and runs the fog setup, then either stops early when the sky cannot be seen or
 * clears to black and draws the nebula and stars with additive blending. Both meshes are built on
 * first use into static vertex buffers and reused, so their shape depends only on the constants in
 * Rules.
 */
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

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * The space sky: a black nebula ball and stars, with no sunrise colours and no clouds.
 * Registered only when no other space mod is loaded.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class SpaceSkyEffects extends DimensionSpecialEffects {

    /**
     * Registration key for these effects; onRegister only adds it when no other space mod is
     * loaded.
     */
    public static final ResourceLocation ID = new ResourceLocation("cosmos", "solar_system");

    /** The GL colour buffer bit. */
    private static final int COLOUR_BUFFER = 16384;

    /**
     * The pure rules of this sky, kept free of the level.
     */
    public static final class Rules {

        /**
         * Applied to all four shader colour channels while the stars draw; renderSky resets them
         * to 1 afterwards.
         */
        public static final float STAR_BRIGHTNESS = 0.5F;
        public static final float NEBULA_TILT = 60.0F;
        public static final float NEBULA_LIGHT = 1.0F;
        /**
         * Longitude steps and latitude steps of the nebula grid: 48 by 24 gives 1152 quads, or
         * 4608 vertices.
         */
        public static final int NEBULA_ROUND = 48;
        public static final int NEBULA_POLES = 24;
        public static final double NEBULA_DISTANCE = 100.0;
        public static final long STAR_SEED = 10842L;
        /**
         * Number of random candidates, not of stars drawn, since drawStars drops points outside
         * its shell.
         */
        public static final int STARS = 1500;

        private Rules() {}

        /** A corner of the nebula ball: position, then texture u and v. */
        public static double[] nebulaCorner(int round, int pole) {
            // Grid indices map to texture coordinates in [0, 1]; round 48 lands on the same
            // position as round 0 but with u = 1, so the texture seam closes. Example: round 12,
            // pole 12 gives u 0.25, v 0.5, longitude -pi/2, latitude 0 and the corner (0, 0, -100,
            // 0.25, 0.5).
            double u = (double) round / NEBULA_ROUND;
            double v = (double) pole / NEBULA_POLES;
            double longitude = u * 2.0 * Math.PI - Math.PI;
            // Pole 0 is latitude pi/2, where the ring radius is 0, so every corner in the top row
            // meets at (0, 100, 0).
            double latitude = Math.PI / 2.0 - v * Math.PI;
            double ring = Math.cos(latitude);
            return new double[] {
                ring * Math.cos(longitude) * NEBULA_DISTANCE,
                Math.sin(latitude) * NEBULA_DISTANCE,
                ring * Math.sin(longitude) * NEBULA_DISTANCE,
                u,
                v,
            };
        }

        /** The four grid corners of one nebula quad. */
        public static int[][] nebulaPiece(int round, int pole) {
            // Corners go round the cell in order, and round + 1 and pole + 1 reach at most 48 and
            // 24, the ends nebulaCorner expects.
            return new int[][] { { round, pole }, { round, pole + 1 }, { round + 1, pole + 1 }, { round + 1, pole } };
        }

        /**
         * Whether a world shows this sky: what the server said about that world if it spoke of it,
         * otherwise only the home system.
         */
        public static boolean space(SpaceSpheresPacket told, String world) {
            // A missing world id never shows this sky, whatever the server sent.
            if (world == null) {
                return false;
            }
            // A server answer counts only for the world it named, so a packet about another world
            // falls through to the default.
            if (told != null && world.equals(told.world())) {
                return told.space();
            }
            return "teldavo_realm_expansion:xiao_system".equals(world);
        }
    }

    SpaceSkyEffects() {
        // The last argument pair leaves bright lightmap and constant ambient light off.
        super(Float.NaN, true, DimensionSpecialEffects.SkyType.NORMAL, false, false);
    }

    @SubscribeEvent
    public static void onRegister(RegisterDimensionSpecialEffectsEvent event) {
        // Returning without registering leaves ID free for the other mod's effects.
        if (UniverseGravity.spaceModLoaded()) {
            return;
        }
        event.register(ID, new SpaceSkyEffects());
    }

    /** Whether the level is one this sky draws for. */
    static boolean space(Level level) {
        // SpaceSpheresPacket.heard() may give null, and Rules.space then uses the home-system
        // default.
        if (level == null) {
            return false;
        }
        return Rules.space(SpaceSpheresPacket.heard(), Universe.idOf(level.m_46472_()));
    }

    @Override
    public Vec3 m_5927_(Vec3 fog, float sunHeight) {
        // Darkens the fog toward a blue tint as the sun drops. At sunHeight 1 every factor is 1;
        // at 0 they are 0.06, 0.06 and 0.09; at 0.5 they are 0.53, 0.53 and 0.545.
        return fog.m_82542_(sunHeight * 0.94F + 0.06F, sunHeight * 0.94F + 0.06F, sunHeight * 0.91F + 0.09F);
    }

    @Override
    public boolean m_5781_(int x, int z) {
        // No column is ever thick fog, so renderSky gets isFoggy false unless the game sets it for
        // other reasons.
        return false;
    }

    @Override
    public float[] m_7518_(float timeOfDay, float partialTicks) {
        // A null result means no sunrise or sunset band; other levels keep the parent's colours.
        return space(Minecraft.m_91087_().f_91073_) ? null : super.m_7518_(timeOfDay, partialTicks);
    }

    @Override
    public boolean renderClouds(ClientLevel level, int ticks, float partialTicks, PoseStack poseStack, double camX, double camY, double camZ, Matrix4f projectionMatrix) {
        // Returning true tells Forge the clouds are handled, so the vanilla cloud pass is skipped
        // in every level using these effects.
        return true;
    }

    @Override
    public boolean renderSky(ClientLevel level, int ticks, float partialTicks, PoseStack poseStack, Camera camera, Matrix4f projMat, boolean isFoggy, Runnable setupFog) {
        // False hands the frame back to the vanilla sky renderer for levels that are not space.
        if (!space(level)) {
            return false;
        }
        setupFog.run();
        // Returning true here draws nothing yet still stops the vanilla sky, leaving only the fog
        // setup. Both early exits come before the pose push, so the stack stays balanced.
        if (isFoggy || hidden(camera)) {
            return true;
        }
        // Clears colour to transparent black so the additive layers below add onto nothing.
        RenderSystem.clearColor(0.0F, 0.0F, 0.0F, 0.0F);
        RenderSystem.clear(COLOUR_BUFFER, Minecraft.f_91002_);
        // The sky writes no depth, so world geometry drawn later is never hidden by it.
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        // Additive colour (source times alpha plus what is there) lets stars brighten the nebula;
        // the alpha channel just takes the source alpha.
        RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE, GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
        poseStack.m_85836_();
        // One rotation shared by the nebula and stars; the nebula adds its own tilt inside a
        // nested push.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-90.0F));
        if (UniverseNumbers.skySights) {
            nebula(poseStack, projMat);
        }
        RenderSystem.setShaderColor(Rules.STAR_BRIGHTNESS, Rules.STAR_BRIGHTNESS, Rules.STAR_BRIGHTNESS, Rules.STAR_BRIGHTNESS);
        FogRenderer.m_109017_();
        VertexBuffer stars = stars();
        stars.m_85921_();
        stars.m_253207_(poseStack.m_85850_().m_252922_(), projMat, GameRenderer.m_172808_());
        VertexBuffer.m_85931_();
        // Fog is set up again after the stars so later passes get the level's fog.
        setupFog.run();
        // Undoes each state change made above; skipping any would leak blend, colour or depth
        // state into the world pass.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.disableBlend();
        RenderSystem.defaultBlendFunc();
        poseStack.m_85849_();
        RenderSystem.depthMask(true);
        return true;
    }

    /**
     * Whether the sky cannot be seen: the camera is in powder snow or lava, or its entity
     * is blinded or in darkness.
     */
    static boolean hidden(Camera camera) {
        // Powder snow and lava hide the sky by fog type alone, before the entity is checked.
        FogType fog = camera.m_167685_();
        if (fog == FogType.POWDER_SNOW || fog == FogType.LAVA) {
            return true;
        }
        // Only living entities can be blinded; any other camera entity sees the sky.
        return camera.m_90592_() instanceof LivingEntity eye
            && (eye.m_21023_(MobEffects.f_19610_) || eye.m_21023_(MobEffects.f_216964_));
    }

    static final ResourceLocation NEBULA = new ResourceLocation("teldavo_realm_expansion", "textures/environment/xiao_nebula.png");

    /** Built once, like the stars. */
    private static VertexBuffer nebulaBuffer;

    private static void nebula(PoseStack poseStack, Matrix4f projectionMatrix) {
        poseStack.m_85836_();
        // Nested push so the tilt applies only to the nebula and is popped before the stars draw.
        poseStack.m_252781_(Axis.f_252529_.m_252977_(Rules.NEBULA_TILT));
        FogRenderer.m_109017_();
        RenderSystem.setShaderTexture(0, NEBULA);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        VertexBuffer buffer = nebulaBall();
        buffer.m_85921_();
        buffer.m_253207_(poseStack.m_85850_().m_252922_(), projectionMatrix, GameRenderer.m_172817_());
        VertexBuffer.m_85931_();
        poseStack.m_85849_();
    }

    /** The textured sphere around the eye, a grid of quads from the {@link Rules} walk. */
    private static VertexBuffer nebulaBall() {
        // Built once and kept for the life of the client; changing the Rules grid constants needs
        // a restart to show.
        if (nebulaBuffer == null) {
            BufferBuilder builder = Tesselator.m_85913_().m_85915_();
            builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
            // Rows from top pole down, each walked round the full circle, four corners per quad in
            // nebulaPiece order.
            for (int pole = 0; pole < Rules.NEBULA_POLES; pole++) {
                for (int round = 0; round < Rules.NEBULA_ROUND; round++) {
                    for (int[] corner : Rules.nebulaPiece(round, pole)) {
                        double[] out = Rules.nebulaCorner(corner[0], corner[1]);
                        builder.m_5483_(out[0], out[1], out[2]).m_7421_((float) out[3], (float) out[4]).m_5752_();
                    }
                }
            }
            VertexBuffer buffer = new VertexBuffer(VertexBuffer.Usage.STATIC);
            buffer.m_85921_();
            // The buffer must be bound before upload and unbound after, or a later upload would go
            // to the wrong buffer.
            buffer.m_231221_(builder.m_231175_());
            VertexBuffer.m_85931_();
            nebulaBuffer = buffer;
        }
        return nebulaBuffer;
    }

    /** The star field, built once. */
    static VertexBuffer stars() {
        if (starBuffer == null) {
            RenderSystem.setShader(GameRenderer::m_172808_);
            BufferBuilder builder = Tesselator.m_85913_().m_85915_();
            VertexBuffer buffer = new VertexBuffer(VertexBuffer.Usage.STATIC);
            BufferBuilder.RenderedBuffer built = drawStars(builder);
            buffer.m_85921_();
            buffer.m_231221_(built);
            VertexBuffer.m_85931_();
            starBuffer = buffer;
        }
        return starBuffer;
    }

    private static VertexBuffer starBuffer;

    /**
     * Random star quads on a sphere, each turned to face the centre and spun by a random angle.
     * Points outside the unit ball or too near its centre are skipped.
     */
    private static BufferBuilder.RenderedBuffer drawStars(BufferBuilder builder) {
        // A fixed seed gives the same star field on every build.
        RandomSource random = RandomSource.m_216335_(Rules.STAR_SEED);
        builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85814_);
        for (int i = 0; i < Rules.STARS; i++) {
            // All four floats are drawn before the skip test, so a rejected point still uses them;
            // only kept stars draw the spin value. Changing this order moves every later star.
            double x = random.m_188501_() * 2.0F - 1.0F;
            double y = random.m_188501_() * 2.0F - 1.0F;
            double z = random.m_188501_() * 2.0F - 1.0F;
            double size = 0.15F + random.m_188501_() * 0.1F;
            double distance = x * x + y * y + z * z;
            // Keeps squared lengths strictly between 0.01 and 1, that is points in the ball
            // outside radius 0.1, which also avoids dividing by near zero.
            if (distance >= 1.0 || distance <= 0.01) {
                continue;
            }
            // Normalises to the unit sphere, then scales to radius 100.
            distance = 1.0 / Math.sqrt(distance);
            x *= distance;
            y *= distance;
            z *= distance;
            double px = x * 100.0;
            double py = y * 100.0;
            double pz = z * 100.0;
            double yaw = Math.atan2(x, z);
            double sin = Math.sin(yaw);
            double cos = Math.cos(yaw);
            // Example: a point straight up (0, 1, 0) gives pitch 0 and yaw 0, so up is 0, bx is
            // -ry and bz is -rx: the quad lies flat at height 100, facing the centre.
            double pitch = Math.atan2(Math.sqrt(x * x + z * z), y);
            double sinPitch = Math.sin(pitch);
            double cosPitch = Math.cos(pitch);
            double turn = random.m_188500_() * Math.PI * 2.0;
            double spin = Math.sin(turn);
            double spinCos = Math.cos(turn);
            for (int corner = 0; corner < 4; corner++) {
                // Side sign per corner: tx is -, -, +, + and ty is -, +, +, - for corners 0 to 3
                // (addition binds before &), walking round the square. With size 0.2 that is
                // (-0.2, -0.2), (-0.2, 0.2), (0.2, 0.2), (0.2, -0.2).
                double tx = ((corner & 2) - 1) * size;
                double ty = ((corner + 1 & 2) - 1) * size;
                // Rotates the square in its own plane by the random turn.
                double rx = tx * spinCos - ty * spin;
                double ry = ty * spinCos + tx * spin;
                // Pitch tips the quad to face the centre, then yaw turns it into place.
                double up = rx * sinPitch + 0.0 * cosPitch;
                double out = 0.0 * sinPitch - rx * cosPitch;
                double bx = out * sin - ry * cos;
                double bz = ry * sin + out * cos;
                builder.m_5483_(px + bx, py + up, pz + bz).m_5752_();
            }
        }
        return builder.m_231175_();
    }

}
