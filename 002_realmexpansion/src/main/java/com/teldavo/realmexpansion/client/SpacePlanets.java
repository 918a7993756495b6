package com.teldavo.realmexpansion.client;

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
 * The planets the server reports for a space world, drawn after the sky as textured spheres with
 * faint glowing shells. Skipped entirely when a dedicated space mod is loaded.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SpacePlanets {

    private static VertexBuffer globeBuffer;

    private SpacePlanets() {}

    public static final class Rules {
        private Rules() {}

        /** The texture is a grid of 8 by 4 cells, one cell per cube face. */
        public static final int COLUMNS = 8;
        public static final int ROWS = 4;
        /** Cuts per face edge for a near, middling and far globe. */
        public static final int NEAR_CUTS = 40;
        public static final int MIDDLE_CUTS = 20;
        public static final int FAR_CUTS = 10;

        /** Angular sizes, in degrees, at which the finer cuts begin. */
        public static final double NEAR_LOOK = 30;
        public static final double MIDDLE_LOOK = 10;

        /** A Minecraft day in ticks; the globe turns once per day. */
        public static final int TURN = 24000;
        /** Where the sun stands, in degrees. */
        public static final double SUN_BEARING = 30;
        public static final double SUN_HEIGHT = 50;
        public static final int NIGHT = 20;
        public static final int TWILIGHT = 20;

        public static final int LEAST_LOOK = 60;

        /** Vertical field of view and screen size used to decide when a disc fills the screen. */
        public static final double VIEW = 70;
        public static final double SCREEN_WIDE = 1920;
        public static final double SCREEN_HIGH = 1080;

        /** A cube face: its cell in the texture grid, its flat shade, and its four corners (x, y, z, u, v). */
        public enum Face {
            DOWN(2, 0, 0xFFA0A0A0,
                    new int[][]{{1, -1, -1, 1, 0}, {1, -1, 1, 1, 1}, {-1, -1, 1, 0, 1}, {-1, -1, -1, 0, 0}}),
            UP(1, 0, 0xFFFFFFFF,
                    new int[][]{{-1, 1, -1, 0, 0}, {-1, 1, 1, 0, 1}, {1, 1, 1, 1, 1}, {1, 1, -1, 1, 0}}),
            EAST(1, 1, 0xFFE0E0E0,
                    new int[][]{{-1, 1, 1, 0, 0}, {-1, -1, 1, 0, 1}, {1, -1, 1, 1, 1}, {1, 1, 1, 1, 0}}),
            NORTH(2, 1, 0xFFC0C0C0,
                    new int[][]{{1, 1, 1, 0, 0}, {1, -1, 1, 0, 1}, {1, -1, -1, 1, 1}, {1, 1, -1, 1, 0}}),
            WEST(3, 1, 0xFFE0E0E0,
                    new int[][]{{1, 1, -1, 0, 0}, {1, -1, -1, 0, 1}, {-1, -1, -1, 1, 1}, {-1, 1, -1, 1, 0}}),
            SOUTH(0, 1, 0xFFC0C0C0,
                    new int[][]{{-1, 1, -1, 0, 0}, {-1, -1, -1, 0, 1}, {-1, -1, 1, 1, 1}, {-1, 1, 1, 1, 0}});

            public final int column;
            public final int row;
            public final int shade;
            private final int[][] corners;

            Face(int column, int row, int shade, int[][] corners) {
                this.column = column;
                this.row = row;
                this.shade = shade;
                this.corners = corners;
            }

            public float at(int corner, int axis) {
                return corners[corner][axis] * 0.5f;
            }

            public float u(int corner) {
                return (column + corners[corner][3]) / (float) COLUMNS;
            }

            public float v(int corner) {
                return (row + corners[corner][4]) / (float) ROWS;
            }
        }

        /**
         * The point at ({@code a}, {@code b}) across a face, pushed out onto the sphere of radius
         * one half, with its texture coordinates: {x, y, z, u, v}.
         */
        public static float[] onSphere(Face face, double a, double b) {
            double x = face.at(0, 0) + a * (face.at(3, 0) - face.at(0, 0)) + b * (face.at(1, 0) - face.at(0, 0));
            double y = face.at(0, 1) + a * (face.at(3, 1) - face.at(0, 1)) + b * (face.at(1, 1) - face.at(0, 1));
            double z = face.at(0, 2) + a * (face.at(3, 2) - face.at(0, 2)) + b * (face.at(1, 2) - face.at(0, 2));
            double out = 0.5 / Math.sqrt(x * x + y * y + z * z);
            double u = face.u(0) + a * (face.u(3) - face.u(0)) + b * (face.u(1) - face.u(0));
            double v = face.v(0) + a * (face.v(3) - face.v(0)) + b * (face.v(1) - face.v(0));
            return new float[]{(float) (x * out), (float) (y * out), (float) (z * out), (float) u, (float) v};
        }

        public static int cuts(double look) {
            return look >= NEAR_LOOK ? NEAR_CUTS : look >= MIDDLE_LOOK ? MIDDLE_CUTS : FAR_CUTS;
        }

        /** The globe's turn in degrees, once around per day. */
        public static float spin(long time, float partial) {
            return (float) ((Math.floorMod(time, (long) TURN) + partial) * 360.0 / TURN);
        }

        /** Unit vector toward the sun. */
        public static double[] sun() {
            double up = Math.toRadians(SUN_HEIGHT);
            double round = Math.toRadians(SUN_BEARING);
            return new double[]{Math.cos(up) * Math.cos(round), Math.sin(up), Math.cos(up) * Math.sin(round)};
        }

        /** Brightness of a surface facing the given way: never darker than the night floor. */
        public static double light(double x, double y, double z) {
            double[] sun = sun();
            double facing = x * sun[0] + y * sun[1] + z * sun[2];
            double wrap = 0.2;
            double day = Math.max(0.0, Math.min(1.0, (facing + wrap) / (1.0 + wrap)));
            double night = 0.2;
            return night + (1.0 - night) * day;
        }

        /** Half the angle, in degrees, a sphere subtends from the given distance. */
        public static double look(double distance, double radius) {
            if (distance <= radius) {
                return 90.0;
            }
            return Math.toDegrees(Math.asin(radius / distance));
        }

        /** The drawn radius: never smaller than one degree of view. */
        public static double shown(double distance, double radius) {
            if (distance <= radius) {
                return radius;
            }
            double least = distance * Math.sin(Math.toRadians(1.0));
            return Math.max(radius, least);
        }

        /** Half the diagonal field of view of a 16:9 screen, in degrees. */
        public static final double FILLS = Math.toDegrees(Math.atan(
                Math.tan(Math.toRadians(VIEW / 2)) * Math.hypot(SCREEN_WIDE / SCREEN_HIGH, 1)));

        public static boolean fills(double above, double radius) {
            return look(radius + above, radius) >= FILLS;
        }

        /** Number of glowing shells around each sphere. */
        public static final int SHELLS = 10;
        public static final double SHELL_STEP = 0.0065;

        public static double shell(int step) {
            return 0.5 + step * SHELL_STEP;
        }

        /** The glow colour with its alpha cut to a quarter. */
        public static int glow(int colour) {
            int keep = 4;
            int alpha = (colour >>> 24) / keep;
            return (alpha << 24) | (colour & 0x00FFFFFF);
        }

        /** Spheres are never drawn beyond half the far plane. */
        public static double cap(double farPlane) {
            return Math.max(1, farPlane / 2);
        }

        /** Scale that pulls a sphere reaching past the cap back within it. */
        public static double shrink(double distance, double radius, double cap) {
            double far = distance + radius;
            return far <= cap ? 1 : cap / far;
        }

        public static boolean inside(double distance, double radius) {
            return distance <= radius;
        }

        /** Signed: negative when the eye is inside the sphere. */
        public static double order(double dx, double dy, double dz, double radius) {
            return dx * dx + dy * dy + dz * dz - radius * radius;
        }

        /** Farthest first, so nearer spheres are painted over farther ones. */
        public static List<SpaceSpheresPacket.Sphere> farFirst(List<SpaceSpheresPacket.Sphere> spheres,
                                                                double eyeX, double eyeY, double eyeZ) {
            List<SpaceSpheresPacket.Sphere> ordered = new ArrayList<>(spheres);
            ordered.sort(Comparator.<SpaceSpheresPacket.Sphere>comparingDouble(sphere -> order(
                    sphere.x() - eyeX, sphere.y() - eyeY, sphere.z() - eyeZ, sphere.radius())).reversed());
            return ordered;
        }

        /** Drawn only when the server said this is space and names the level the client is in. */
        public static boolean drawn(SpaceSpheresPacket told, String level) {
            return told != null && told.space() && level != null && level.equals(told.world());
        }
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (UniverseGravity.spaceModLoaded()) return;
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_SKY) return;

        Minecraft mc = Minecraft.m_91087_();
        SpaceSpheresPacket told = SpaceSpheresPacket.heard();
        if (mc.f_91073_ == null || !Rules.drawn(told, Universe.idOf(mc.f_91073_.m_46472_()))) return;

        Camera camera = event.getCamera();
        if (SpaceSkyEffects.hidden(camera)) return;
        // Not drawn while the debug screen is open.
        if (mc.f_91065_.m_93090_().m_93715_()) return;

        draw(event, camera, told);
    }

    /** Forgets the reported spheres so the next world does not inherit them. */
    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        if (UniverseGravity.spaceModLoaded()) return;
        SpaceSpheresPacket.forget();
    }

    private static void draw(RenderLevelStageEvent event, Camera camera, SpaceSpheresPacket told) {
        Minecraft mc = Minecraft.m_91087_();
        Vec3 eye = camera.m_90583_();
        double cap = Rules.cap(Minecraft.m_91087_().f_91063_.m_172790_());
        float turn = mc.f_91073_ == null ? 0 : Rules.spin(mc.f_91073_.m_46467_(), event.getPartialTick());

        PoseStack pose = event.getPoseStack();
        Matrix4f projection = event.getProjectionMatrix();

        RenderSystem.depthMask(false);
        RenderSystem.enableCull();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        for (SpaceSpheresPacket.Sphere sphere : Rules.farFirst(
                told.spheres(), eye.f_82479_, eye.f_82480_, eye.f_82481_)) {
            double offsetX = sphere.x() - eye.f_82479_;
            double offsetY = sphere.y() - eye.f_82480_;
            double offsetZ = sphere.z() - eye.f_82481_;
            double distance = Math.sqrt(offsetX * offsetX + offsetY * offsetY + offsetZ * offsetZ);

            if (Rules.inside(distance, sphere.radius())) continue;

            double radius = Rules.shown(distance,sphere.radius());
            double far = Rules.shrink(distance, radius, cap);
            float size = (float)(radius * 2 * far);

            // The sphere's own tilt, then its daily turn about its axis.
            Quaternionf turned = new Quaternionf()
                    .mul(Axis.f_252392_.m_252977_(sphere.yaw()))
                    .mul(Axis.f_252529_.m_252977_(sphere.pitch()))
                    .mul(Axis.f_252393_.m_252977_(sphere.roll()))
                    .mul(Axis.f_252436_.m_252977_(turn));

            pose.m_85836_();
            pose.m_85837_(offsetX * far, offsetY * far, offsetZ * far);
            pose.m_252781_(turned);
            pose.m_85841_(size, size, size);
            Matrix4f world = pose.m_85850_().m_252922_();

            ResourceLocation texture = picture(sphere.texture());
            if (texture != null) {
                RenderSystem.setShaderTexture(0, texture);
                RenderSystem.setShaderColor(1, 1, 1, 1);
                // globe() leaves its buffer bound.
                VertexBuffer globe = globe(Rules.cuts(Rules.look(distance, radius)), turned);
                globe.m_253207_(world, projection, GameRenderer.m_172820_());
            }

            int glow = Rules.glow(sphere.glow());
            if (glow >>> 24 > 0) {
                RenderSystem.setShaderColor(
                        ((glow >> 16) & 0xFF) / 255f, ((glow >> 8) & 0xFF) / 255f, (glow & 0xFF) / 255f,
                        (glow >>> 24) / 255f);
                VertexBuffer shells = shells();
                shells.m_85921_();
                shells.m_253207_(world, projection, GameRenderer.m_172811_());
            }
            pose.m_85849_();
        }
        VertexBuffer.m_85931_();
        RenderSystem.setShaderColor(1, 1, 1, 1);
        RenderSystem.disableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.depthMask(true);
    }

    /**
     * Builds the globe as a cube with every face cut into {@code cuts} by {@code cuts} cells pushed
     * out onto the sphere, each vertex shaded by the sun in its turned direction. The buffer is left
     * bound.
     */
    private static VertexBuffer globe(int cuts, Quaternionf turned) {
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
        Vector3f way = new Vector3f();
        float[][] corners = new float[4][];
        for (Rules.Face face : Rules.Face.values()) {
            for (int i = 0; i < cuts; i ++) for (int j = 0; j < cuts; j ++) {
                double u0 = (double) i / cuts, u1 = (double) (i + 1) / cuts;
                double v0 = (double) j / cuts, v1 = (double) (j + 1) / cuts;
                corners[0] = Rules.onSphere(face, u0, v0);
                corners[1] = Rules.onSphere(face, u0, v1);
                corners[2] = Rules.onSphere(face, u1, v1);
                corners[3] = Rules.onSphere(face, u1, v0);
                for (float[] corner : corners) {
                    turned.transform(way.set(corner[0] * 2, corner[1] * 2, corner[2] * 2));
                    int shade = (int) Math.round(Rules.light(way.x(), way.y(), way.z()) * 255);
                    buffer.m_5483_(corner[0], corner[1], corner[2])
                            .m_7421_(corner[3], corner[4])
                            .m_6122_(shade, shade, shade, 255)
                            .m_5752_();
                }
            }
        }
        if (globeBuffer == null) {
            globeBuffer = new VertexBuffer(VertexBuffer.Usage.DYNAMIC);
        }
        globeBuffer.m_85921_();
        globeBuffer.m_231221_(buffer.m_231175_());
        return globeBuffer;
    }

    private static final Map<String, ResourceLocation> PICTURES = new HashMap<>();

    /** The texture for a sphere under {@code cosmos:textures/}, or null when it has none. */
    private static ResourceLocation picture(String path) {
        if (path.isEmpty()) return null;
        return PICTURES.computeIfAbsent(path,
                name -> ResourceLocation.m_214293_("cosmos", "textures/" + name + ".png"));
    }

    private static VertexBuffer cubeBuffer;

    static VertexBuffer cube() {
        if (cubeBuffer == null) {
            BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
            buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
            for (Rules.Face face : Rules.Face.values()) {
                for (int corner = 0; corner < 4; corner++) {
                    buffer.m_5483_(face.at(corner, 0), face.at(corner, 1), face.at(corner, 2))
                            .m_7421_(face.u(corner), face.v(corner))
                            .m_193479_(face.shade)
                            .m_5752_();
                }
            }
            cubeBuffer = upload(buffer.m_231175_());
        }
        return cubeBuffer;
    }

    private static VertexBuffer shellBuffer;

    /**
     * The glow shells: nested white spheres, each a little larger than the last, tinted by the
     * shader colour when drawn.
     */
    private static VertexBuffer shells() {
        if (shellBuffer == null) {
            BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
            buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
            int cuts = 20;
            for (int step = 0; step < Rules.SHELLS; step++) {
                float ring = (float) (Rules.shell(step) / 0.5);
                for (Rules.Face face: Rules.Face.values()) {
                    for (int i = 0; i < cuts; i ++) for (int j = 0; j < cuts; j ++) {
                        double u0 = (double) i / cuts, u1 = (double) (i + 1) / cuts;
                        double v0 = (double) j / cuts, v1 = (double) (j + 1) / cuts;
                        for (float[] corner : new float[][]{
                                Rules.onSphere(face, u0, v0), Rules.onSphere(face, u0, v1),
                                Rules.onSphere(face, u1, v1), Rules.onSphere(face, u1, v0)})
                            buffer.m_5483_(corner[0] * ring, corner[1] * ring, corner[2] * ring)
                                    .m_193479_(-1).m_5752_();
                    }
                }
            }
            shellBuffer = upload(buffer.m_231175_());
        }
        return shellBuffer;
    }

    private static VertexBuffer upload(BufferBuilder.RenderedBuffer rendered) {
        VertexBuffer buffer = new VertexBuffer(VertexBuffer.Usage.STATIC);
        buffer.m_85921_();
        buffer.m_231221_(rendered);
        VertexBuffer.m_85931_();
        return buffer;
    }

}
