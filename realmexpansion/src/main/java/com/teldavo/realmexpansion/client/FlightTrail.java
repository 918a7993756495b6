/*
 * Builds and draws a fading, camera-facing glow ribbon that trails a moving rider. A caller first
 * stores one frame's pose stack, buffer source, camera, partial value, rider and ridden stack
 * through frame. drawsInstead later spends that capture once, calling draw, which updates a shared
 * newest-first queue of timed points. The pure checks in Rules then decide which points survive,
 * and ribbon turns the survivors into textured quads. All state is static, so one trail and one
 * pending capture exist at a time.
 */
package com.teldavo.realmexpansion.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.teldavo.realmexpansion.content.SteepedFlight;
import com.teldavo.realmexpansion.content.WaterGrade;

import java.util.ArrayDeque;
import java.util.Iterator;

import net.minecraft.Util;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * The glowing trail drawn behind a flying rider.
 *
 * <p>The pure decisions (spacing, fading, colour and when the trail breaks) live in the
 * nested {@link Rules} class and take plain numbers only. This class keeps the point
 * queue and turns it into a camera-facing ribbon.
 */
public final class FlightTrail {
    private FlightTrail() {}

    /**
     * Texture bound through the render type chosen in ribbon; every quad samples it at v = 0.5,
     * with u running 0 to 1 across the width.
     */
    static final ResourceLocation GLOW = new ResourceLocation(
            "teldavo_realm_expansion", "textures/misc/qi_glow.png");

    /** Packed full block and sky light. */
    private static final int FULL_BRIGHT = 0xF000F0;

    /** One remembered trail point: where the rider stood, and when. */
    private record Point(double x, double y, double z, long time) {}

    /** Newest point first. */
    private static final ArrayDeque<Point> POINTS = new ArrayDeque<>();

    /** When the trail last drew, in milliseconds; a long pause clears the trail. */
    private static long lastDrawn;

    /** The pipeline captured by {@link #frame}, consumed by {@link #drawsInstead}. */
    private static PoseStack framePose;
    private static MultiBufferSource framePlace;
    private static Vec3 frameCamera;
    private static float framePartial;
    private static AbstractClientPlayer frameRider;
    /**
     * The capture fields hold only one frame; a second call to frame before drawsInstead
     * overwrites the first.
     */
    private static ItemStack frameRiding = ItemStack.f_41583_;
    /** Whether the captured frame should draw the trail. */
    private static boolean frameShown;

    /** Captures this frame's pipeline and rider for a later {@link #drawsInstead}. */
    static void frame(
            PoseStack pose, MultiBufferSource place, Vec3 camera, float partial,
            AbstractClientPlayer rider, ItemStack riding, boolean shown) {
        frameShown = shown;
        framePose = pose;
        framePlace = place;
        frameCamera = camera;
        framePartial = partial;
        frameRider = rider;
        // A null stack is replaced by the empty-stack constant, so draw and SteepedFlight.gradeOf
        // never receive null from the capture.
        frameRiding = riding == null ? ItemStack.f_41583_ : riding;
    }

    /**
     * Draws the trail from the captured frame, if one was captured, and releases the
     * capture either way.
     *
     * @return whether a frame had been captured
     */
    public static boolean drawsInstead() {
        // Nothing was captured, or the capture was already spent, so the caller is told no frame
        // was pending.
        if (framePose == null || frameRider == null) {
            return false;
        }
        // The finally block clears the capture even when draw throws, so a failed frame is not
        // drawn again on the next call.
        try {
            if (frameShown) {
                draw(framePose, framePlace, frameCamera, framePartial, frameRider, frameRiding);
            }
        } finally {
            forget();
        }
        // Returns true even when frameShown was false: the capture was consumed, whether or not a
        // ribbon was laid.
        return true;
    }

    /**
     * Drops the references to the frame's pipeline objects; framePartial and frameShown keep their
     * values until the next call to frame sets them again.
     */
    static void forget() {
        framePose = null;
        framePlace = null;
        frameCamera = null;
        frameRider = null;
        frameRiding = ItemStack.f_41583_;
    }

