/*
 * Draws vertical, camera-facing pillars of light over unstable spirit stones lying in the client
 * level. At the end of each client tick, find() rebuilds the shared LYING list from the level's
 * item entities, keeping those that Rules.shown accepts. After translucent blocks, the render
 * handler reads that list. For each stone it checks the entity again, culls it against the frustum
 * and the camera's horizontal distance, and passes it to column(), which emits three strips
 * through strip() and vertex() into one sorted translucent buffer. Rules holds the pure
 * arithmetic: clamping config values, widths, colours and the height and distance fades. A runtime
 * failure in either handler empties LYING, so a half-built list is never drawn.
 */
package com.teldavo.realmexpansion.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.teldavo.realmexpansion.config.StoneConfig;
import com.teldavo.realmexpansion.content.HigherStones;
import com.teldavo.realmexpansion.content.UnstableStones;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Pillars of light over unstable spirit stones lying in the world.
 *
 * <p>Each pillar is a camera-facing column of three strips: a core in the
 * middle and a fading edge on either side, coloured by the stone's tier.
 * The column fades out towards its top and towards the end of the
 * configured reach. Stones are gathered on the client tick and drawn after
 * the translucent blocks, each tested against the frustum first; the
 * beam is skipped while the camera stands inside its width.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class StoneBeams {
    private StoneBeams() {
    }

    /** The beam's shape rules. */
    public static final class Rules {
        /** Beam height, blocks (config). */
        public static final int HEIGHT = 200;
        /**
         * Bounds that height() clamps the configured beam height into: a written 5 becomes 10, and
         * a written 2000 becomes 1000.
         */
        public static final int LEAST_HEIGHT = 10;
        public static final int MOST_HEIGHT = 1000;
        /** Beam width, hundredths of a block (config). */
        public static final int WIDTH = 80;
        /**
         * Bounds for width(), in hundredths of a block, so the full beam is between 0.1 and 3
         * blocks wide.
         */
        public static final int LEAST_WIDTH = 10;
        public static final int MOST_WIDTH = 300;
        /** How far away a stone may lie and still get a beam, blocks (config). */
        public static final int DISTANCE = 100;
        /**
         * Bounds for distance(), in blocks; shown() and farShare() both use the clamped value, so
         * a written 0 still gives a reach of 10 blocks.
         */
        public static final int LEAST_DISTANCE = 10;
        public static final int MOST_DISTANCE = 500;
        /** The core's share of the half width, percent. */
        public static final int CORE_PERCENT = 50;
        /** The core's alpha, and the edge's alpha where it meets the core. */
        public static final int CORE_ALPHA = 240;
        /**
         * Alpha of each edge where it meets the core; column() fades each edge from this value
         * down to 0 at its outer side.
         */
        public static final int EDGE_ALPHA = 200;
        /** How much of the beam fades out under the top, percent of the
         * height. */
        public static final int FADE_PERCENT = 30;
        /** The last part of the reach over which the beam fades out,
         * percent of the reach. */
        public static final int FAR_FADE_PERCENT = 10;
        /** The core colour for tier 3: black. */
        public static final int CHAOS_CORE = 0;

        private Rules() {
        }

        /**
         * Clamps written into least..most; because max is applied last, least wins if the bounds
         * were ever crossed.
         */
        static int held(int written, int least, int most) {
            return Math.max(least, Math.min(most, written));
        }

        public static int height(int written) {
            return held(written, LEAST_HEIGHT, MOST_HEIGHT);
        }

        public static int width(int written) {
            return held(written, LEAST_WIDTH, MOST_WIDTH);
        }

        public static int distance(int written) {
            return held(written, LEAST_DISTANCE, MOST_DISTANCE);
        }

        /**
         * Whether a stone's beam is asked for at all — on, unstable,
         * lying, and within the reach.
         */
        public static boolean shown(boolean on, int tier, boolean lying,
                                    double distance, int written) {
            // All conditions must hold, and the reach is the clamped configured distance, so at
            // the default 100 a stone 120 blocks away gets no beam.
            return on
                    && UnstableStones.Rules.unstable(tier)
                    && lying
                    && distance >= 0.0
                    && distance <= distance(written);
        }

        /** The top of the beam, given its bottom. */
        public static double top(double bottom, int written) {
            // Adds the clamped height to the bottom: a stone at y 64 with the default 200 gives a
            // top at 264.
            return bottom + height(written);
        }

        /** Half the beam's width, blocks. */
        public static double halfWidth(int written) {
            // Width is in hundredths and this returns half of it, hence the division by 200: the
            // default 80 gives 0.4 blocks.
            return width(written) / 200.0;
        }

        /** Half the core's width, blocks. */
        public static double coreHalfWidth(int written) {
            // With the default width, 0.4 * 50 / 100 gives a core half width of 0.2 blocks,
            // leaving 0.2 blocks of edge on each side.
            return halfWidth(written) * CORE_PERCENT / 100.0;
        }

        /** The core's colour — the tier's colour, black at tier 3. */
        public static int coreColour(int tier) {
            // Only tier 3 swaps the core to CHAOS_CORE; its edges keep the tier colour from
            // edgeColour().
            return tier == 3 ? CHAOS_CORE : HigherStones.Rules.colour(tier);
        }

        /** The edge's colour — the tier's colour. */
        public static int edgeColour(int tier) {
            return HigherStones.Rules.colour(tier);
        }

        /** Where the column begins to fade, as a height share. */
        public static double fadeFrom() {
            // With FADE_PERCENT at 30 this is 0.7, so the top 30 percent of the column fades.
            return 1.0 - (double) FADE_PERCENT / 100.0;
        }

        /** How much of the beam still shines at this height share: all
         * of it until the fade, tapering to nothing at the very top. */
        public static double rise(double along) {
            // A negative share counts as below the beam and gives 0; any share up to 0.7 shines
            // fully.
            if (along <= fadeFrom()) {
                return along < 0.0 ? 0.0 : 1.0;
            }
            if (along >= 1.0) {
                return 0.0;
            }
            // Linear between the fade start and the top: at 0.85 this is 0.15 / 0.3 = 0.5.
            return (1.0 - along) / (1.0 - fadeFrom());
        }

        /**
         * How much of the beam still shines at this distance: all of it
         * until the last FAR_FADE_PERCENT of the reach, tapering to
         * nothing at the reach.
         */
        public static double farShare(double distance, int written) {
            double far = distance(written);
            // The fade starts at 90 percent of the clamped reach, which lines up with the cut-off
            // in shown(); at the default 100 blocks the band runs from 90 to 100.
            double from = far * (100 - FAR_FADE_PERCENT) / 100.0;
            if (distance <= from) {
                return 1.0;
            }
            if (distance >= far) {
                return 0.0;
            }
            // Linear over the band: at 95 blocks this is (100 - 95) / (100 - 90) = 0.5.
            return (far - distance) / (far - from);
        }

        /** Whether the camera stands horizontally within the beam's half
         * width. */
        public static boolean inside(double across, int written) {
            // The camera also counts as inside at exactly the half width, which keeps across
            // strictly above zero for the division in draw().
            return across <= halfWidth(written);
        }

        /** An alpha scaled by a share, held to 0..255. */
        public static int alpha(int base, double share) {
            // The share is clamped to 0..1 before scaling and the rounded result to 0..255:
            // alpha(200, 0.5) gives 100.
            return held((int) Math.round(base * Math.max(0.0, Math.min(1.0, share))), 0, 255);
        }
    }

    /** The stones to draw beams for, rebuilt on the tick so the frame
     * only draws. */
    private static final List<ItemEntity> LYING = new ArrayList<>();

    @SubscribeEvent
    public static void onStoneBeamsTick(TickEvent.ClientTickEvent event) {
        // Only the END phase rebuilds, so the list is rebuilt once per tick rather than twice.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // Cleared before the search, so every early return in find() leaves no beams, for example
        // when beams are turned off in config.
        LYING.clear();
        try {
            find();
        } catch (RuntimeException fault) {
            // A failure part way through could leave a partial list; clearing it drops that list
            // until the next tick rebuilds it.
            LYING.clear();
        }
    }

    /** Walks the level's entities for lying stones that get a beam. */
    private static void find() {
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        LocalPlayer player = mc.f_91074_;
        if (level == null || player == null) {
            return;
        }
        boolean on = StoneConfig.beamShown();
        if (!on) {
            return;
        }
        for (Entity entity : level.m_104735_()) {
            // Skips entities that are not item entities, and item entities for which m_213877_ is
            // true.
            if (!(entity instanceof ItemEntity item) || item.m_213877_()) {
                continue;
            }
            // Stacks that HigherStones has no rung for get no beam.
            HigherStones.Rung rung = HigherStones.rungOf(item.m_32055_());
            if (rung == null) {
                continue;
            }
            // Any one of three contact states counts as lying; a stone for which all three are
            // false fails shown().
            boolean lying = item.m_20096_() || item.m_20069_() || item.m_20077_();
            // Straight-line distance from the stone to the player, which shown() compares against
            // the clamped reach.
            double distance = Math.sqrt(item.m_20238_(player.m_20182_()));
            if (Rules.shown(on, rung.tier(), lying, distance, StoneConfig.beamDistance())) {
                LYING.add(item);
            }
        }
    }

    @SubscribeEvent
    public static void onStoneBeamsRender(RenderLevelStageEvent event) {
        // Only one render stage draws, and nothing is done when the last tick found no stones.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS || LYING.isEmpty()) {
            return;
        }
        try {
            draw(event);
        } catch (RuntimeException fault) {
            // A failing beam must not break the frame.
            LYING.clear();
        }
    }

    private static void draw(RenderLevelStageEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return;
        }
        Vec3 cam = event.getCamera().m_90583_();
        // The camera-relative positions written by vertex() are transformed by this pose matrix.
        Matrix4f matrix = event.getPoseStack().m_85850_().m_252922_();
        // The partial tick interpolates each stone's position between ticks, so a moving stone's
        // beam follows it smoothly.
        float partial = event.getPartialTick();
        int height = StoneConfig.beamHeight();
        int width = StoneConfig.beamWidth();
        int far = StoneConfig.beamDistance();
        double half = Rules.halfWidth(width);
        double core = Rules.coreHalfWidth(width);

        // All beams share one consumer of Beam.TYPE, and its batch is ended once after the loop.
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        VertexConsumer out = buffers.m_6299_(Beam.TYPE);
        boolean drew = false;
        for (ItemEntity item : LYING) {
            // The list was filled on the last tick, so each entity is checked again: it is skipped
            // when m_213877_ is true or when it is no longer in the current client level.
            if (item.m_213877_() || item.m_9236_() != mc.f_91073_) {
                continue;
            }
            HigherStones.Rung rung = HigherStones.rungOf(item.m_32055_());
            if (rung == null) {
                continue;
            }
            Vec3 at = item.m_20318_(partial);
            double bottom = at.f_82480_;
            double top = Rules.top(bottom, height);
            // The culling box spans the half width on x and z and the full height, so a column
            // stays drawn while any part of it is in view.
            if (!event.getFrustum().m_113029_(new AABB(at.f_82479_ - half, bottom, at.f_82481_ - half,
                    at.f_82479_ + half, top, at.f_82481_ + half))) {
                continue;
            }
            double dx = cam.f_82479_ - at.f_82479_;
            double dy = cam.f_82480_ - at.f_82480_;
            double dz = cam.f_82481_ - at.f_82481_;
            // Horizontal distance from the camera to the beam's axis; the beam is vertical, so
            // height plays no part here.
            double across = Math.sqrt(dx * dx + dz * dz);
            if (Rules.inside(across, width)) {
                continue;
            }
            // The far fade uses the full three-dimensional distance from the camera, which can
            // differ from the player distance used in find().
            double share = Rules.farShare(Math.sqrt(dx * dx + dy * dy + dz * dz), far);
            if (share <= 0.0) {
                continue;
            }
            // Horizontal unit vector across the line of sight, so the
            // column faces the camera.
            double sx = -dz / across;
            double sz = dx / across;
            column(out, matrix, cam, at.f_82479_, at.f_82481_, bottom, top, sx, sz,
                    half, core, rung.tier(), share);
            drew = true;
        }
        // The batch is ended only when at least one column was emitted.
        if (drew) {
            buffers.m_109912_(Beam.TYPE);
        }
    }

    /**
     * One stone's column: an edge strip, the core strip and another edge
     * strip side by side, the edges fading out towards the outside.
     */
    private static void column(VertexConsumer out, Matrix4f matrix, Vec3 cam,
                               double x, double z, double bottom, double top,
                               double sx, double sz, double half, double core,
                               int tier, double share) {
        // Height where the top fade starts: with bottom 64 and top 264 it is 64 + 200 * 0.7 = 204.
        double fade = bottom + (top - bottom) * Rules.fadeFrom();
        int edge = Rules.edgeColour(tier);
        int dark = Rules.coreColour(tier);
        // Left edge from -half to -core, with alpha 0 on the outside rising to EDGE_ALPHA at the
        // core.
        strip(out, matrix, cam, x, z, bottom, fade, top, sx, sz, -half, -core,
                edge, 0, Rules.EDGE_ALPHA, share);
        // Core from -core to core, at CORE_ALPHA on both sides and in the core colour.
        strip(out, matrix, cam, x, z, bottom, fade, top, sx, sz, -core, core,
                dark, Rules.CORE_ALPHA, Rules.CORE_ALPHA, share);
        // The right edge mirrors the left: EDGE_ALPHA at the core, falling to 0 on the outside.
        strip(out, matrix, cam, x, z, bottom, fade, top, sx, sz, core, half,
                edge, Rules.EDGE_ALPHA, 0, share);
    }

    /**
     * One strip of the column: a quad from the bottom up to the fade at
     * full alpha, and a quad from the fade to the top fading out.
     */
    private static void strip(VertexConsumer out, Matrix4f matrix, Vec3 cam,
                              double x, double z, double bottom, double fade,
                              double top, double sx, double sz,
                              double from, double to, int colour,
                              int alphaFrom, int alphaTo, double share) {
        // The strip's ends are offsets from the axis along the side vector, so the strip lies
        // across the line of sight.
        double ax = x + sx * from;
        double az = z + sz * from;
        double bx = x + sx * to;
        double bz = z + sz * to;
        // Both lower alphas are scaled by the distance share: at share 0.5, an EDGE_ALPHA corner
        // drops from 200 to 100.
        int lowA = Rules.alpha(alphaFrom, share);
        int lowB = Rules.alpha(alphaTo, share);
        // rise(1.0) is 0, so the top corners are fully transparent and the upper quad fades
        // linearly from the fade height to the top.
        int topA = Rules.alpha(alphaFrom, share * Rules.rise(1.0));
        int topB = Rules.alpha(alphaTo, share * Rules.rise(1.0));
        // The low section, bottom to fade.
        vertex(out, matrix, cam, ax, bottom, az, colour, lowA);
        vertex(out, matrix, cam, bx, bottom, bz, colour, lowB);
        vertex(out, matrix, cam, bx, fade, bz, colour, lowB);
        vertex(out, matrix, cam, ax, fade, az, colour, lowA);
        // The high section, fade to top.
        vertex(out, matrix, cam, ax, fade, az, colour, lowA);
        vertex(out, matrix, cam, bx, fade, bz, colour, lowB);
        vertex(out, matrix, cam, bx, top, bz, colour, topB);
        vertex(out, matrix, cam, ax, top, az, colour, topA);
    }

    private static void vertex(VertexConsumer out, Matrix4f matrix, Vec3 cam,
                               double x, double y, double z, int colour, int alpha) {
        // Positions are taken relative to the camera.
        out.m_252986_(matrix, (float) (x - cam.f_82479_),
                (float) (y - cam.f_82480_), (float) (z - cam.f_82481_))
                .m_6122_(colour >> 16 & 0xFF, colour >> 8 & 0xFF, colour & 0xFF, alpha)
                .m_5752_();
    }

    /** A translucent, sorted quad stream for the beams. */
    private static final class Beam extends RenderType {
        private Beam(String name, VertexFormat format, VertexFormat.Mode mode,
                     int size, boolean crumbling, boolean sort, Runnable setup, Runnable clear) {
            super(name, format, mode, size, crumbling, sort, setup, clear);
        }

        /**
         * Built once when Beam is loaded, in quad mode to match the four-vertex groups from
         * strip(), with sorting on so overlapping translucent quads draw in depth order.
         */
        static final RenderType TYPE = m_173215_("teldavo_realm_expansion_stone_beam",
                DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 256, false, true,
                RenderType.CompositeState.m_110628_()
                        .m_173292_(f_173104_)
                        .m_110685_(f_110139_)
                        .m_110661_(f_110110_)
                        .m_110687_(f_110115_)
                        .m_110691_(false));
    }
}
