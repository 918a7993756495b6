/*
 * Draws the server-sent spheres for the current world just after the sky. Each body is pulled
 * within half the far plane, kept at least a degree wide, turned, scaled and drawn as a lit
 * textured globe, optional glow shells and an optional surface marker. Bodies are drawn farthest
 * first with depth writes off, so nearer ones paint over farther ones. The cube and the shells are
 * built once and cached. The globe is rebuilt into one shared buffer for every body, so each
 * body's globe must be drawn before the next one is built.
 */
package com.teldavo.realmexpansion.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;
import com.teldavo.realmexpansion.content.Universe;
import com.teldavo.realmexpansion.content.UniverseGravity;
import com.teldavo.realmexpansion.network.SkyLayersPacket;
import com.teldavo.realmexpansion.network.SpaceSpheresPacket;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Draws the spheres the server sent for this world on the sky, after the sky itself: a textured,
 * lit globe, an optional glow of shells around it, and an optional marker on its surface.
 *
 * <p>The sizes, cuts, distances and light are worked out in {@link Rules}.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class SpacePlanets {

    /**
     * Only static handlers and helpers live here, so no instance is ever made.
     */
    private SpacePlanets() {}

    /**
     * How the bodies are cut, sized and lit. The numbers used below live here.
     */
    public static final class Rules {

        /** The texture atlas is this many face-sized cells wide... */
        public static final int COLUMNS = 8;

        /** ...and this many high. */
        public static final int ROWS = 4;

        /**
         * Subdivisions per cube face, finer the wider the body looks.
         */
        public static final int NEAR_CUTS = 40;
        /**
         * Used below 30 and at or above 10 degrees of angular radius.
         */
        public static final int MIDDLE_CUTS = 20;
        /**
         * Used below 10 degrees. Each face is then 10×10 quads, so 600 quads per globe, against
         * 9600 at NEAR_CUTS.
         */
        public static final int FAR_CUTS = 10;

        /**
         * Angular size, in degrees, at or above which the finer count is used.
         */
        public static final double NEAR_LOOK = 30;

        /**
         * Together with NEAR_LOOK this splits angular sizes into the three cut counts. For
         * example, a body 15 degrees wide gets MIDDLE_CUTS.
         */
        public static final double MIDDLE_LOOK = 10;

        /** Once the drawn distance to the surface reaches this, the share is left as it is. */
        public static final double NEAR_LEAST = 1;

        /**
         * Percent of the far plane the distance to a body's horizon is fitted into.
         */
        public static final int HORIZON_PERCENT = 90;

        public static final double NEAR_PLANE = 0.05;

        /**
         * Least marker size, in thousandths of the body's radius.
         */
        public static final int MARK_PER_MILLE = 40;

        /**
         * Least marker size as an angle seen from the eye, in arcminutes.
         */
        public static final int MARK_LOOK = 20;

        /** Direction of the light, in degrees around and above the horizon. */
        public static final double SUN_BEARING = 30;

        /**
         * Together with SUN_BEARING this fixes the light direction that sun() returns and light()
         * uses.
         */
        public static final double SUN_HEIGHT = 50;

        /**
         * Assumed vertical field of view, in degrees, and screen size.
         */
        public static final double VIEW = 70;

        /**
         * With SCREEN_HIGH this gives a 16:9 aspect, which widens the diagonal field of view in
         * FILLS.
         */
        public static final double SCREEN_WIDE = 1920;
        public static final double SCREEN_HIGH = 1080;

        public static final int NIGHT = 20;

        public static final int TWILIGHT = 20;

        public static final int LEAST_LOOK = 60;

        /**
         * Holds only constants and pure helpers, so it is never instantiated.
         */
        private Rules() {}

        /**
         * The six faces of the unit cube: atlas cell, vertex shade, and corners as x, y, z, u, v.
         */
        public enum Face {
            /**
             * Each face's corners run in a fixed order. Corner 0 is the origin, corner 3 lies one
             * step across and corner 1 one step down. onSphere depends on that order.
             */
            DOWN(2, 0, 0xFFA0A0A0,
                    new int[][]{{1, -1, -1, 1, 0}, {1, -1, 1, 1, 1}, {-1, -1, 1, 0, 1}, {-1, -1, -1, 0, 0}}),
            UP(1, 0, 0xFFFFFFFF,
                    new int[][]{{-1, 1, -1, 0, 0}, {-1, 1, 1, 0, 1}, {1, 1, 1, 1, 1}, {1, 1, -1, 1, 0}}),
            EAST(1, 1, 0xFFE0E0E0, new int[][]{{-1, 1, 1, 0, 0}, {-1, -1, 1, 0, 1}, {1, -1, 1, 1, 1}, {1, 1, 1, 1, 0}}),
            NORTH(2, 1, 0xFFC0C0C0, new int[][]{{1, 1, 1, 0, 0}, {1, -1, 1, 0, 1}, {1, -1, -1, 1, 1}, {1, 1, -1, 1, 0}}),
            WEST(3, 1, 0xFFE0E0E0, new int[][]{{1, 1, -1, 0, 0}, {1, -1, -1, 0, 1}, {-1, -1, -1, 1, 1}, {-1, 1, -1, 1, 0}}),
            SOUTH(0, 1, 0xFFC0C0C0, new int[][]{{-1, 1, -1, 0, 0}, {-1, -1, -1, 0, 1}, {-1, -1, 1, 1, 1}, {-1, 1, 1, 1, 0},});

            /**
             * The atlas cell is picked by column and row, so each value must stay below COLUMNS
             * and ROWS.
             */
            public final int column;
            public final int row;
            /**
             * An opaque ARGB vertex colour that darkens the face in the cached cube.
             */
            public final int shade;
            private final int[][] corners;

            Face(int column, int row, int shade, int[][] corners) {
                this.column = column;
                this.row = row;
                this.shade = shade;
                this.corners = corners;
            }

            /**
             * Corner values of ±1 are halved, so the cube is one unit wide and centred on the
             * origin.
             */
            public float at(int corner, int axis) { return corners[corner][axis] * 0.5f; }
            /**
             * Divides by the atlas width of 8 cells. For example, UP at column 1 spans u from
             * 0.125 to 0.25.
             */
            public float u(int corner) { return (column + corners[corner][3]) / 8f; }
            /**
             * Divides by the atlas height of 4 cells, so row 0 spans v from 0 to 0.25.
             */
            public float v(int corner) { return (row + corners[corner][4]) / 4f; }
        }

        /**
         * The point at ({@code across}, {@code down}) on a face, pushed out onto the sphere of
         * radius 0.5, followed by its texture coordinates.
         */
        public static float[] onSphere(Face face, double across, double down) {
            // Position is corner 0 plus `across` times the edge to corner 3 plus `down` times the
            // edge to corner 1. For example, UP at (0.5, 0.5) gives x = -0.5 + 0.5 = 0, y = 0.5
            // and z = 0.
            double x = face.at(0, 0) + across * (face.at(3, 0) - face.at(0, 0))
                    + down * (face.at(1, 0) - face.at(0, 0));
            double y = face.at(0, 1) + across * (face.at(3, 1) - face.at(0, 1))
                    + down * (face.at(1, 1) - face.at(0, 1));
            double z = face.at(0, 2) + across * (face.at(3, 2) - face.at(0, 2))
                    + down * (face.at(1, 2) - face.at(0, 2));
            // Rescales the cube point to length 0.5. In the example above, (0, 0.5, 0) already has
            // length 0.5, so the factor is 1.
            double out = 0.5 / Math.sqrt(x * x + y * y + z * z);
            // Texture coordinates are interpolated on the flat face, not the sphere. For UP at the
            // face centre, u = 0.125 + 0.5 × 0.125 = 0.1875 and v = 0.125.
            double u = face.u(0) + across * (face.u(3) - face.u(0)) + down * (face.u(1) - face.u(0));
            double v = face.v(0) + across * (face.v(3) - face.v(0)) + down * (face.v(1) - face.v(0));
            return new float[]{(float) (x * out), (float) (y * out), (float) (z * out), (float) u,
                    (float) v};
        }

        /** Subdivisions per face for a body of this angular size. */
        public static int cuts(double look) {
            // Thresholds are checked from the top. For example, 30 or more gives 40 cuts, 12 gives
            // 20 and 5 gives 10.
            return look >= NEAR_LOOK ? NEAR_CUTS : look >= MIDDLE_LOOK ? MIDDLE_CUTS : FAR_CUTS;
        }

        /**
         * For a body whose surface is drawn close, raises the share toward {@code 1 / near}, as far
         * as fitting its horizon into the far plane asks.
         */
        public static double kept(double distance, double radius, double iterVertical, double far) {
            // The share is left untouched when the eye is on or inside the surface, or when the
            // share is not positive.
            if (!(distance > radius && iterVertical > 0)) {
                return iterVertical;
            }
            double near = distance - radius;
            // The share only grows while the scaled gap to the surface is under NEAR_LEAST.
            if (near * iterVertical >= NEAR_LEAST) {
                return iterVertical;
            }
            // The length of the tangent line from the eye to the body's horizon.
            double apart = Math.sqrt(distance * distance - radius * radius);
            double pair = apart > 0 ? far * HORIZON_PERCENT / 100.0 / apart : iterVertical;
            // The result is never below the given share and never above 1 / near. For example,
            // distance 100.5, radius 100, share 1 and far 256 give apart ≈ 10.01 and pair ≈ 23.0.
            // The result is min(2, 23.0) = 2, so the surface is drawn 1 unit away.
            return Math.max(iterVertical, Math.min(1 / near, Math.max(iterVertical, pair)));
        }

        /** Marker size: a share of the radius, or a fixed angle at this distance, whichever is larger. */
        public static double mark(double distance, double radius) {
            // The result is the larger of the two sizes. For example, radius 100 at distance 1000
            // gives 4 against 1000 × tan(1/3°) ≈ 5.82, so the size is 5.82.
            return Math.max(
                    radius * MARK_PER_MILLE / 1000.0,
                    distance * Math.tan(Math.toRadians(MARK_LOOK / 60.0)));
        }

        /** Whether the surface point along unit vector {@code a} faces the eye at {@code r} from the centre. */
        public static boolean facing(double ax, double ay, double az, double rx, double ry,
                double rz, double radius) {
            // b runs from the surface point a × radius to the eye. A positive dot product with a
            // means the eye lies on the outer side of that point's tangent plane.
            double bx = rx - ax * radius, by = ry - ay * radius, bz = rz - az * radius;
            return ax * bx + ay * by + az * bz > 0;
        }

        /** Unit vector toward the light. */
        public static double[] sun() {
            double pitch = Math.toRadians(SUN_HEIGHT);
            double bearing = Math.toRadians(SUN_BEARING);
            // With a 50° height and 30° bearing this is about (0.557, 0.766, 0.321), a unit
            // vector.
            return new double[]{Math.cos(pitch) * Math.cos(bearing), Math.sin(pitch),
                    Math.cos(pitch) * Math.sin(bearing)};
        }

        /** Brightness from 0.2 to 1 by how much a surface faces the light, wrapped a little past the edge. */
        public static double light(double x, double y, double z) {
            double[] sun = sun();
            double facing = x * sun[0] + y * sun[1] + z * sun[2];
            double wrap = 0.2;
            // The wrap lets light reach 0.2 past the terminator. Facing −0.2 or less gives 0,
            // facing 0 gives 1/6 and facing 1 gives 1.
            double day = Math.max(0, Math.min(1, (facing + wrap) / (1 + wrap)));
            double floor = 0.2;
            // Maps day onto 0.2..1. For example, facing 0 gives 0.2 + 0.1667 × 0.8 ≈ 0.333.
            return floor + day * (1 - floor);
        }

        /** Angular radius of a body in degrees; 90 from inside it. */
        public static double look(double distance, double radius) {
            // asin(radius / distance). For example, radius 100 at distance 200 gives 30 degrees.
            return distance <= radius ? 90
                    : Math.toDegrees(Math.asin(radius / distance));
        }

        /** Radius a body is drawn at: never smaller than one degree as seen from here. */
        public static double shown(double distance, double radius) {
            if (distance <= radius) {
                return radius;
            }
            // The radius that would cover exactly one degree at this distance. For example, at
            // distance 1000 it is ≈ 17.45, so a body of radius 5 is drawn at 17.45.
            double least = distance * Math.sin(Math.toRadians(1.0));
            return Math.max(radius, least);
        }

        /** Half the diagonal field of view, in degrees: a body this wide fills the screen. */
        public static final double FILLS = Math.toDegrees(
                Math.atan(Math.tan(Math.toRadians(VIEW / 2))
                        * Math.hypot(1, SCREEN_WIDE / SCREEN_HIGH)));

        /** Glow shells around a body, each SHELL_STEP further out. */
        public static final int SHELLS = 10;

        /**
         * Ten shells at this step reach 0.5 + 9 × 0.0065 = 0.5585, about 12% past the surface.
         */
        public static final double SHELL_STEP = 0.0065;

        /** Whether a body seen from this height above its surface fills the screen. */
        public static boolean fills(double above, double radius) {
            // Compares angular radius to FILLS, which is about 55 degrees for a 70 degree view at
            // 16:9.
            return look(radius + above, radius) >= FILLS;
        }

        /** Radius of a glow shell, the body itself being 0.5. */
        public static double shell(int shell) {
            // Shell 0 lies on the globe's own radius. shells() divides by 0.5 to turn this into a
            // scale factor.
            return 0.5 + shell * SHELL_STEP;
        }

        /** The glow colour at a quarter of its alpha. */
        public static int glow(int argb) {
            // Only alpha changes, through integer division. For example, 0x80 becomes 0x20, and
            // any alpha of 3 or less becomes 0, which turns the glow off in draw.
            return ((argb >>> 24) / 4) << 24 | (argb & 0xFFFFFF);
        }

        /** Furthest a body is drawn: half the far plane, at least 1. */
        public static double cap(double far) {
            // For example, a far plane of 256 gives 128, and a far plane of 1 still gives 1.
            return Math.max(1, far / 2);
        }

        /** Share by which a body reaching past the cap is pulled in and scaled down. */
        public static double shrink(double distance, double radius, double cap) {
            double far = distance + radius;
            // Uses the body's far side, distance plus radius. For example, distance 300, radius 50
            // and cap 128 give 128/350 ≈ 0.366.
            return far <= cap ? 1.0 : cap / far;
        }

        /** Whether the eye is within the body. */
        public static boolean inside(double distance, double radius) {
            return distance <= radius;
        }

        /** Squared distance less squared radius, the drawing order's key. */
        public static double order(double dx, double dy, double dz, double radius) {
            // For a body outside, this is the squared length of the tangent to its horizon. Larger
            // keys are drawn first.
            return dx * dx + dy * dy + dz * dz - radius * radius;
        }

        /** Farthest first, so nearer bodies are drawn over farther ones. */
        public static List<SpaceSpheresPacket.Sphere> farFirst(List<SpaceSpheresPacket.Sphere> stood,
                double ex, double ey, double ez) {
            // Sorts a copy, so the packet's own list keeps its order.
            List<SpaceSpheresPacket.Sphere> ordered = new ArrayList<>(stood);
            ordered.sort(Comparator
                    .comparingDouble((SpaceSpheresPacket.Sphere s) ->
                            order(s.x() - ex, s.y() - ey, s.z() - ez, s.radius()))
                    .reversed());
            return ordered;
        }

        /**
         * Whether the last answer heard is for space and for the world the player is in.
         */
        public static boolean drawn(SpaceSpheresPacket told, String here) {
            // Both null checks guard before the comparison, so a missing packet or world id just
            // means nothing is drawn.
            return told != null && told.space() && here != null && here.equals(told.world());
        }
    }

    /** Colour of the marker. */
    private static final int MARK_COLOUR = 0xD8FFD27A;

    /** Texture locations by name, each made once. */
    private static final Map<String, ResourceLocation> PICTURES = new HashMap<>();

    /** The textured cube, built once. */
    private static VertexBuffer cubeBuffer;

    /** The glow shells, built once; their colour is set when drawn. */
    private static VertexBuffer shellBuffer;

    /** The texture for a name; the empty name has none. */
    static ResourceLocation picture(String texture) {
        // Returning null here lets draw skip the globe for bodies with no texture.
        if (texture.isEmpty()) {
            return null;
        }
        // Locations are cached per name under textures/space/<name>.png in the mod's namespace, so
        // each frame reuses the same object.
        return PICTURES.computeIfAbsent(texture,
                id -> ResourceLocation.m_214293_("teldavo_realm_expansion", "textures/space/" + id + ".png"));
    }

    /** The cube with one atlas cell and shade per face, built once. */
    static VertexBuffer cube() {
        // Built lazily on first call and kept for the rest of the session.
        if (cubeBuffer == null) {
            BufferBuilder world = Tesselator.m_85913_().m_85915_();
            world.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
            for (Rules.Face face : Rules.Face.values()) {
                for (int corner = 0; corner < 4; corner++) {
                    // Four corners per face in the Face order, so 24 vertices in all, with no
                    // subdivision or rounding onto the sphere.
                    world.m_5483_(face.at(corner, 0), face.at(corner, 1), face.at(corner, 2))
                            .m_7421_(face.u(corner), face.v(corner))
                            .m_193479_(face.shade)
                            .m_5752_();
                }
            }
            cubeBuffer = upload(world.m_231175_());
        }
        return cubeBuffer;
    }

    /**
     * All glow shells, white, in one buffer built once; each shell is the sphere scaled out to
     * {@link Rules#shell}.
     */
    static VertexBuffer shells() {
        if (shellBuffer == null) {
            BufferBuilder world = Tesselator.m_85913_().m_85915_();
            // No texture coordinates are written, only position and a white colour, so the shader
            // colour set in draw tints the whole buffer.
            world.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
            // A fixed cut count, unlike the globe, because the buffer is shared by every body.
            int cuts = 20;
            for (int shell = 0; shell < Rules.SHELLS; shell++) {
                // Factor from the 0.5 sphere to the shell radius. For example, shell 9 gives
                // 0.5585 / 0.5 = 1.117.
                float out = (float) (Rules.shell(shell) / 0.5);
                for (Rules.Face face : Rules.Face.values()) {
                    for (int i = 0; i < cuts; i++) {
                        for (int j = 0; j < cuts; j++) {
                            double a0 = (double) i / cuts, a1 = (double) (i + 1) / cuts;
                            double b0 = (double) j / cuts, b1 = (double) (j + 1) / cuts;
                            // Same corner order as in globe(), so the shell quads wind the same
                            // way as the globe's.
                            float[][] corners = {
                                    Rules.onSphere(face, a0, b0), Rules.onSphere(face, a0, b1),
                                    Rules.onSphere(face, a1, b1), Rules.onSphere(face, a1, b0)};
                            for (float[] corner : corners) {
                                world.m_5483_(corner[0] * out, corner[1] * out, corner[2] * out)
                                        .m_193479_(0xFFFFFFFF).m_5752_();
                            }
                        }
                    }
                }
            }
            // 10 shells × 6 faces × 400 quads = 24000 quads, uploaded once as static data.
            shellBuffer = upload(world.m_231175_());
        }
        return shellBuffer;
    }

    private static VertexBuffer upload(BufferBuilder.RenderedBuffer built) {
        // Static usage suits buffers filled once and never rewritten.
        VertexBuffer buffer = new VertexBuffer(VertexBuffer.Usage.STATIC);
        buffer.m_85921_();
        buffer.m_231221_(built);
        VertexBuffer.m_85931_();
        return buffer;
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // When standsDown holds, nothing is drawn at all.
        if (UniverseGravity.standsDown()) {
            return;
        }
        // Only the stage right after the sky, so the bodies sit behind terrain drawn later.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_SKY) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return;
        }
        String here = Universe.idOf(mc.f_91073_.m_46472_());
        // Looks up what was heard for this world id. drawn then checks that it is space data for
        // this same world.
        SpaceSpheresPacket told = SpaceSpheresPacket.heard(here);
        if (!Rules.drawn(told, here)) {
            return; // nothing heard for this world
        }
        Camera camera = event.getCamera();
        // Further conditions under which the bodies stay hidden for this frame.
        if (SpaceSkyEffects.hidden(camera) || mc.f_91065_.m_93090_().m_93715_()) {
            return;
        }
        draw(event, camera, told);
    }

    /**
     * Forgets what the server sent, so the next connection starts with nothing from the last one.
     */
    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // The same switch as rendering, so stored packet state is left alone while standsDown
        // holds.
        if (UniverseGravity.standsDown()) {
            return;
        }
        // Clears both received stores so the next connection starts empty.
        SpaceSpheresPacket.forget();
        SkyLayersPacket.forget();
    }

    private static void draw(RenderLevelStageEvent event, Camera camera, SpaceSpheresPacket told) {
        Minecraft mc = Minecraft.m_91087_();
        Vec3 eye = camera.m_90583_();
        // The far value feeds kept. The cap from the same source limits how far out a body is
        // placed.
        double far = mc.f_91063_.m_172790_();
        double cap = Rules.cap(mc.f_91063_.m_172790_());

        PoseStack pose = event.getPoseStack();
        Matrix4f projection = event.getProjectionMatrix();
        // Depth writes are off, so the spheres do not block anything drawn afterwards. Only the
        // farthest-first order decides which body covers another.
        RenderSystem.depthMask(false);
        RenderSystem.enableCull();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        // Sorted once per frame from the eye position.
        for (SpaceSpheresPacket.Sphere sphere : Rules.farFirst(told.spheres(), eye.f_82479_, eye.f_82480_, eye.f_82481_)) {
            double dx = sphere.x() - eye.f_82479_;
            double dy = sphere.y() - eye.f_82480_;
            double dz = sphere.z() - eye.f_82481_;
            double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // A body the eye is inside is not drawn.
            if (Rules.inside(distance, sphere.radius())) {
                continue;
            }
            // Drawing starts from the enlarged radius, so tiny far bodies still show as one
            // degree.
            double eyeRadius = Rules.shown(distance, sphere.radius());
            // Past the cap the body is pulled in along the way here and made smaller by the same share.
            double iterVertical = Rules.shrink(distance, eyeRadius, cap);
            // The share first pulls far bodies in, then may push a near surface back out so it is
            // not clipped.
            iterVertical = Rules.kept(distance, eyeRadius, iterVertical, far);
            // The model has radius 0.5, so a scale of 2 × radius × share gives the drawn radius.
            // For example, radius 17.45 at share 0.5 gives width 17.45.
            float width = (float) (2 * (eyeRadius * iterVertical));

            // Yaw, pitch and roll are composed in that order, and the same rotation later lights
            // the globe.
            Quaternionf turned = new Quaternionf()
                    .mul(Axis.f_252392_.m_252977_(sphere.yaw()))
                    .mul(Axis.f_252529_.m_252977_(sphere.pitch()))
                    .mul(Axis.f_252393_.m_252977_(sphere.roll()));

            pose.m_85836_();
            // The offset is scaled by the same share as the size, so the body keeps its apparent
            // angular size while moving nearer.
            pose.m_85837_(dx * iterVertical, dy * iterVertical, dz * iterVertical);
            pose.m_252781_(turned);
            pose.m_85841_(width, width, width);
            // The combined placement matrix, shared by the globe and the glow for this body.
            Matrix4f at = pose.m_85850_().m_252922_();

            ResourceLocation picture = picture(sphere.texture());
            if (picture != null) {
                RenderSystem.setShaderTexture(0, picture);
                // Reset to white, since a previous body's glow may have left a tint.
                RenderSystem.setShaderColor(1, 1, 1, 1);
                // The globe is rebuilt for each body, as its cuts and its lighting depend on it.
                VertexBuffer globe =
                        globe(Rules.cuts(Rules.look(distance, eyeRadius)), turned);
                globe.m_253207_(at, projection, GameRenderer.m_172820_());
            }
            // glow already holds the quartered alpha, so the check and the colour below use that
            // reduced value.
            int glow = Rules.glow(sphere.glow());
            if ((glow >>> 24) > 0) {
                // One colour over all the shells.
                RenderSystem.setShaderColor((glow >> 16 & 0xFF) / 255f, (glow >> 8 & 0xFF) / 255f,
                        (glow & 0xFF) / 255f, (glow >>> 24) / 255f);
                // The cached shells are drawn with the same matrix as the globe, so they scale and
                // turn with it.
                var glowBuffer = shells();
                glowBuffer.m_85921_();
                glowBuffer.m_253207_(at, projection, GameRenderer.m_172811_());
            }
            // The marker is placed after this point from the scaled offsets it is given, not from
            // `at`.
            pose.m_85849_();

            // The marker is drawn only when its point on the surface faces the eye.
            if (sphere.marked() && Rules.facing(
                    sphere.markX(), sphere.markY(), sphere.markZ(), -dx, -dy, -dz, eyeRadius)) {
                mark(pose, projection, sphere, dx * iterVertical, dy * iterVertical,
                        dz * iterVertical, eyeRadius * iterVertical,
                        Rules.mark(distance, sphere.radius()) * iterVertical);
            }
        }

        // Restores the render state changed above, so later passes start from defaults with depth
        // writes back on.
        VertexBuffer.m_85931_();
        RenderSystem.setShaderColor(1, 1, 1, 1);
        RenderSystem.disableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.depthMask(true);
    }

    /**
     * One body's marker: two crossed diamonds lying flat on the surface over the marked point, at
     * the given width.
     */
    private static void mark(
            PoseStack pose, Matrix4f projection, SpaceSpheresPacket.Sphere sphere, double cx,
            double cy, double cz, double radius, double width) {
        Vector3f out =
                new Vector3f(sphere.markX(), sphere.markY(), sphere.markZ());
        // A zero-length mark direction has no surface point, so no marker is drawn.
        if (out.lengthSquared() < 1e-6f) {
            return;
        }
        out.normalize();
        // Crosses with up unless the direction is within about 26 degrees of vertical, where that
        // cross product would get small. Then the x axis is used instead.
        Vector3f side = Math.abs(out.y()) < 0.9f
                ? new Vector3f(0, 1, 0).cross(out)
                : new Vector3f(1, 0, 0).cross(out);
        side.normalize();
        // out, side and along form an orthonormal frame, so both diamonds lie in the tangent
        // plane.
        Vector3f along = new Vector3f(out).cross(side).normalize();
        // Lifted just off the surface so the globe does not hide it.
        float lift = (float) (radius * 1.002);
        float half = (float) (width / 2);
        // Each diamond is long along one axis and 0.3 as wide on the other. For example, width
        // 5.82 gives a half of 2.91 and a waist of 0.87.
        float waist = half * 0.3f;
        float px = (float) cx + out.x() * lift;
        float py = (float) cy + out.y() * lift;
        float pz = (float) cz + out.z() * lift;
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        Matrix4f at = pose.m_85850_().m_252922_();
        // The second diamond swaps the axes, so together they form a four-pointed star.
        for (Vector3f[] pair : new Vector3f[][]{{side, along}, {along, side}}) {
            Vector3f wide = pair[0], high = pair[1];
            buffer.m_252986_(at, px + wide.x() * half, py + wide.y() * half, pz + wide.z() * half)
                    .m_193479_(MARK_COLOUR).m_5752_();
            buffer.m_252986_(at, px + high.x() * waist, py + high.y() * waist, pz + high.z() * waist)
                    .m_193479_(MARK_COLOUR).m_5752_();
            buffer.m_252986_(at, px - wide.x() * half, py - wide.y() * half, pz - wide.z() * half)
                    .m_193479_(MARK_COLOUR).m_5752_();
            buffer.m_252986_(at, px - high.x() * waist, py - high.y() * waist, pz - high.z() * waist)
                    .m_193479_(MARK_COLOUR).m_5752_();
        }
        // Cull is off for the draw, so the flat marker shows from either side, then it is turned
        // back on for the loop.
        RenderSystem.disableCull();
        RenderSystem.setShaderColor(1, 1, 1, 1);
        RenderSystem.setShader(GameRenderer::m_172811_);
        BufferUploader.m_231202_(buffer.m_231175_());
        RenderSystem.enableCull();
    }

    /**
     * Builds the globe at this many cuts per face, each corner shaded by where {@code turned} puts
     * it against the light, into one shared dynamic buffer.
     */
    static VertexBuffer globe(int cuts, Quaternionf turned) {
        // Rebuilt on every call, so the cost grows with cuts squared for each body, each frame.
        BufferBuilder world = Tesselator.m_85913_().m_85915_();
        world.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
        Vector3f way = new Vector3f();
        float[][] corner = new float[4][];
        for (Rules.Face face : Rules.Face.values()) {
            for (int i = 0; i < cuts; i++) {
                for (int j = 0; j < cuts; j++) {
                    double a0 = (double) i / cuts, a1 = (double) (i + 1) / cuts;
                    double b0 = (double) j / cuts, b1 = (double) (j + 1) / cuts;
                    corner[0] = Rules.onSphere(face, a0, b0);
                    corner[1] = Rules.onSphere(face, a0, b1);
                    corner[2] = Rules.onSphere(face, a1, b1);
                    corner[3] = Rules.onSphere(face, a1, b0);
                    for (float[] vertex : corner) {
                        // Lit by the direction the turned body puts this corner in.
                        turned.transform(way.set(vertex[0] * 2, vertex[1] * 2, vertex[2] * 2));
                        // Light runs from 0.2 to 1, so shades run from 51 to 255.
                        int shade = (int) Math.round(
                                Rules.light(way.x(), way.y(), way.z()) * 255);
                        world.m_5483_(vertex[0], vertex[1], vertex[2])
                                .m_7421_(vertex[3], vertex[4])
                                .m_6122_(shade, shade, shade, 255)
                                .m_5752_();
                    }
                }
            }
        }
        // One dynamic buffer is reused for every body. Its contents are replaced by the next call,
        // so the caller must draw it first.
        if (globeBuffer == null) {
            globeBuffer = new VertexBuffer(VertexBuffer.Usage.DYNAMIC);
        }
        globeBuffer.m_85921_();
        globeBuffer.m_231221_(world.m_231175_());
        return globeBuffer;
    }

    /**
     * Created on the first globe() call and overwritten on every later one.
     */
    private static VertexBuffer globeBuffer;
}
