package com.teldavo.realmexpansion.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.teldavo.realmexpansion.content.SpiritualWaterField;
import com.teldavo.realmexpansion.content.WaterGrade;
import com.teldavo.realmexpansion.content.WaterNumbers;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * The visible shell around every projecting pond near the player: a translucent skin
 * with a lattice of arcs in the water's tint, plus a ring of motes at its equator.
 *
 * <p>The shape is not built here. The membrane asks {@code SpiritualWaterField}
 * which water is projecting and where its surface lies.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SpiritualWaterDome {
    private SpiritualWaterDome() {}

    /**
     * Surface resolution of the skin's grid: the longitude and latitude bands the
     * shell is meshed into. The skin has {@code LON × LAT} quads; the lattice draws
     * {@code LINES_ROUND} meridians and {@code LINES_UP} rings of latitude.
     */
    private static final int LON = 48;
    private static final int LAT = 24;
    private static final int LINES_ROUND = 12;
    private static final int LINES_UP = 6;
    /** How thick a lattice arc is; it narrows in angle as the dome grows. */
    private static final double LINE = 0.2;
    /** Within this distance of the camera a vertex gets its alpha lifted. */
    private static final double NEAR = 10.0;

    /** Doorway motes are emitted every {@code DOORWAY_EVERY} client ticks, not every tick. */
    private static final int DOORWAY_EVERY = 3;
    /** Ticks between rescans of the field for nearby ponds. */
    private static final int RESCAN = 40;
    /** A pond is drawn while the viewer is within this many reaches of its box. */
    private static final double DRAW_WITHIN = 2.0;

    /** Translucent, unculled position-colour quads. */
    private static final class Membrane extends RenderType {
        private Membrane(String name, VertexFormat format, VertexFormat.Mode mode, int size, boolean crumbling,
                         boolean sort, Runnable setup, Runnable clear) {
            super(name, format, mode, size, crumbling, sort, setup, clear);
        }

        static final RenderType TYPE = m_173215_("teldavo_realm_expansion_membrane",
                DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 65536, false, true,
                RenderType.CompositeState.m_110628_()
                        .m_173292_(Membrane.f_173104_)
                        .m_110685_(Membrane.f_110139_)
                        .m_110661_(Membrane.f_110110_)
                        .m_110687_(Membrane.f_110115_)
                        .m_110691_(false));
    }

    /** The ponds near the player, refreshed from the field every {@code RESCAN} ticks. */
    private static List<SpiritualWaterField.Pond> ponds = List.of();
    private static long lastScan = Long.MIN_VALUE;
    /** Tick counter; spins the doorway motes and paces their emission. */
    private static int phase;

    /** The level the cached ponds were scanned in. */
    private static ClientLevel owner;

    // ----- ticking: refresh + doorway motes -----

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        LocalPlayer player = mc.f_91074_;
        if (level == null || player == null || mc.m_91104_()) return;

        // A different level: drop everything cached for the old one.
        if (owner != level) {
            forget();
            owner = level;
        }

        // What is projecting near the player, asked of the field — not built here.
        long now = level.m_46467_();
        if (lastScan == Long.MIN_VALUE || now < lastScan || now - lastScan >= RESCAN) {
            ponds = SpiritualWaterField.projectingNear(level, player.m_20183_(), SpiritualWaterField.searchRadius());
            lastScan = now;
        }
        if (ponds.isEmpty()) return;

        if (++phase % DOORWAY_EVERY != 0) return;
        double px = player.m_20185_(), py = player.m_20186_(), pz = player.m_20189_();
        for (SpiritualWaterField.Pond pond : ponds) {
            if (!nearEnough(pond, px, py, pz)) continue;
            doorway(level, pond);
        }
    }

    /** The ponds found by the last scan. */
    public static List<SpiritualWaterField.Pond> nearby() {
        return ponds;
    }

    private static boolean nearEnough(SpiritualWaterField.Pond pond, double x, double y, double z) {
        double radius = pond.reach();
        if (radius <= 0) return false;
        double away = radius * DRAW_WITHIN;
        return pond.box().distSqr(x, y, z) <= away * away;
    }

    /** A ring of motes around the pond's shell at its equator. */
    private static void doorway(ClientLevel level, SpiritualWaterField.Pond pond) {
        double radius = pond.reach();
        SpiritualWaterField.Box box = pond.box();
        // The ring turns with the phase.
        double spin = phase * 0.37;
        int motes = SpiritualWaterField.ringMotes(radius);
        for (int i = 0; i < motes; i++) {
            double angle = spin + Math.PI * 2 * i / motes;
            double[] at = box.surface(radius, Math.cos(angle), 0, Math.sin(angle));
            level.m_6485_(mote(pond.tier(), i), true, at[0], at[1], at[2], 0, 0.012, 0);
        }
    }

    /**
     * Every {@code every}-th mote is the first particle type, more often for higher
     * grades; the rest are the second.
     */
    private static ParticleOptions mote(WaterGrade tier, int index) {
        int every = tier == null ? 4 : Math.max(1, 4 - tier.ordinal() / 2);
        return index % every == 0
                ? ParticleTypes.f_123810_
                : ParticleTypes.f_175827_;
    }

    // ----- the dome itself -----

    /** Draws the membrane of every pond near the camera, after translucent blocks. */
    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        if (ponds.isEmpty()) return;
        int opacity = WaterNumbers.membraneOpacity;
        if (opacity <= 0) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91073_ != owner) return;

        Vec3 cam = event.getCamera().m_90583_();
        Matrix4f matrix = event.getPoseStack().m_85850_().m_252922_();
        double time = mc.f_91073_.m_46467_() + event.getPartialTick();

        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        VertexConsumer out = buffers.m_6299_(Membrane.TYPE);
        boolean drew = false;
        for (SpiritualWaterField.Pond pond : ponds) {
            if (!nearEnough(pond, cam.f_82479_, cam.f_82480_, cam.f_82481_)) continue;
            skin(out, matrix, cam, pond, opacity, time);
            drew = true;
        }
        if (drew) buffers.m_109912_(Membrane.TYPE);
    }

    /** The shell's surface: {@code LON} bands around, {@code LAT} bands over the top. */
    private static void skin(VertexConsumer out, Matrix4f matrix, Vec3 cam, SpiritualWaterField.Pond pond,
                             int opacity, double time) {
        double radius = pond.reach();
        SpiritualWaterField.Box box = pond.box();
        int[] rgb = colourOf(pond.tier());
        // Opacity percentage scaled to a base alpha of at most 150.
        float base = (float) (opacity / 100.0 * 150.0);

        // Grid points computed once, so neighbouring quads share their corners exactly.
        double[][][] grid = new double[LON + 1][LAT + 1][];
        for (int i = 0; i <= LON; i++) {
            for (int j = 0; j <= LAT; j++) {
                grid[i][j] = SpiritualWaterField.membranePoint(box, radius, i, LON, j, LAT);
            }
        }

        for (int i = 0; i < LON; i++) {
            for (int j = 0; j < LAT; j++) {
                float shimmer = (float) (0.80 + 0.20 * Math.sin(time * 0.06 + i * 0.7 + j * 0.9));
                quad(out, matrix, cam, rgb, base * shimmer,
                        grid[i][j], grid[i + 1][j], grid[i + 1][j + 1], grid[i][j + 1]);
            }
        }

        // Flat caps above and below the box.
        double top = box.maxY() + 1 + radius;
        double bottom = box.minY() - radius;
        quad(out, matrix, cam, rgb, base,
                new double[]{box.minX(), top, box.minZ()}, new double[]{box.maxX() + 1, top, box.minZ()},
                new double[]{box.maxX() + 1, top, box.maxZ() + 1}, new double[]{box.minX(), top, box.maxZ() + 1});
        quad(out, matrix, cam, rgb, base,
                new double[]{box.minX(), bottom, box.minZ()}, new double[]{box.maxX() + 1, bottom, box.minZ()},
                new double[]{box.maxX() + 1, bottom, box.maxZ() + 1}, new double[]{box.minX(), bottom, box.maxZ() + 1});

        lattice(out, matrix, cam, box, radius, rgb, Math.min(255f, base * 2.4f));
    }

    /**
     * The skeleton: meridian arcs that converge at the poles, and rings of latitude
     * between them.
     */
    private static void lattice(VertexConsumer out, Matrix4f matrix, Vec3 cam,
                                SpiritualWaterField.Box box, double radius, int[] rgb, float alpha) {
        // Constant angular width, narrower on larger shells.
        double half = LINE / Math.max(1.0, radius);

        // Meridians.
        for (int k = 0; k < LINES_ROUND; k++) {
            double theta = Math.PI * 2 * (k + 0.5) / LINES_ROUND;
            for (int j = 0; j < LAT; j++) {
                double lat0 = -Math.PI / 2 + Math.PI * j / LAT;
                double lat1 = -Math.PI / 2 + Math.PI * (j + 1) / LAT;
                quad(out, matrix, cam, rgb, alpha,
                        at(box, radius, theta - half, lat0), at(box, radius, theta + half, lat0),
                        at(box, radius, theta + half, lat1), at(box, radius, theta - half, lat1));
            }
        }
        // Rings of latitude.
        for (int k = 0; k < LINES_UP; k++) {
            double phi = -Math.PI / 2 + Math.PI * (k + 0.5) / LINES_UP;
            for (int i = 0; i < LON; i++) {
                double t0 = Math.PI * 2 * i / LON;
                double t1 = Math.PI * 2 * (i + 1) / LON;
                quad(out, matrix, cam, rgb, alpha,
                        at(box, radius, t0, phi - half), at(box, radius, t1, phi - half),
                        at(box, radius, t1, phi + half), at(box, radius, t0, phi + half));
            }
        }
    }

    private static double[] at(SpiritualWaterField.Box box, double radius, double theta, double phi) {
        double across = Math.cos(phi);
        return box.surface(radius, across * Math.cos(theta), Math.sin(phi), across * Math.sin(theta));
    }

    private static void quad(VertexConsumer out, Matrix4f matrix, Vec3 cam, int[] rgb, float alpha,
                             double[] a, double[] b, double[] c, double[] d) {
        vertex(out, matrix, cam, rgb, alpha, a);
        vertex(out, matrix, cam, rgb, alpha, b);
        vertex(out, matrix, cam, rgb, alpha, c);
        vertex(out, matrix, cam, rgb, alpha, d);
    }

    /**
     * Alpha is lifted up to 2.5 times for vertices within {@link #NEAR} blocks of the
     * camera, carried in the vertex colour.
     */
    private static void vertex(VertexConsumer out, Matrix4f matrix, Vec3 cam, int[] rgb, float alpha, double[] at) {
        // Relative to the camera: the matrix in front of us is a camera matrix.
        double dx = at[0] - cam.f_82479_, dy = at[1] - cam.f_82480_, dz = at[2] - cam.f_82481_;
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        float lift = dist < NEAR ? (float) (1.0 + 1.5 * (1.0 - dist / NEAR)) : 1f;
        int shade = Math.max(0, Math.min(255, Math.round(alpha * lift)));
        out.m_252986_(matrix, (float) dx, (float) dy, (float) dz)
                .m_6122_(rgb[0], rgb[1], rgb[2], shade)
                .m_5752_();
    }

    /** The water's own tint, lightened a quarter of the way towards white. */
    private static int[] colourOf(WaterGrade tier) {
        int tint = tier == null ? WaterGrade.base().tint() : tier.tint();
        int r = (tint >> 16) & 0xFF, g = (tint >> 8) & 0xFF, b = tint & 0xFF;
        return new int[]{(r * 3 + 255) / 4, (g * 3 + 255) / 4, (b * 3 + 255) / 4};
    }

    /** Drops the cached ponds, their level and the field's own cache. */
    public static void forget() {
        ponds = List.of();
        lastScan = Long.MIN_VALUE;
        owner = null;
        SpiritualWaterField.forget(true);
    }

    /** The field's search radius. */
    public static int look() {
        return SpiritualWaterField.searchRadius();
    }
}
