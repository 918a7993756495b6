package com.teldavo.realmexpansion.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.teldavo.realmexpansion.content.UniverseNumbers;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Where one plane's ground meets another's, a glowing veil rises along the
 * border, coloured from one plane's veil colour at its foot to the other's
 * at its head, rippling and fading with distance. Crossing onto a plane's
 * ground shows its name as a title and cues its music.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE,
        value = Dist.CLIENT)
public final class PlaneVeil {

    private PlaneVeil() {}

    /**
     * Grid, fade and colour maths of the veil.
     *
     * <p>All distances in blocks.
     */
    public static final class Rules {

        private Rules() {}

        /// The scan grid's spacing.
        public static final int STEP = 10;

        /// How far the scan reaches each way from the camera; the veil has
        /// faded out by this distance.
        public static final int REACH = 160;

        /// Samples along one side of the scan grid.
        public static int side() {
            return 2 * REACH / STEP + 1;
        }

        /// The veil is invisible within NEAR of the camera and fully
        /// shown from FAR on.
        public static final int NEAR = 20;
        public static final int FAR = 60;

        /**
         * Width of the fade-out that ends at REACH.
         */
        public static final int EDGE = 40;

        /// Heights of the veil's foot and head.
        public static final int FOOT = 20;

        public static final int TOP = 330;

        /// Peak opacity, in percent.
        public static final int GLOW = 40;

        /// How deep the ripple dims the veil, in percent.
        public static final int RIPPLE = 40;

        /// The ripple's wavelength along the border.
        public static final int WAVE = 40;

        /// Ticks for the ripple to travel one wavelength.
        public static final int DRIFT = 200;

        /// Vertical slices per veil piece.
        public static final int SLICES = 20;

        /// Ticks between rescans of the borders.
        public static final int SCAN = 20;

        /// Share, in percent, a different plane's ground needs before it
        /// counts as crossed onto.
        /// The title's fade-in, stay and fade-out, in ticks.
        public static final int TITLE_SHARE = 80;
        public static final int TITLE_IN = 10;
        public static final int TITLE_STAY = 60;
        public static final int TITLE_OUT = 20;

        /**
         * The border segments of a square grid of plane indices, in grid
         * units: for each cell whose corners hold different planes, the
         * segments through the midpoints of its cut edges, each as
         * {x0, z0, x1, z1, plane, otherPlane}.
         */
        public static List<double[]> borders(int[] planes, int side) {
            List<double[]> openEdges = new ArrayList<>();
            for (int z = 0; z + 1 < side; z++) {
                for (int x = 0; x + 1 < side; x++) {
                    int nw = planes[z * side + x];
                    int ne = planes[z * side + x + 1];
                    int se = planes[(z + 1) * side + x + 1];
                    int sw = planes[(z + 1) * side + x];
                    // A corner without a plane, or a single plane, draws nothing.
                    if (nw < 0 || ne < 0 || se < 0 || sw < 0) {
                        continue;
                    }
                    if (nw == ne && ne == se && se == sw) {
                        continue;
                    }

                    final double threshold = 0.5;
                    // The cell's edges in order round it, each with its two
                    // corner planes and its midpoint.
                    int[][] columns = {{nw, ne}, {ne, se}, {se, sw}, {sw, nw}};
                    double[][] edges = {
                            {x + threshold, z},
                            {x + 1, z + threshold},
                            {x + threshold, z + 1},
                            {x, z + threshold}
                    };
                    // The edges whose corners differ.
                    int[] gaps = new int[4];
                    int count = 0;
                    for (int i = 0; i < 4; i++) {
                        if (columns[i][0] != columns[i][1]) {
                            gaps[count++] = i;
                        }
                    }
                    boolean dissolves = nw == se || ne == sw;
                    if (count == 2) {
                        openEdges.add(quad(edges[gaps[0]], edges[gaps[1]], columns[gaps[0]]));
                    } else if (count == 4 && dissolves && nw == se && ne == sw) {
                        // Two planes in a checkerboard: two separate segments.
                        openEdges.add(quad(edges[0], edges[1], columns[0]));
                        openEdges.add(quad(edges[2], edges[3], columns[2]));
                    } else {
                        // Three or more planes meet: each cut edge runs to
                        // the cell's centre.
                        double[] centre = {x + 0.5, z + 0.5};
                        for (int i = 0; i < count; i++) {
                            openEdges.add(quad(edges[gaps[i]], centre, columns[gaps[i]]));
                        }
                    }
                }
            }
            return openEdges;
        }

