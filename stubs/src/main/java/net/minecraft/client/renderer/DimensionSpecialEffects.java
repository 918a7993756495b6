/* Stand-in for Minecraft's DimensionSpecialEffects (plain stand-in written from the mod's callers). */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * How a dimension's sky looks. The four render/tick hooks at the end are Forge's additions
 * (IForgeDimensionSpecialEffects); returning true means "handled, skip the vanilla one".
 */
public abstract class DimensionSpecialEffects {
    private final float cloudLevel;
    private final boolean hasGround;
    private final SkyType skyType;
    private final boolean forceBrightLightmap;
    private final boolean constantAmbientLight;

    public DimensionSpecialEffects(float cloudLevel, boolean hasGround, SkyType skyType,
                                   boolean forceBrightLightmap, boolean constantAmbientLight) {
        this.cloudLevel = cloudLevel;
        this.hasGround = hasGround;
        this.skyType = skyType;
        this.forceBrightLightmap = forceBrightLightmap;
        this.constantAmbientLight = constantAmbientLight;
    }

    /** The sunrise/sunset glow (RGBA) while the sun is within the band around the horizon, else null. */
    public float[] m_7518_(float timeOfDay, float partialTick) {
        float height = (float) Math.cos(timeOfDay * Math.PI * 2.0);
        if (height < -0.4F || height > 0.4F) return null;
        float glow = height / 0.4F * 0.5F + 0.5F;
        float alpha = 1.0F - (1.0F - (float) Math.sin(glow * Math.PI)) * 0.99F;
        return new float[]{glow * 0.3F + 0.7F, glow * glow * 0.7F + 0.2F, 0.2F, alpha * alpha};
    }

    public abstract Vec3 m_5927_(Vec3 fogColour, float brightness);

    public abstract boolean m_5781_(int x, int z);

    public boolean renderClouds(ClientLevel level, int ticks, float partialTick, PoseStack poseStack,
                                double camX, double camY, double camZ, Matrix4f projectionMatrix) {
        return false;
    }

    public boolean renderSky(ClientLevel level, int ticks, float partialTick, PoseStack poseStack, Camera camera,
                             Matrix4f projectionMatrix, boolean isFoggy, Runnable setupFog) {
        return false;
    }

    public boolean renderSnowAndRain(ClientLevel level, int ticks, float partialTick, LightTexture lightTexture,
                                     double camX, double camY, double camZ) {
        return false;
    }

    public boolean tickRain(ClientLevel level, int ticks, Camera camera) {
        return false;
    }

    public enum SkyType {
        NONE,
        NORMAL,
        END
    }

    /** The overworld's look: clouds at 192, a ground, a normal sky; fog dims with the light. */
    public static class OverworldEffects extends DimensionSpecialEffects {
        public OverworldEffects() {
            super(192.0F, true, SkyType.NORMAL, false, false);
        }

        @Override
        public Vec3 m_5927_(Vec3 fogColour, float brightness) {
            return fogColour.m_82542_(brightness * 0.94F + 0.06F, brightness * 0.94F + 0.06F, brightness * 0.91F + 0.09F);
        }

        @Override
        public boolean m_5781_(int x, int z) {
            return false;
        }
    }
}
