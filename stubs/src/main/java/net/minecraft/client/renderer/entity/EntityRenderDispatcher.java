/* Stand-in for Minecraft's EntityRenderDispatcher (plain stand-in written from the mod's callers). */
package net.minecraft.client.renderer.entity;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/**
 * Hands entities to their renderers; holds whether shadows are drawn (off while the GUI draws an
 * entity model; read by mixin EntityRenderDispatcherAccessor as shouldRenderShadow).
 */
public class EntityRenderDispatcher {
    private final Minecraft minecraft;
    private boolean shouldRenderShadow = true;

    public EntityRenderDispatcher(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void m_114468_(boolean renderShadow) {
        this.shouldRenderShadow = renderShadow;
    }

    /** The way the camera faces, for things drawn to face it. */
    public Quaternionf m_253208_() {
        return minecraft.f_91063_.m_109153_().m_253121_();
    }

    /** Squared distance from the main camera to the entity. */
    public double m_114471_(Entity entity) {
        Vec3 camera = minecraft.f_91063_.m_109153_().m_90583_();
        return entity.m_20275_(camera.f_82479_, camera.f_82480_, camera.f_82481_);
    }
}
