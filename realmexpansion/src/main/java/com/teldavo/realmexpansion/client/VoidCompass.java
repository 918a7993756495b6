/*
 * Draws a HUD instrument while the client stands in a dimension that the server has reported as
 * space: three coloured axes inside a ring show how the world axes sit in the current view, with
 * the facing octant written below. If a course was last heard for this same dimension, its target
 * is projected through the view basis. It is marked either by a bracket sized to its apparent size
 * or by an arrow on the screen rim, with a line giving name, blocks left and optional time. The
 * nested Rules hold the projection and sizing maths as pure static functions, so draw only gathers
 * state and paints.
 */
package com.teldavo.realmexpansion.client;

import com.teldavo.realmexpansion.content.HomeWorlds;
import com.teldavo.realmexpansion.content.Universe;
import com.teldavo.realmexpansion.content.UniverseGravity;
import com.teldavo.realmexpansion.content.VoidBearings;
import com.teldavo.realmexpansion.network.CourseInfoPacket;
import com.teldavo.realmexpansion.network.SpaceSpheresPacket;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * HUD compass for space dimensions: a small axis ball with the bearing the
 * view faces, and, when a course is known, a bracket on the destination or an
 * arrow at the screen edge pointing towards it.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class VoidCompass {

    private VoidCompass() {
    }

    /** Overlay registration id. */
    public static final String NAME = "void_compass";

    /**
     * Prefix of the translation keys; draw appends "course" or "course.far" to pick the course
     * line.
     */
    static final String KEY = "overlay.teldavo_realm_expansion.compass.";

    /**
     * Overlay registration fires on the mod bus, while the logging-out handler of the outer class
     * listens on the Forge bus, so the two need separate subscriber classes.
     */
    @Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class Overlay {
        private Overlay() {
        }

        @SubscribeEvent
        public static void onRegisterVoidCompass(RegisterGuiOverlaysEvent event) {
            // Registered above all overlays, so the compass is painted over every other HUD
            // element.
            event.registerAboveAll(NAME, VoidCompass::draw);
        }
    }

    /** Forgets the last heard course when leaving the server. */
    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        CourseInfoPacket.forget();
    }

    /**
     * The basis of the craft being flown if there is one, otherwise the
     * camera's.
     *
     * @return rows {@code {forward, up, right}}, each {@code {x, y, z}}
     */
    static double[][] view(Minecraft mc) {
        // A non-null craft basis wins, so while flying a craft the compass follows the craft's
        // attitude rather than where the camera looks.
        double[][] craft = FreeFlight.basis();
        if (craft != null) return craft;
        var camera = mc.f_91063_.m_109153_();
        var f = camera.m_253058_();
        var u = camera.m_253028_();
        var l = camera.m_252775_();
        // The third camera vector is negated so the rows match the forward, up, right order that
        // draw, axis and project all index as 0, 1, 2.
        return new double[][] {
                { f.x(), f.y(), f.z() },
                { u.x(), u.y(), u.z() },
                { -l.x(), -l.y(), -l.z() } };
    }

    // -- the overlay --------------------------------------------------------

    static void draw(ForgeGui gui, GuiGraphics g, float partialTick, int width, int height) {
        var mc = gui.getMinecraft();
        // Returns when the HUD is hidden or there is no player or level yet, before anything reads
        // the player or the dimension.
        if (mc.f_91066_.f_92062_ || mc.f_91074_ == null || mc.f_91073_ == null) return;
        if (UniverseGravity.standsDown()) return;

        var dimension = Universe.idOf(mc.f_91073_.m_46472_());
        var told = SpaceSpheresPacket.heard(dimension);

        // Knows nothing -> draws nothing.
        if (told == null || !told.space()) return;

        double[][] view = view(mc);
        double[] f = view[0];
        double[] u = view[1];
        double[] r = view[2];

        // ---- the instrument -----------------------------------------------
        int cx = width / 2, cy = 20;
        // Ring radius 12 sits just outside the 10-pixel axes, so the axis tips land inside it.
        ring(g, cx, cy, 12, 0x80FFFFFF);
        axis(g, cx, cy, new double[] { 1, 0, 0 }, u, r, 0xFFE05A5A); // x
        axis(g, cx, cy, new double[] { 0, 1, 0 }, u, r, 0xFF6AE07A); // y
        axis(g, cx, cy, new double[] { 0, 0, 1 }, u, r, 0xFF6A9AFF); // z

        var octant = VoidBearings.Rules.octant(f[0], f[1], f[2]);
        var orient = Component.m_237113_(octant.sign + " ")
                .m_7220_(Component.m_237115_(octant.nameKey()))
                .m_130946_(" \u00b7 ")
                .m_7220_(Component.m_237115_(octant.meaningKey()));
        // Text goes at cy + BALL + 6 = 36, just under the ball.
        g.m_280653_(mc.f_91062_, orient, cx, cy + Rules.BALL + 6, 0xFFE8E0C0);

        // ---- the course ---------------------------------------------------
        var course = CourseInfoPacket.heard();
        // A course heard for another dimension is ignored, because its coordinates would mean
        // nothing here; the ball and octant are still drawn.
        if (course == null || !course.space().equals(dimension)) return;

        Vec3 eye = mc.f_91063_.m_109153_().m_90583_();
        double dx = course.x() - eye.f_82479_, dy = course.y() - eye.f_82480_, dz = course.z() - eye.f_82481_;
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // The field of view feeds both the projection scale and the bracket size, so the marker
        // tracks zoom.
        double fov = mc.f_91066_.m_231837_().m_231551_();

        double[] at = Rules.project(dx, dy, dz, f, u, r, fov, width, height);

        // Show the course's target if it has one, otherwise its name.
        var name = nameOf(course.target().isEmpty() ? course.name() : course.target());
        // Locale.ROOT grouping gives e.g. 12345 as "12,345" whatever the client's language.
        String blocks = String.format(Locale.ROOT, "%,d", Rules.blocks(distance, course.radius()));
        // A negative seconds value selects the "course.far" line, which has no time argument.
        var line = course.seconds() >= 0
                ? Component.m_237110_(KEY + "course",
                        name, blocks, Rules.time(course.seconds()))
                : Component.m_237110_(KEY + "course.far", name, blocks);

        // Any part of the course line that depends only on course data was settled above, so both
        // branches show the same text.
        if (Rules.onScreen(at, width, height, Rules.EDGE_INSET)) {
            // Bracket sized to how large the destination looks from here.
            double across = course.radius() / Math.max(1.0, distance) * height
                    / Math.tan(Math.toRadians(Math.max(1, fov)) / 2.0);
            int half = Rules.bracket(across);

            int bx = (int) Math.round(at[0]), by = (int) Math.round(at[1]);
            bracket(g, bx, by, half, 0xFFFFD870);
            g.m_280653_(mc.f_91062_, line, bx, by + half + 4, 0xFFFFE8B0);
        } else {
            // Off screen: arrow into it at the edge, facing it, with the line.
            double[] edge = Rules.edge(at[0] - (at[2] > 0 ? width / 2.0 : 0),
                    at[1] - (at[2] > 0 ? height / 2.0 : 0), width, height);
            arrow(g, edge[0], edge[1], edge[2], edge[3], 0xFFFFD870);
            // The label sits 14 pixels back from the arrow tip, towards the screen centre, so it
            // does not run off the rim.
            int tx = (int) Math.round(edge[0] - edge[2] * 14);
            int ty = (int) Math.round(edge[1] - edge[3] * 14);
            g.m_280653_(mc.f_91062_, line, tx, ty - 4, 0xFFFFE8B0);
        }
    }

    // -- drawing ------------------------------------------------------------

    /** One of our axes: from the centre, pointing wherever that axis points. */
    private static void axis(GuiGraphics g, int cx, int cy, double[] a, double[] u, double[] r, int colour) {
        // Dot products with right and up give the axis's screen direction, and y is negated
        // because screen y grows downward. An axis pointing straight along the view shrinks to a
        // dot at the centre.
        double sx = a[0] * r[0] + a[1] * r[1] + a[2] * r[2];
        double sy = -(a[0] * u[0] + a[1] * u[1] + a[2] * u[2]);
        // Eleven one-pixel dots at steps 0 to 10 make a 10-pixel line, matching Rules.BALL.
        int n = 10;
        for (int i = 0; i <= n; i++) {
            int x = (int) Math.round(cx + sx * i), y = (int) Math.round(cy + sy * i);
            g.m_280509_(x, y, x + 1, y + 1, colour);
        }
        int ex = (int) Math.round(cx + sx * n), ey = (int) Math.round(cy + sy * n);
        g.m_280509_(ex - 1, ey - 1, ex + 2, ey + 2, colour); // the tip, so you can read which way
    }

    private static void ring(GuiGraphics g, int cx, int cy, double radius, int colour) {
        // At least 24 points; for radius 12 it uses 72, which is dense enough to read as a circle.
        int n = Math.max(24, (int) (radius * 6));
        for (int i = 0; i < n; i++) {
            double a = i * 2 * Math.PI / n;
            int x = (int) Math.round(cx + radius * Math.cos(a));
            int y = (int) Math.round(cy + radius * Math.sin(a));
            g.m_280509_(x, y, x + 1, y + 1, colour);
        }
    }

    private static void bracket(GuiGraphics g, int x, int y, int half, int colour) {
        // Each corner arm is a third of the half-width but never under 3 pixels, so small brackets
        // still show their corners.
        int arm = Math.max(3, half / 3);
        for (int sx : new int[] { -1, 1 })
            for (int sy : new int[] { -1, 1}) {
                // The corner sits at (x ± half, y ± half); its two arms run back towards the
                // centre, and min/max keep each fill rectangle's left and top below its right and
                // bottom.
                int cx = x + sx * half, cy = y + sy * half;
                g.m_280509_(Math.min(cx, cx - sx * arm), cy, Math.max(cx, cx - sx * arm) + 1, cy + 1, colour);
                g.m_280509_(cx, Math.min(cy, cy - sy * arm), cx + 1, Math.max(cy, cy - sy * arm) + 1, colour);
            }
    }

    private static void arrow(GuiGraphics g, double x, double y, double ux, double uy, int colour) {
        // Fills a triangle whose tip is at (x, y) along the unit direction (ux, uy). Row i lies 8
        // − i pixels behind the tip and spans ±0.6 of that distance across, so the base is about
        // 9.6 pixels wide; (−uy, ux) is the across direction.
        for (int i = 0; i <= 8; i++) {
            double back = 8 - i, wide = back * 0.6;
            for (double s = -wide; s <= wide; s += 0.5) {
                int px = (int) Math.round(x - ux * back - uy * s);
                int py = (int) Math.round(y - uy * back + ux * s);
                g.m_280509_(px, py, px + 1, py + 1, colour);
            }
        }
    }

    private static Component nameOf(String id) {
        var key = HomeWorlds.Rules.nameKey(id);
        // Uses the translated world name only when the language has that key; otherwise it falls
        // back to a readable form of the id's path.
        if (key != null && Language.m_128107_().m_6722_(key)) return Component.m_237115_(key);
        return Component.m_237113_(HomeWorlds.Rules.readable(HomeWorlds.Rules.pathOf(id)));
    }

    // -- the rule -----------------------------------------------------------

    public static final class Rules {
        private Rules() {
        }

        /** Length of each axis of the ball, in pixels. */
        public static final int BALL = 10;
        public static final int BALL_TOP = BALL + 10;
        /**
         * Margin kept from every screen edge, both for counting a point as on screen and for where
         * the rim arrow is placed.
         */
        public static final int EDGE_INSET = 20;

        /** Smallest and largest bracket half-width, in pixels. */
        public static final int BRACKET_LEAST = 10;
        public static final int BRACKET_MOST = 60;

        /**
         * Project a view-relative point onto the screen.
         *
         * @return {@code {x, y, ahead}} — screen coordinates and {@code 1} when
         *         the point is in front; when it is behind, the raw side and
         *         negated rise with {@code 0}, for {@link #edge} to turn into a
         *         direction at the rim.
         */
        public static double[] project(double dx, double dy, double dz,
                double[] f, double[] u, double[] r, double fov, int width, int height) {
            double ahead = dx * f[0] + dy * f[1] + dz * f[2];
            double side = dx * r[0] + dy * r[1] + dz * r[2];
            double rise = dx * u[0] + dy * u[1] + dz * u[2];

            // The field of view is clamped to 1–179 degrees so the tangent stays finite and
            // positive; e.g. height 480 at fov 90 gives scale 240.
            double scale = height / 2.0 / Math.tan(Math.toRadians(Math.max(1, Math.min(179, fov))) / 2.0);
            // The negated test also catches NaN. Points at or behind the eye plane cannot be
            // divided by ahead, so only their direction is returned, with 0 marking them as
            // behind.
            if (!(ahead > 1e-6)) return new double[] { side, -rise, 0 };

            return new double[] {
                    width / 2.0 + (side / ahead) * scale,
                    height / 2.0 - (rise / ahead) * scale,
                    1 };
        }

        /** True only if the projected point is in front and inside the inset. */
        public static boolean onScreen(double[] projected, int width, int height, int inset) {
            // A behind point always fails here, whatever its first two values, because its third
            // is 0.
            return projected[2] > 0
                    && projected[0] >= inset && projected[0] <= width - inset
                    && projected[1] >= inset && projected[1] <= height - inset;
        }

        /**
         * Where to draw the pointer at the rim, and which way it points.
         *
         * @return {@code {x, y, dirX, dirY}} with {@code dir} a unit vector.
         */
        public static double[] edge(double nx, double ny, int width, int height) {
            double length = Math.hypot(nx, ny);
            // A zero offset has no direction, so it falls back to the bottom centre of the inset
            // area pointing down.
            if (!(length > 1e-9)) return new double[] { width / 2.0, height - EDGE_INSET, 0, 1 };
            double ux = nx / length, uy = ny / length;

            double halfW = width / 2.0 - EDGE_INSET, halfH = height / 2.0 - EDGE_INSET;
            // Scales the unit direction until it first meets the inset rectangle; e.g. 640×480
            // with direction (1, 0) gives t = 300, placing the arrow at (620, 240).
            double t = Math.min(
                    Math.abs(ux) > 1e-9 ? halfW / Math.abs(ux) : Double.MAX_VALUE,
                    Math.abs(uy) > 1e-9 ? halfH / Math.abs(uy) : Double.MAX_VALUE);
            return new double[] { width / 2.0 + ux * t, height / 2.0 + uy * t, ux, uy };
        }

        /** Half-width of the bracket, in screen pixels, from the apparent size. */
        public static int bracket(double across) {
            if (!(across > 0)) return Rules.BRACKET_LEAST;
            // Half the apparent size plus 2, clamped to 10–60; e.g. across 30 gives 17, and across
            // 200 gives 60.
            return (int) Math.max(Rules.BRACKET_LEAST, Math.min(Rules.BRACKET_MOST, Math.round(across / 2) + 2));
        }

        /** Distance left to the surface, never negative. */
        public static long blocks(double distance, double offeredRadius) {
            // A negative radius counts as 0, and being inside the radius yields 0; e.g. distance
            // 1000.4 with radius 200 gives 800.
            return Math.max(0, Math.round(distance - Math.max(0, offeredRadius)));
        }

        /** Seconds below a minute, minutes-and-seconds above; empty when negative. */
        public static String time(int seconds) {
            if (seconds < 0) return "";
            if (seconds < 60) return seconds + " s";
            // Minutes and zero-padded seconds; e.g. 125 gives "2:05", while 45 gives "45 s" above.
            return String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60);
        }
    }
}
