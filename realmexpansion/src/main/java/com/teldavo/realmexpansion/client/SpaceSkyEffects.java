/*
 * Supplies a dimension-effects object, registered under ID, whose hooks take over the sky, weather
 * and clouds only when space(level) says the current world is space. That check asks Rules.space,
 * using the server's last SpaceSpheresPacket for the world. renderSky sets up fog, clears to
 * black, and then adds three layers with additive blending inside one pushed pose: the textured
 * nebula sphere (when UniverseNumbers.skySights is set), CosmicGasesClient's clouds, and the star
 * field. The nebula and star meshes are built into static vertex buffers on first use and kept in
 * static fields, so later frames only bind and draw them. Rules holds the constants and the sphere
 * geometry both meshes use.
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
import com.teldavo.realmexpansion.content.SpaceSwitch;
import com.teldavo.realmexpansion.content.Universe;
import com.teldavo.realmexpansion.content.UniverseNumbers;
import com.teldavo.realmexpansion.network.SpaceSpheresPacket;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LightTexture;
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
 * Draws the sky of the space worlds: a textured nebula sphere, the mod's gas
 * clouds and a fixed star field. Other worlds fall back to vanilla's sky.
 */
@Mod.EventBusSubscriber(
    modid = "teldavo_realm_expansion",
    bus = Mod.EventBusSubscriber.Bus.MOD,
    value = Dist.CLIENT
)
public final class SpaceSkyEffects extends DimensionSpecialEffects {
    /** The key these effects are registered under. */
    public static final ResourceLocation ID =
        new ResourceLocation("teldavo_realm_expansion", "xiao_sky");

    /** GL's colour buffer bit. */
    private static final int COLOUR_BUFFER = 16384;

    SpaceSkyEffects() {
        super(Float.NaN, true, DimensionSpecialEffects.SkyType.NORMAL, false, false);
    }

    /** Registers the effects unless the space content is dormant. */
    @SubscribeEvent
    public static void onRegister(RegisterDimensionSpecialEffectsEvent event) {
        // When SpaceSwitch.dormant() is true, no effects object is registered under ID at all.
        if (SpaceSwitch.dormant()) {
            return;
        }

        event.register(ID, new SpaceSkyEffects());
    }

    /** Whether the level is drawn as space. */
    static boolean space(Level level) {
        // A null level, as before any world is loaded, counts as not space.
        if (level == null) {
            return false;
        }
        // The world's id string is the key both for the packet lookup and for the fallback
        // comparison in Rules.space, so with no packet heard for it only the star system id is
        // space.
        String world = Universe.idOf(level.m_46472_());
        return Rules.space(SpaceSpheresPacket.heard(world), world);
    }

    /** Fog colour scaled by brightness, never quite black. */
    @Override
    public Vec3 m_5927_(Vec3 sunHeight, float brightness) {
        // Each channel is multiplied by brightness times k plus c, where k + c = 1. Brightness 1
        // leaves the colour unchanged, brightness 0 keeps 6% of red and green and 9% of blue, and
        // brightness 0.5 gives 0.53, 0.53 and 0.545.
        return sunHeight.m_82542_(
            brightness * 0.94F + 0.06F,
            brightness * 0.94F + 0.06F,
            brightness * 0.91F + 0.09F
        );
    }

    /** No thick fog anywhere. */
    @Override
    public boolean m_5781_(int x, int y) {
        return false;
    }

    /** No sunrise colours in space. */
    @Override
    public float[] m_7518_(float skyAngle, float partialTick) {
        // This hook gets no level, so it reads the client's current level field; outside space
        // vanilla's sunrise colours are kept.
        return space(Minecraft.m_91087_().f_91073_) ? null : super.m_7518_(skyAngle, partialTick);
    }

    /**
     * Returning true tells Forge the weather was handled, so vanilla draws no rain or snow in
     * space, while other worlds keep vanilla's weather.
     */
    @Override
    public boolean renderSnowAndRain(
        ClientLevel level, int ticks, float partialTick, LightTexture lightTexture,
        double camX, double camY, double camZ
    ) {
        return space(level);
    }

    /**
     * Same rule for rain ticking: in space vanilla's rain tick is skipped.
     */
    @Override
    public boolean tickRain(ClientLevel level, int ticks, Camera camera) {
        return space(level);
    }