        private static double[] quad(double[] a, double[] b, int[] level) {
            return new double[]{a[0], a[1], b[0], b[1], level[0], level[1]};
        }

        public static float fade(double distance) {
            return smooth(NEAR, FAR, distance) * (1F - smooth(REACH - EDGE, REACH, distance));
        }

        /// 0 at the foot and the head, full halfway up the wall.
        public static float rise(double height) {
            double up = Math.max(0D, Math.min(1D, height));
            return (float) Math.sin(Math.PI * up);
        }

        public static float ripple(double along, double ticks) {
            double wave = 0.5D + 0.5D * Math.sin(2D * Math.PI * (along / WAVE + ticks / DRIFT));
            return (float) (1D - RIPPLE / 100D * (1D - wave));
        }

        public static float smooth(double edge0, double edge1, double x) {
            double t = Math.max(0D, Math.min(1D, (x - edge0) / (edge1 - edge0)));
            return (float) (t * t * (3D - 2D * t));
        }

        /**
         * Tracks the dominant ground plane and reports a crossing once a
         * different plane becomes dominant with at least TITLE_SHARE
         * percent. The first plane seen is not a crossing.
         */
        public static final class Crossing {

            private int last = -1;

            /** The plane just crossed onto, or -1. */
            public int step(float[] kept) {
                int dominant = PlaneSkies.Rules.dominant(kept);
                if (dominant < 0) {
                    return -1;
                }
                if (last < 0) {
                    last = dominant;
                    return -1;
                }
                if (dominant != last && kept[dominant] * 100F >= TITLE_SHARE) {
                    last = dominant;
                    return dominant;
                }
                return -1;
            }

            public int last() {
                return last;
            }

            public void reset() {
                last = -1;
            }
        }
    }

    /// The border pieces of the last scan, in world x/z.
    private static List<double[]> pieces = List.of();
    /// The local player's crossing state.
    private static final Rules.Crossing CROSSING = new Rules.Crossing();

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        float[] kept = PlaneSkies.ground();
        if (level == null || kept == null) {
            pieces = List.of();
            CROSSING.reset();
            return;
        }
        if (minecraft.m_91104_()) {
            return;
        }

        Vec3 eye = minecraft.f_91063_.m_109153_().m_90583_();

        int crossed = CROSSING.step(kept);
        if (crossed >= 0) {
            if (UniverseNumbers.planeTitles) {
                title(minecraft, level, crossed, eye);
            }
            PlaneAir.crossed(crossed);
        }

