/* Stand-in for Minecraft's LevelRenderer (plain stand-in written from the mod's callers). */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** World drawing. The sky draws nothing here, clouds and rain a quad each; a line box sends its twelve edges to the sink. */
public class LevelRenderer {
    public void m_202423_(PoseStack pose, Matrix4f projection, float partialTick, Camera camera,
                          boolean foggy, Runnable setupFog) {
        setupFog.run();
    }

    /** renderClouds: the cloud layer as one quad over the camera. */
    public void m_253054_(PoseStack pose, Matrix4f projection, float partialTick, double camX, double camY, double camZ) {
        quad(192.0 - camY);
    }

    /** renderSnowAndRain: while the client's level rains, one sheet of rain around the camera. */
    public void m_109703_(LightTexture light, float partialTick, double camX, double camY, double camZ) {
        net.minecraft.client.multiplayer.ClientLevel level = net.minecraft.client.Minecraft.m_91087_().f_91073_;
        if (level != null && level.m_46722_(partialTick) > 0.0F) quad(0.0);
    }

    private static void quad(double y) {
        com.mojang.blaze3d.vertex.BufferBuilder out = com.mojang.blaze3d.vertex.Tesselator.m_85913_().m_85915_();
        out.m_166779_(com.mojang.blaze3d.vertex.VertexFormat.Mode.QUADS, com.mojang.blaze3d.vertex.DefaultVertexFormat.f_85814_);
        for (int corner = 0; corner < 4; corner++) {
            out.m_5483_(corner < 2 ? -8.0 : 8.0, y, corner % 3 == 0 ? -8.0 : 8.0).m_5752_();
        }
        com.mojang.blaze3d.vertex.Tesselator.m_85913_().m_85914_();
    }

    public static void m_109646_(PoseStack pose, VertexConsumer out, AABB box,
                                 float red, float green, float blue, float alpha) {
        double[][] corner = new double[8][];
        for (int i = 0; i < 8; i++) {
            corner[i] = new double[]{(i & 1) == 0 ? box.f_82288_ : box.f_82291_,
                    (i & 2) == 0 ? box.f_82289_ : box.f_82292_, (i & 4) == 0 ? box.f_82290_ : box.f_82293_};
        }
        Matrix4f matrix = pose.m_85850_().m_252922_();
        Matrix3f normal = pose.m_85850_().m_252943_();
        // Each edge joins two corners that differ in one bit (one axis).
        for (int i = 0; i < 8; i++) {
            for (int axis = 1; axis < 8; axis <<= 1) {
                if ((i & axis) != 0) continue;
                double[] a = corner[i], b = corner[i | axis];
                float nx = axis == 1 ? 1 : 0, ny = axis == 2 ? 1 : 0, nz = axis == 4 ? 1 : 0;
                out.m_252986_(matrix, (float) a[0], (float) a[1], (float) a[2]).m_85950_(red, green, blue, alpha)
                        .m_252939_(normal, nx, ny, nz).m_5752_();
                out.m_252986_(matrix, (float) b[0], (float) b[1], (float) b[2]).m_85950_(red, green, blue, alpha)
                        .m_252939_(normal, nx, ny, nz).m_5752_();
            }
        }
    }
}