    /** Vanilla's clouds are never drawn. */
    @Override
    public boolean renderClouds(
        ClientLevel level, int ticks, float partialTick, PoseStack poseStack,
        double camX, double camY, double camZ, Matrix4f projectionMatrix
    ) {
        return true;
    }

    /**
     * The sky, when the world is space and nothing stands between the camera
     * and it.
     */
    @Override
    public boolean renderSky(
        ClientLevel level, int ticks, float partialTick, PoseStack poseStack,
        Camera camera, Matrix4f projectionMatrix,
        boolean isFoggy, Runnable setupFog
    ) {
        // Returning false hands non-space worlds back to vanilla's sky.
        if (!space(level)) {
            return false;
        }

        // Fog is set up before the early return, so foggy or hidden views still leave the fog
        // state ready for whatever is drawn next.
        setupFog.run();

        // When fog is thick or the camera can't see the sky, nothing is drawn, but true is still
        // returned so vanilla draws no sky either.
        if (isFoggy || hidden(camera)) {
            return true;
        }

        // Clearing the colour buffer to transparent black means every layer below is added onto
        // black rather than onto what was there before.
        RenderSystem.clearColor(0.0F, 0.0F, 0.0F, 0.0F);
        RenderSystem.clear(COLOUR_BUFFER, Minecraft.f_91002_);
        // The sky writes no depth, so terrain drawn afterwards is never hidden behind it;
        // depthMask is set back to true at the end.
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        // Colour blends additively (source times its alpha, plus what is already there), so the
        // nebula, gases and stars brighten one another instead of covering each other.
        RenderSystem.blendFuncSeparate(
            GlStateManager.SourceFactor.SRC_ALPHA,
            GlStateManager.DestFactor.ONE,
            GlStateManager.SourceFactor.ONE,
            GlStateManager.DestFactor.ZERO
        );

        // One pose push covers the whole sky and is popped after the stars; the -90 degree turn
        // applies to every layer, including the nebula's own extra tilt.
        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-90.0F));

        if (UniverseNumbers.skySights) {
            nebula(poseStack, projectionMatrix);
        }

        // The gases also get the camera's position in world coordinates, while the nebula and
        // stars get only the pose and projection.
        Vec3 eye = camera.m_90583_();
        CosmicGasesClient.clouds(
            level, poseStack, projectionMatrix, eye.f_82479_, eye.f_82480_, eye.f_82481_
        );

        // Stars are tinted by STAR_BRIGHTNESS on all four channels; with the SRC_ALPHA factor
        // above, 0.5 colour times 0.5 alpha means each star adds a quarter of white.
        float starLight = Rules.STAR_BRIGHTNESS;
        RenderSystem.setShaderColor(starLight, starLight, starLight, starLight);
        FogRenderer.m_109017_();

        VertexBuffer stars = stars();
        stars.m_85921_();
        stars.m_253207_(
            poseStack.m_85850_().m_252922_(), projectionMatrix, GameRenderer.m_172808_()
        );
        VertexBuffer.m_85931_();

        // The fog setup runs again after the FogRenderer call above, so drawing that follows the
        // sky gets its fog back.
        setupFog.run();

        // Tint, blending and blend function are reset so later rendering starts from the defaults.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.disableBlend();
        RenderSystem.defaultBlendFunc();

        // Pops the pose pushed before the rotation; pushes and pops must stay paired or later
        // drawing inherits the sky's turn.
        poseStack.m_85849_();

        RenderSystem.depthMask(true);

        return true;
    }

    /** The sky can't be seen from powder snow or lava, or when blind or in darkness. */
    static boolean hidden(Camera camera) {
        // Only powder snow and lava block the view here; water and the other fog types still show
        // the sky.
        FogType fluid = camera.m_167685_();
        if (fluid == FogType.POWDER_SNOW || fluid == FogType.LAVA) {
            return true;
        }

        // A camera entity that is not living is judged by the fluid test alone.
        return camera.m_90592_() instanceof LivingEntity eyes
            && (eyes.m_21023_(MobEffects.f_19610_) || eyes.m_21023_(MobEffects.f_216964_));
    }

    /**
     * Texture for the nebula sphere: per Rules.nebulaCorner, its u runs once around the sphere and
     * its v runs from the +y pole to the -y pole.
     */
    static final ResourceLocation NEBULA = new ResourceLocation(
        "teldavo_realm_expansion", "textures/environment/xiao_nebula.png");

    /**
     * Null until nebulaBall or stars first builds the mesh; after that the same buffer is reused
     * every frame.
     */
    private static VertexBuffer nebulaBuffer;
    private static VertexBuffer starBuffer;

    /**
     * A separate push keeps the NEBULA_TILT turn (60 degrees about a second axis) local to the
     * sphere, on top of the turn renderSky already applied.
     */
    private static void nebula(PoseStack poseStack, Matrix4f projectionMatrix) {
        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252529_.m_252977_(Rules.NEBULA_TILT));

        FogRenderer.m_109017_();
        RenderSystem.setShaderTexture(0, NEBULA);
        RenderSystem.setShaderColor(
            Rules.NEBULA_LIGHT, Rules.NEBULA_LIGHT, Rules.NEBULA_LIGHT, Rules.NEBULA_LIGHT);

        VertexBuffer buffer = nebulaBall();
        buffer.m_85921_();
        buffer.m_253207_(
            poseStack.m_85850_().m_252922_(), projectionMatrix, GameRenderer.m_172817_());
        VertexBuffer.m_85931_();

        poseStack.m_85849_();
    }

    /** The nebula's textured sphere, built once as quads from {@link Rules}. */
    private static VertexBuffer nebulaBall() {
        if (nebulaBuffer == null) {
            BufferBuilder builder = Tesselator.m_85913_().m_85915_();
            builder.m_166779_(
                VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);

            // The loops emit 24 × 48 = 1152 quads, or 4608 vertices; each corner is computed
            // afresh, so shared corners are repeated rather than indexed.
            for (int pole = 0; pole < Rules.NEBULA_POLES; pole++) {
                for (int round = 0; round < Rules.NEBULA_ROUND; round++) {
                    // Corners reach round 48 and pole 24, so u and v run to exactly 1.0. Round 0
                    // and round 48 give theta -π and π, which are the same points, so the seam
                    // closes while the texture spans 0 to 1.
                    for (int[] corner : Rules.nebulaPiece(round, pole)) {
                        double[] at = Rules.nebulaCorner(corner[0], corner[1]);
                        builder.m_5483_(at[0], at[1], at[2])
                            .m_7421_((float) at[3], (float) at[4])
                            .m_5752_();
                    }
                }
            }

            VertexBuffer buffer = new VertexBuffer(VertexBuffer.Usage.STATIC);
            buffer.m_85921_();
            buffer.m_231221_(builder.m_231175_());
            VertexBuffer.m_85931_();
            nebulaBuffer = buffer;
        }

        return nebulaBuffer;
    }

    static VertexBuffer stars() {
        if (starBuffer == null) {
            // The shader is set before building; it is the same one renderSky later draws the
            // stars with.
            RenderSystem.setShader(GameRenderer::m_172808_);
            BufferBuilder builder = Tesselator.m_85913_().m_85915_();
            VertexBuffer buffer = new VertexBuffer(VertexBuffer.Usage.STATIC);
            BufferBuilder.RenderedBuffer mesh = drawStars(builder);
            buffer.m_85921_();
            buffer.m_231221_(mesh);
            VertexBuffer.m_85931_();
            starBuffer = buffer;
        }
        return starBuffer;
    }

    /**
     * The stars as small randomly turned quads on a sphere of radius 100,
     * from a fixed seed so the sky is always the same.
     */
    private static BufferBuilder.RenderedBuffer drawStars(BufferBuilder builder) {
        // A fixed seed gives the same stars on every run. Each try takes four draws before the
        // rejection test and a fifth for the roll only if kept, so changing that order moves every
        // later star.
        RandomSource random = RandomSource.m_216335_(Rules.STAR_SEED);
        builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85814_);

        for (int star = 0; star < Rules.STARS; ++star) {
            double x = random.m_188501_() * 2.0F - 1.0F;
            double y = random.m_188501_() * 2.0F - 1.0F;
            double z = random.m_188501_() * 2.0F - 1.0F;
            double size = 0.15F + random.m_188501_() * 0.1F;
            double distance = x * x + y * y + z * z;

            // Only points strictly inside the unit ball with squared length above 0.01 are kept,
            // which drops near-zero vectors whose direction would be unstable. Because of this,
            // fewer than STARS quads may be written.
            if (distance >= 1.0 || distance <= 0.01) {
                continue;
            }

            // distance now holds 1/length, which puts the point on the unit sphere; the quad's
            // centre then sits at radius 100, matching NEBULA_DISTANCE.
            distance = 1.0 / Math.sqrt(distance);
            x *= distance;
            y *= distance;
            z *= distance;
            double cx = x * 100.0;
            double cy = y * 100.0;
            double cz = z * 100.0;
            // Yaw and pitch turn a flat square to face the sphere's centre, and the random roll
            // spins it about that direction so the stars don't all line up.
            double yaw = Math.atan2(x, z);
            double sinYaw = Math.sin(yaw);
            double cosYaw = Math.cos(yaw);
            double pitch = Math.atan2(Math.sqrt(x * x + z * z), y);
            double sinPitch = Math.sin(pitch);
            double cosPitch = Math.cos(pitch);
            double roll = random.m_188500_() * Math.PI * 2.0;
            double sinRoll = Math.sin(roll);
            double cosRoll = Math.cos(roll);

            for (int corner = 0; corner < 4; ++corner) {
                // The offsets trace the square in order: corner 0 gives (-1,-1), 1 gives (-1,1), 2
                // gives (1,1) and 3 gives (1,-1), each times size. Because + binds before &, oy
                // tests bit 2 of corner+1.
                double ox = ((corner & 2) - 1) * size;
                double oy = ((corner + 1 & 2) - 1) * size;
                double rx = ox * cosRoll - oy * sinRoll;
                double ry = oy * cosRoll + ox * sinRoll;
                // The 0.0 terms are the square's zero depth carried through the pitch and yaw
                // rotations; px becomes the y offset, while dx and dz are the horizontal ones.
                double px = rx * sinPitch + 0.0 * cosPitch;
                double pz = 0.0 * sinPitch - rx * cosPitch;
                double dx = pz * sinYaw - ry * cosYaw;
                double dz = ry * sinYaw + pz * cosYaw;

                builder.m_5483_(cx + dx, cy + px, cz + dz).m_5752_();
            }
        }

        return builder.m_231175_();
    }

    /** The sky's numbers and shapes. */
    public static final class Rules {
        /**
         * STARS counts tries, not drawn stars; NEBULA_DISTANCE equals the stars' radius of 100,
         * and NEBULA_TILT is in degrees.
         */
        public static final int STARS = 1500;
        public static final long STAR_SEED = 10842L;
        public static final double NEBULA_DISTANCE = 100.0;
        public static final float NEBULA_TILT = 60.0F;
        public static final float NEBULA_LIGHT = 1.0F;
        public static final float STAR_BRIGHTNESS = 0.5F;

        /** Facets of the nebula's sphere around and from pole to pole. */
        public static final int NEBULA_ROUND = 48;
        public static final int NEBULA_POLES = 24;

        private Rules() {
        }

        /** One sphere corner: position, then its (u, v) on the texture. */
        public static double[] nebulaCorner(int round, int pole) {
            // Example: round 12, pole 12 gives u 0.25, v 0.5, theta -π/2 and phi 0, so the corner
            // is (0, 0, -100) with texture point (0.25, 0.5); pole 0 is the +y pole at (0, 100,
            // 0).
            double u = (double) round / NEBULA_ROUND;
            double v = (double) pole / NEBULA_POLES;
            double theta = u * 2.0 * Math.PI - Math.PI;
            double phi = Math.PI / 2.0 - v * Math.PI;
            double cos = Math.cos(phi);

            return new double[] {
                cos * Math.cos(theta) * NEBULA_DISTANCE,
                Math.sin(phi) * NEBULA_DISTANCE,
                cos * Math.sin(theta) * NEBULA_DISTANCE,
                u,
                v
            };
        }

        /** The four grid corners of one quad of the sphere. */
        public static int[][] nebulaPiece(int round, int pole) {
            // Corners go from (round, pole) down one pole step, across, and back up, the order the
            // QUADS mesh in nebulaBall takes them in; reordering them changes the quad's winding.
            return new int[][] {
                { round, pole },
                { round, pole + 1 },
                { round + 1, pole + 1 },
                { round + 1, pole }
            };
        }

        /**
         * Whether a world is space: the server's word for that world when it
         * has been heard, otherwise only the star system world.
         */
        public static boolean space(SpaceSpheresPacket told, String world) {
            if (world == null) {
                return false;
            }

            // A packet about a different world is ignored, so it never decides for this one.
            if (told != null && world.equals(told.world())) {
                return told.space();
            }

            return "teldavo_realm_expansion:xiao_system".equals(world);
        }
    }
}