        if (!UniverseNumbers.planeVeil) {
            pieces = List.of();
        } else if (level.m_46467_() % Rules.SCAN == 0 || pieces.isEmpty()) {
            pieces = scan(level, eye);
        }
    }

    /**
     * Shows the plane's name in its veil colour as a title, with the
     * biome under the camera as the subtitle.
     */
    private static void title(Minecraft minecraft, ClientLevel level, int plane, Vec3 eye) {
        PlaneSkies.Rules.Sky domain = PlaneSkies.Rules.SKIES[plane];
        Component name = Component.m_237115_(PlaneSkies.Rules.nameKey(domain.name))
                .m_130938_(style -> style.m_131148_(TextColor.m_131266_(domain.veil)));
        // Without a biome key the subtitle stays empty.
        Optional<ResourceKey<Biome>> land = level.m_204166_(BlockPos.m_274446_(eye)).m_203543_();
        Component under = land.map(key -> Component.m_237115_(
                        "biome." + key.m_135782_().m_135827_() + "." + key.m_135782_().m_135815_()))
                .orElse(Component.m_237119_());
        minecraft.f_91065_.m_168684_(Rules.TITLE_IN, Rules.TITLE_STAY, Rules.TITLE_OUT);
        // The subtitle first, then the title that starts the display.
        minecraft.f_91065_.m_168711_(under);
        minecraft.f_91065_.m_168714_(name);
    }

    private static List<double[]> scan(ClientLevel level, Vec3 eye) {
        int side = Rules.side();
        double originX = Math.floor(eye.f_82479_ / Rules.STEP) * Rules.STEP - Rules.REACH;
        double originZ = Math.floor(eye.f_82481_ / Rules.STEP) * Rules.STEP - Rules.REACH;
        int[] planes = new int[side * side];
        // Sampled at the camera's height.
        for (int z = 0; z < side; z++) {
            for (int x = 0; x < side; x++) {
                planes[z * side + x] =
                        PlaneSkies.planeAt(level, originX + x * Rules.STEP, eye.f_82480_, originZ + z * Rules.STEP);
            }
        }

        List<double[]> out = new ArrayList<>();
        for (double[] edge : Rules.borders(planes, side)) {
            out.add(new double[]{
                    originX + edge[0] * Rules.STEP, originZ + edge[1] * Rules.STEP,
                    originX + edge[2] * Rules.STEP, originZ + edge[3] * Rules.STEP,
                    edge[4], edge[5]});
        }
        return out;
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_WEATHER) {
            return;
        }

        List<double[]> drawn = pieces;
        if (drawn.isEmpty() || !UniverseNumbers.planeVeil || PlaneSkies.ground() == null) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        Camera camera = event.getCamera();
        if (level == null || SpaceSkyEffects.hidden(camera)) {
            return;
        }

        Vec3 eye = camera.m_90583_();
        double ticks = level.m_46467_() + event.getPartialTick();
        Matrix4f pose = event.getPoseStack().m_85850_().m_252922_();

        // Additive, depth-tested but not depth-writing, seen from both sides.
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        RenderSystem.enableBlend();
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        RenderSystem.setShader(GameRenderer::m_172811_);

        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder buffer = tesselator.m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);

        for (double[] piece : drawn) {
            // Each end of the piece fades by its own distance from the camera.
            float nearR = Rules.fade(Math.hypot(piece[0] - eye.f_82479_, piece[1] - eye.f_82481_));
            float farR = Rules.fade(Math.hypot(piece[2] - eye.f_82479_, piece[3] - eye.f_82481_));
            if (nearR <= 0F && farR <= 0F) {
                continue;
            }

            int footRgb = PlaneSkies.Rules.SKIES[(int) piece[4]].veil;
            int headRgb = PlaneSkies.Rules.SKIES[(int) piece[5]].veil;
            double alongNear = piece[0] + piece[1];
            double alongFar = piece[2] + piece[3];

            for (int slice = 0; slice < Rules.SLICES; slice++) {
                double low = slice / (double) Rules.SLICES;
                double high = (slice + 1) / (double) Rules.SLICES;
                double loY = Rules.FOOT + (Rules.TOP - Rules.FOOT) * low - eye.f_82480_;
                double hiY = Rules.FOOT + (Rules.TOP - Rules.FOOT) * high - eye.f_82480_;

                corner(buffer, pose, piece[0] - eye.f_82479_, loY, piece[1] - eye.f_82481_,
                        footRgb, headRgb, low,
                        nearR * Rules.ripple(alongNear, ticks));
                corner(buffer, pose, piece[2] - eye.f_82479_, loY, piece[3] - eye.f_82481_,
                        footRgb, headRgb, low,
                        farR * Rules.ripple(alongFar, ticks));
                corner(buffer, pose, piece[2] - eye.f_82479_, hiY, piece[3] - eye.f_82481_,
                        footRgb, headRgb, high,
                        farR * Rules.ripple(alongFar, ticks));
                corner(buffer, pose, piece[0] - eye.f_82479_, hiY, piece[1] - eye.f_82481_,
                        footRgb, headRgb, high,
                        nearR * Rules.ripple(alongNear, ticks));
            }
        }

        tesselator.m_85914_();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
    }

    /** One veil vertex, its colour blended from foot to head by height. */
    private static void corner(BufferBuilder buffer, Matrix4f pose, double x, double y, double z,
                               int footRgb, int headRgb, double height, float base) {
        float t = (float) height;
        float r = ((footRgb >> 16 & 0xFF) * (1F - t) + (headRgb >> 16 & 0xFF) * t) / 255F;
        float g = ((footRgb >> 8 & 0xFF) * (1F - t) + (headRgb >> 8 & 0xFF) * t) / 255F;
        float b = ((footRgb & 0xFF) * (1F - t) + (headRgb & 0xFF) * t) / 255F;
        float alpha = Rules.GLOW / 100F * Rules.rise(height) * Math.max(0F, Math.min(1F, base));
        buffer.m_252986_(pose, (float) x, (float) y, (float) z).m_85950_(r, g, b, alpha).m_5752_();
    }
}