    /**
     * One frame: record the rider's position, drop points that are stale or broken off,
     * and lay the ribbon from the rider back along the remaining points.
     */
    static void draw(
            PoseStack pose, MultiBufferSource place, Vec3 camera, float partial,
            AbstractClientPlayer rider, ItemStack riding) {
        // The result is compared against the millisecond constants in Rules and stored as each
        // point's time.
        long now = Util.m_137550_();
        // lastDrawn starts at 0, so the first call always clears the queue; for example, frames
        // 300 ms apart exceed the 250 ms limit and restart the trail every frame.
        if (now - lastDrawn > Rules.FRESH_AFTER_MS) {
            // Nothing was drawn for a while; start a fresh trail.
            POINTS.clear();
        }
        lastDrawn = now;
        // The head is built from partial and the two position readings on the rider, and it is
        // used both as the candidate new point and as the start of the drawn line.
        double hx = Mth.m_14139_(partial, rider.f_19790_, rider.m_20185_());
        double hy = Mth.m_14139_(partial, rider.f_19791_, rider.m_20186_());
        double hz = Mth.m_14139_(partial, rider.f_19792_, rider.m_20189_());
        double[] head = {hx, hy, hz};
        // Motion is the difference between the same two readings; its direction decides which
        // points lie ahead, and its length sets the break gap.
        double[] motion = {
                rider.m_20185_() - rider.f_19790_,
                rider.m_20186_() - rider.f_19791_,
                rider.m_20189_() - rider.f_19792_};
        Point newest = POINTS.peekFirst();
        double pace = Math.sqrt(motion[0] * motion[0] + motion[1] * motion[1] + motion[2] * motion[2]);
        if (newest != null) {
            // A jump too far from the newest point (e.g. a teleport) breaks the trail.
            double dx = hx - newest.x();
            double dy = hy - newest.y();
            double dz = hz - newest.z();
            // The gap grows with pace: pace 0.5 gives 10 + 5 = 15 blocks, and squared distances
            // are compared to avoid a square root.
            double gap = Rules.breakGap(pace);
            if (dx * dx + dy * dy + dz * dz > gap * gap) {
                POINTS.clear();
            }
        }
        // A new point only once the rider has moved off the last one.
        newest = POINTS.peekFirst();
        // Points closer than 0.1 blocks to the newest are not added, so a rider standing still
        // keeps one point whose age keeps growing until it expires.
        if (newest == null || Rules.spaced(newest.x(), newest.y(), newest.z(), hx, hy, hz)) {
            POINTS.addFirst(new Point(hx, hy, hz, now));
        }
        while (POINTS.size() > Rules.MOST_POINTS) POINTS.removeLast();
        // The queue is copied into plain arrays so Rules.kept can judge it without touching the
        // Point type.
        int count = POINTS.size();
        double[][] points = new double[count][];
        long[] times = new long[count];
        Iterator<Point> it = POINTS.iterator();
        int i = 0;
        while (it.hasNext()) {
            Point p = it.next();
            points[i] = new double[]{p.x(), p.y(), p.z()};
            times[i] = p.time();
            i++;
        }
        // kept counts from the newest point, so trimming from the tail drops exactly the points
        // after the first failure, including every older point beyond a break.
        int kept = Rules.kept(points, times, count, head, motion, now);
        while (POINTS.size() > kept) POINTS.removeLast();
        // With no surviving points there is nothing to join to the head.
        if (kept < 1) {
            return;
        }
        // The line starts at the rider's current position.
        double[][] line = new double[kept + 1][];
        long[] ages = new long[kept + 1];
        line[0] = head;
        int n = 1;
        it = POINTS.iterator();
        for (int k = 0; k < kept && it.hasNext(); k++) {
            Point p = it.next();
            // Skip a newest point that still stands on the head.
            if (k == 0 && !Rules.spaced(p.x(), p.y(), p.z(), hx, hy, hz)) {
                continue;
            }
            line[n] = new double[]{p.x(), p.y(), p.z()};
            ages[n] = now - p.time();
            n++;
        }
        // At least two positions are needed for one quad; this also covers the case where the only
        // kept point was skipped for standing on the head.
        if (n < 2) {
            return;
        }
        WaterGrade grade = SteepedFlight.gradeOf(riding);
        // An ungraded ride passes white and false, so colour returns plain white; a graded ride
        // passes only the low 24 bits of the tint.
        int[] rgb = Rules.colour(grade == null ? 0x00FFFFFF : (grade.tint() & 0x00FFFFFF), grade != null);
        ribbon(pose, place, camera, line, ages, n, rgb);
    }

