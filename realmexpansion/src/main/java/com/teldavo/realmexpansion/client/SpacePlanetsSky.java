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
import com.teldavo.realmexpansion.content.UniverseNumbers;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * The phasing spirit moon, drawn as a shaded cube in the night sky of the overworld and the sky realm.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class SpacePlanetsSky {

    private SpacePlanetsSky() {}

    /**
     * Pure maths for the moon's place, phase and shading, free of game types.
     */
    public static final class Rules {

        public static final String PICTURE = "spirit_moon";

        /** Ticks in one day. */
        public static final long DAY = 24000L;

        /** Days in one revolution of the moon. */
        public static final int ORBIT_DAYS = 5;

        /** Angle of the orbit away from straight down in its own frame, in degrees. */
        public static final double REACH = 30.0;

        /** Distance from the eye the moon is drawn at. */
        public static final float DISTANCE = 100.0F;

        /** Scale of the drawn cube. */
        public static final float WIDTH = 6.0F;

        private Rules() {}

        /** Which worlds show the moon in their sky. */
        public static boolean sky(String world) {
            return "minecraft:overworld".equals(world) || "teldavo_realm_expansion:sky_realm".equals(world);
        }

        /** How far along its orbit the moon is, in degrees. */
        public static double turn(long dayTime) {
            long orbit = ORBIT_DAYS * DAY;
            return Math.floorMod(dayTime, orbit) * 360.0 / orbit;
        }

        /** Where the moon is in the orbit's own frame, before the time of day turns it. */
        public static double[] inFrame(double turn) {
            double tilt = Math.toRadians(REACH);
            double under = Math.toRadians(turn);
            return new double[] {
                Math.sin(tilt) * Math.cos(under),
                -Math.cos(tilt),
                Math.sin(tilt) * Math.sin(under),
            };
        }

        /** A frame direction turned by the time of day into world axes. */
        public static double[] inWorld(double[] frame, float timeOfDay) {
            double theta = Math.toRadians(timeOfDay * 360.0);
            double height = frame[1] * Math.cos(theta) - frame[2] * Math.sin(theta);
            double east = frame[1] * Math.sin(theta) + frame[2] * Math.cos(theta);
            return new double[] { -east, height, frame[0] };
        }

        /** World direction of the game's own moon. */
        public static double[] gameMoon(float timeOfDay) {
            return inWorld(new double[] { 0.0, -1.0, 0.0 }, timeOfDay);
        }

        /** How far below the horizon still counts as risen. */
        public static final double BELOW = 3.0 * Math.sqrt(3.0) / 100.0;

        /** Whether a body at this height is risen. */
        public static boolean up(double height) {
            return height > -BELOW;
        }

        /** How dark the sky is, 0 by day to 1 at night. */
        public static float night(float timeOfDay) {
            float light = 1.0F - ((float) Math.cos(timeOfDay * Math.PI * 2.0) * 2.0F + 0.25F);
            light = Math.max(0.0F, Math.min(1.0F, light));
            return light * light;
        }

        /** Fade through rain rather than punching a hole in the moon. */
        public static float alpha(float timeOfDay, float rainLevel) {
            float visible = 1.0F - Math.max(0.0F, Math.min(1.0F, rainLevel));
            return visible * night(timeOfDay);
        }

        /** Lit fraction for each of the eight phases, starting at full. */
        public static final float[] LIT = { 1.00F, 0.75F, 0.50F, 0.25F, 0.00F, 0.25F, 0.50F, 0.75F };

        /** Brightness left on the dark side. */
        public static final float EARTHSHINE = 0.12F;

        /** Weight of a facet's own face direction against the sphere's when shading. */
        public static final double FACE_SHARE = 0.35;

        /** Radius of the sphere the cube's shading is bent towards. */
        public static final double BALL = 0.8;

        /** Facets per cube face edge. */
        public static final int CUTS = 6;

        /** Which of the eight phases it is, one per day. */
        public static int phase(long dayTime) {
            return (int) (dayTime / DAY % 8L + 8L) % 8;
        }

        /** Lit fraction of the moon today, 0 dark to 1 full. */
        public static float lit(long dayTime) {
            return LIT[phase(dayTime)];
        }

        /** Angle between sun and eye, in degrees, that lights the given fraction. */
        public static double phaseAngle(float lit) {
            return Math.toDegrees(Math.acos(Math.max(-1.0, Math.min(1.0, 2.0 * lit - 1.0))));
        }

        /**
         * Direction of the sunlight: the direction towards the eye, turned by the phase angle
         * towards the frame's up with the line of sight taken out of it.
         */
        public static double[] light(double[] eye, double phaseAngle) {
            double[] sunward = { -eye[0], -eye[1], -eye[2] };
            double up = eye[1];
            double[] across = { -up * eye[0], 1.0 - up * eye[1], -up * eye[2] };
            double length = Math.sqrt(across[0] * across[0] + across[1] * across[1] + across[2] * across[2]);
            if (length < 1e-9) {
                return sunward;
            }
            double round = Math.toRadians(phaseAngle);
            double swing = Math.cos(round);
            double carry = Math.sin(round) / length;
            return new double[] {
                swing * sunward[0] + carry * across[0],
                swing * sunward[1] + carry * across[1],
                swing * sunward[2] + carry * across[2],
            };
        }

        /**
         * The direction a point on the cube faces for shading: its face direction blended with
         * the normal of the sphere it would sit on, seen along the line of sight.
         */
        public static double[] facing(double[] anchor, double[] point, double[] toEye) {
            // Only the part off the line of sight places the point on the sphere.
            double into = point[0] * toEye[0] + point[1] * toEye[1] + point[2] * toEye[2];
            double[] across = { point[0] - into * toEye[0], point[1] - into * toEye[1], point[2] - into * toEye[2] };
            double rim = Math.sqrt(across[0] * across[0] + across[1] * across[1] + across[2] * across[2]) / BALL;
            double[] away = new double[3];
            if (rim >= 1.0) {
                for (int i = 0; i < 3; i++) {
                    away[i] = across[i] / (rim * BALL);
                }
            } else {
                double toward = Math.sqrt(1.0 - rim * rim);
                for (int i = 0; i < 3; i++) {
                    away[i] = across[i] / BALL + toward * toEye[i];
                }
            }
            double[] facing = new double[3];
            for (int i = 0; i < 3; i++) {
                facing[i] = FACE_SHARE * anchor[i] + (1.0 - FACE_SHARE) * away[i];
            }
            double length = Math.sqrt(facing[0] * facing[0] + facing[1] * facing[1] + facing[2] * facing[2]);
            return new double[] { facing[0] / length, facing[1] / length, facing[2] / length };
        }

        /** How bright a surface facing this way is under the given light, from earthshine to full. */
        public static float shade(double[] facing, double[] toSun) {
            double lit = facing[0] * toSun[0] + facing[1] * toSun[1] + facing[2] * toSun[2];
            // Smooth step across the terminator, starting a little past it.
            double reached = Math.max(0.0, Math.min(1.0, (lit + 0.10) / 0.35));
            return (float) (EARTHSHINE + (1.0 - EARTHSHINE) * reached * reached * (3.0 - 2.0 * reached));
        }

    }

    static final ResourceLocation PICTURE = new ResourceLocation("cosmos", "textures/spirit_moon.png");

    /** Reused for each frame's phased cube. */
    private static VertexBuffer phasedBuffer;

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        event.enqueueWork(() -> MinecraftForge.EVENT_BUS.register(Late.class));
    }

    /**
     * Draws the moon after the sky, as the last listener.
     */
    public static final class Late {

        private Late() {}

        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onRenderLevel(RenderLevelStageEvent event) {
            if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_SKY) {
                return;
            }
            if (!UniverseNumbers.spiritMoonInSky) {
                return;
            }
            Minecraft mc = Minecraft.m_91087_();
            ClientLevel level = mc.f_91073_;
            if (level == null || !Rules.sky(Universe.idOf(level.m_46472_()))) {
                return;
            }
            Camera camera = event.getCamera();
            Vec3 at = camera.m_90583_();
            if (SpaceSkyEffects.hidden(camera)
                || level.m_104583_().m_5781_(Mth.m_14107_(at.f_82479_), Mth.m_14107_(at.f_82481_))
                || mc.f_91065_.m_93090_().m_93715_()) {
                return;
            }
            float timeOfDay = level.m_46942_(event.getPartialTick());
            float strength = Rules.alpha(timeOfDay, level.m_46722_(event.getPartialTick()));
            strength *= PlaneSkies.spiritMoonShown();
            if (strength <= 0.0F) {
                return;
            }
            double[] frame = Rules.inFrame(Rules.turn(level.m_46468_()));
            // Nothing to draw while the moon is below the horizon.
            if (!Rules.up(Rules.inWorld(frame, timeOfDay)[1])) {
                return;
            }
            double[] light = Rules.light(frame, Rules.phaseAngle(Rules.lit(level.m_46468_())));
            draw(event, timeOfDay, frame, light, strength);
        }
    }

    private static void draw(RenderLevelStageEvent event, float timeOfDay, double[] frame, double[] light,
                             float strength) {
        PoseStack pose = event.getPoseStack();
        pose.m_85836_();
        pose.m_252781_(Axis.f_252436_.m_252977_(-90.0F));
        pose.m_252781_(Axis.f_252529_.m_252977_(timeOfDay * 360.0F));
        pose.m_85837_(frame[0] * Rules.DISTANCE, frame[1] * Rules.DISTANCE, frame[2] * Rules.DISTANCE);
        pose.m_85841_(Rules.WIDTH, Rules.WIDTH, Rules.WIDTH);
        RenderSystem.depthMask(false);
        RenderSystem.enableCull();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderTexture(0, PICTURE);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, strength);
        VertexBuffer shaped = phasedCube(frame, light);
        shaped.m_253207_(pose.m_85850_().m_252922_(), event.getProjectionMatrix(), GameRenderer.m_172820_());
        VertexBuffer.m_85931_();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.disableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.depthMask(true);
        pose.m_85849_();
    }

    /**
     * The moon cube in its own frame, each facet corner shaded for the current phase.
     * Rebuilt every frame, since the shading follows the light.
     */
    private static VertexBuffer phasedCube(double[] frame, double[] light) {
        double[] eye = { -frame[0], -frame[1], -frame[2] };
        BufferBuilder builder = Tesselator.m_85913_().m_85915_();
        builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);

        for (SpacePlanets.Rules.Face face : SpacePlanets.Rules.Face.values()) {
            double[] anchor = faceNormal(face);
            for (int i = 0; i < Rules.CUTS; i++) {
                for (int j = 0; j < Rules.CUTS; j++) {
                    double u1 = (double) i / Rules.CUTS;
                    double u2 = (double) (i + 1) / Rules.CUTS;
                    double v1 = (double) j / Rules.CUTS;
                    double v2 = (double) (j + 1) / Rules.CUTS;
                    corner(builder, face, anchor, eye, light, u1, v1);
                    corner(builder, face, anchor, eye, light, u1, v2);
                    corner(builder, face, anchor, eye, light, u2, v2);
                    corner(builder, face, anchor, eye, light, u2, v1);
                }
            }
        }

        if (phasedBuffer == null) {
            phasedBuffer = new VertexBuffer(VertexBuffer.Usage.DYNAMIC);
        }
        phasedBuffer.m_85921_();
        phasedBuffer.m_231221_(builder.m_231175_());
        return phasedBuffer;
    }

    /**
     * One vertex at (u, v) across a face: position and texture coordinates interpolated
     * between the face's four corners, colour shaded by the light.
     */
    private static void corner(BufferBuilder builder, SpacePlanets.Rules.Face face, double[] anchor, double[] eye,
                               double[] light, double u, double v) {
        double[] point = new double[3];
        for (int axis = 0; axis < 3; axis++) {
            point[axis] = (1 - u) * (1 - v) * face.at(0, axis) + (1 - u) * v * face.at(1, axis)
                + u * v * face.at(2, axis) + u * (1 - v) * face.at(3, axis);
        }
        double col = (1 - u) * (1 - v) * face.u(0) + (1 - u) * v * face.u(1)
            + u * v * face.u(2) + u * (1 - v) * face.u(3);
        double row = (1 - u) * (1 - v) * face.v(0) + (1 - u) * v * face.v(1)
            + u * v * face.v(2) + u * (1 - v) * face.v(3);
        float shade = Rules.shade(Rules.facing(anchor, point, eye), light);
        int tone = face.shade;
        int red = Math.round(((tone >> 16) & 0xFF) * shade);
        int green = Math.round(((tone >> 8) & 0xFF) * shade);
        int blue = Math.round((tone & 0xFF) * shade);
        builder.m_5483_(point[0], point[1], point[2]).m_7421_((float) col, (float) row).m_6122_(red, green, blue, 255).m_5752_();
    }

    private static double[] faceNormal(SpacePlanets.Rules.Face face) {
        double[] normal = new double[3];
        for (int axis = 0; axis < 3; axis++) {
            normal[axis] = (face.at(0, axis) + face.at(1, axis) + face.at(2, axis) + face.at(3, axis)) / 4.0 * 2.0;
        }
        return normal;
    }

}