    /** Lays the trail as a ribbon of quads that narrows and fades with age. */
    private static void ribbon(PoseStack pose, MultiBufferSource place, Vec3 camera,
                               double[][] line, long[] ages, int n, int[] rgb) {
        // One buffer is requested per call, and every segment's four vertices go into it in order.
        VertexConsumer out = place.m_6299_(RenderType.m_234338_(GLOW));
        Matrix4f matrix = pose.m_85850_().m_252922_();
        // Half-width at full freshness, in blocks; it is scaled by fade, so a point aged 750 ms is
        // drawn 0.1 blocks to each side.
        final double half = 0.2;
        // The ribbon is drawn this far below the tracked positions.
        final double drop = 0.1;
        // Per-point arrays are filled first because each quad needs the side, width and alpha of
        // both of its ends.
        double[][] side = new double[n][];
        float[] width = new float[n];
        int[] alpha = new int[n];
        for (int i = 0; i < n; i++) {
            // The tangent is the difference of the two neighbours, clamped at the ends, so the
            // first and last points use a one-sided difference.
            double[] before = line[Math.max(0, i - 1)];
            double[] after = line[Math.min(n - 1, i + 1)];
            double tx = after[0] - before[0];
            double ty = after[1] - before[1];
            double tz = after[2] - before[2];
            // The eye vector is taken to the lowered point, the same position the quads are drawn
            // at.
            double ex = camera.f_82479_ - line[i][0];
            double ey = camera.f_82480_ - (line[i][1] - drop);
            double ez = camera.f_82481_ - line[i][2];
            // Tangent x eye: perpendicular to the line, so the ribbon faces the camera.
            double sx = ty * ez - tz * ey;
            double sy = tz * ex - tx * ez;
            double sz = tx * ey - ty * ex;
            double length = Math.sqrt(sx * sx + sy * sy + sz * sz);
            if (length < 1.0E-8) {
                // The camera looks along the line; fall back to the horizontal perpendicular.
                sx = -tz;
                sy = 0.0;
                sz = tx;
                length = Math.sqrt(sx * sx + sz * sz);
                if (length < 1.0E-8) { sx = 1.0; length = 1.0; }
            }
            // The side vector is normalised so width alone sets how far each edge sits from the
            // centre line.
            side[i] = new double[]{sx / length, sy / length, sz / length};
            // Alpha follows the same fade as width: age 750 ms gives fade 0.5, width 0.1 and alpha
            // round(115.0) = 115.
            double fade = Rules.fade(ages[i]);
            width[i] = (float) (half * fade);
            alpha[i] = (int) Math.round(230.0 * fade);
        }
        // Each segment becomes one quad from point i to point i + 1, with the width and alpha of
        // each end, so neighbouring quads share edges.
        for (int i = 0; i < n - 1; i++) {
            // Segments invisible at both ends are skipped.
            if (alpha[i] <= 0 && alpha[i + 1] <= 0) {
                continue;
            }
            double[] p = line[i];
            double[] q = line[i + 1];
            // Positions are made relative to the camera before the conversion to float, keeping
            // precision far from the world origin.
            float px = (float) (p[0] - camera.f_82479_);
            float py = (float) (p[1] - drop - camera.f_82480_);
            float pz = (float) (p[2] - camera.f_82481_);
            float qx = (float) (q[0] - camera.f_82479_);
            float qy = (float) (q[1] - drop - camera.f_82480_);
            float qz = (float) (q[2] - camera.f_82481_);
            double[] sp = side[i];
            double[] sq = side[i + 1];
            // Vertices go in the order p plus side, q plus side, q minus side, p minus side; the
            // plus edge takes u 1 and the minus edge u 0.
            vertex(out, matrix, px + (float) sp[0] * width[i], py + (float) sp[1] * width[i], pz + (float) sp[2] * width[i], 1.0F, 0.5F, rgb, alpha[i]);
            vertex(out, matrix, qx + (float) sq[0] * width[i + 1], qy + (float) sq[1] * width[i + 1], qz + (float) sq[2] * width[i + 1], 1.0F, 0.5F, rgb, alpha[i + 1]);
            vertex(out, matrix, qx - (float) sq[0] * width[i + 1], qy - (float) sq[1] * width[i + 1], qz - (float) sq[2] * width[i + 1], 0.0F, 0.5F, rgb, alpha[i + 1]);
            vertex(out, matrix, px - (float) sp[0] * width[i], py - (float) sp[1] * width[i], pz - (float) sp[2] * width[i], 0.0F, 0.5F, rgb, alpha[i]);
        }
    }

    private static void vertex(VertexConsumer out, Matrix4f matrix,
                               float x, float y, float z, float u, float v,
                               int[] rgb, int alpha) {
        // Alpha is clamped to 0 to 255 here, and every vertex gets the fixed packed light, so the
        // glow ignores the world's lighting.
        out.m_252986_(matrix, x, y, z)
           .m_6122_(rgb[0], rgb[1], rgb[2], Math.max(0, Math.min(255, alpha)))
           .m_7421_(u, v)
           .m_86008_(OverlayTexture.f_118083_)
           .m_85969_(FULL_BRIGHT)
           .m_5601_(0.0F, 1.0F, 0.0F)
           .m_5752_();
    }

    /** The trail's decisions, on plain numbers only. */
    public static final class Rules {

        /** Lifetime of each point, in milliseconds. */
        public static final int LIFE_MS = 1500;

        /** How many points the trail may hold before the oldest is dropped. */
        public static final int MOST_POINTS = 200;

        /** Minimum distance between points, in hundredths of a block. */
        public static final int SPACING_HUNDREDTHS = 10;

        public static final int BREAK_BLOCKS = 10;

        public static final int BREAK_TICKS = 10;

        /** How long a pause in drawing may last before the trail is thrown away, in milliseconds. */
        public static final int FRESH_AFTER_MS = 250;

        /** Half-width of the ribbon, in hundredths of a block. */
        public static final int HALF_WIDTH_HUNDREDTHS = 20;

        /** The opacity of the newest point, out of 255. */
        public static final int HEAD_ALPHA = 230;

        /** How far the grade colour is lifted towards white, out of 100 per channel. */
        public static final int LIFT_TO_WHITE = 30;

        static final double STILL = 0.0001;

        private Rules() {}

        /**
         * Whether a point lies ahead of the head along the direction of motion. No motion
         * means nothing is ahead.
         */
        public static boolean ahead(double px, double py, double pz,
                                    double hx, double hy, double hz,
                                    double mx, double my, double mz) {
            // A squared motion length below 1.0E-8 counts as standing still, so no point is cut
            // for lying ahead.
            if (mx * mx + my * my + mz * mz < 1.0E-8) {
                return false;
            }
            // A positive dot product of the offset from the head with the motion means the point
            // lies in front of the rider.
            return (px - hx) * mx + (py - hy) * my + (pz - hz) * mz > 0.0;
        }

        /** The distance beyond which two neighbouring points no longer join; grows with pace. */
        public static double breakGap(double pace) {
            // Negative pace is treated as 0, so the gap is never below 10 blocks.
            return 10.0 + 10.0 * Math.max(0.0, pace);
        }

        /** Whether two points are at least the minimum spacing apart. */
        public static boolean spaced(double nx, double ny, double nz,
                                     double hx, double hy, double hz) {
            double dx = hx - nx;
            double dy = hy - ny;
            double dz = hz - nz;
            // SPACING_HUNDREDTHS of 10 gives 0.1 blocks, compared squared as 0.01.
            double spacing = SPACING_HUNDREDTHS / 100.0;
            return dx * dx + dy * dy + dz * dz >= spacing * spacing;
        }

        /**
         * How many points, newest first, survive: counting stops at the first point that is
         * too old, lies ahead of the head, or is too far from the previous kept point.
         */
        public static int kept(double[][] points, long[] times, int count,
                               double[] head, double[] motion, long now) {
            // The gap is fixed once from the motion length, so every link in the chain is judged
            // against the same distance.
            double gap = breakGap(Math.sqrt(motion[0] * motion[0] + motion[1] * motion[1]
                    + motion[2] * motion[2]));
            // The first link is measured from the head, then from each kept point to the next
            // older one.
            double lx = head[0];
            double ly = head[1];
            double lz = head[2];
            for (int i = 0; i < count; i++) {
                double[] p = points[i];
                // A point exactly LIFE_MS old is already dropped, and since the points run newest
                // first, all older ones go with it.
                if (now - times[i] >= LIFE_MS) return i;
                if (ahead(p[0], p[1], p[2], head[0], head[1], head[2],
                        motion[0], motion[1], motion[2])) return i;
                double dx = p[0] - lx;
                double dy = p[1] - ly;
                double dz = p[2] - lz;
                // For example, with a 10-block gap, points 2 and 13 blocks from their predecessors
                // give a count of 1.
                if (dx * dx + dy * dy + dz * dz > gap * gap) return i;
                lx = p[0];
                ly = p[1];
                lz = p[2];
            }
            return count;
        }

        /** The remaining opacity fraction of a point of the given age, from 1 down to 0. */
        public static double fade(long ageMs) {
            // Zero or negative ages, for example from a clock step, stay fully opaque rather than
            // exceeding 1.
            if (ageMs <= 0) return 1.0;
            // The fall is linear: 0 ms gives 1.0, 750 ms gives 0.5, and 1500 ms or more gives 0.
            return Math.max(0.0, 1.0 - ageMs / (double) LIFE_MS);
        }

        /** The drawn colour: white when ungraded, otherwise the grade lifted towards white. */
        public static int[] colour(int rgb, boolean graded) {
            if (!graded) {
                return new int[]{0xFF, 0xFF, 0xFF};
            }
            int[] out = new int[3];
            for (int i = 0; i < 3; i++) {
                // The shift runs 16, 8, 0, so out holds red, green and blue in that order.
                int c = (rgb >> (16 - 8 * i)) & 0xFF;
                // Each channel moves 30 percent of the way to 255 with integer division; for
                // example, 64 becomes 64 + 191 * 30 / 100 = 64 + 57 = 121.
                out[i] = c + (0xFF - c) * LIFT_TO_WHITE / 100;
            }
            return out;
        }
    }
}
