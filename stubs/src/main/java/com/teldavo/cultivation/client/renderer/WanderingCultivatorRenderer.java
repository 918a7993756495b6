/* Stand-in for the base mod teldavo_cultivation's WanderingCultivatorRenderer (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.teldavo.cultivation.cultivation.PublicCultivationProfile;
import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** Draws a wandering cultivator: its name tag carries its realm and stage. */
public class WanderingCultivatorRenderer extends EntityRenderer<WanderingCultivatorEntity> {
    public static final ResourceLocation TEXTURE =
            new ResourceLocation("teldavo_cultivation", "textures/entity/wandering_cultivator.png");

    public WanderingCultivatorRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void m_7392_(WanderingCultivatorEntity npc, float yaw, float partialTick, PoseStack pose,
            MultiBufferSource buffers, int light) {
        render(npc, yaw, partialTick, pose, buffers, light);
    }

    public void render(WanderingCultivatorEntity npc, float yaw, float partialTick, PoseStack pose,
            MultiBufferSource buffers, int light) {
        super.m_7392_(npc, yaw, partialTick, pose, buffers, light);
        renderNameTag(npc, realmStageComponent(npc), pose, buffers, light);
    }

    protected void renderNameTag(WanderingCultivatorEntity npc, Component name, PoseStack pose,
            MultiBufferSource buffers, int light) {
        super.m_7649_(npc, name, pose, buffers, light);
    }

    private static Component realmStageComponent(WanderingCultivatorEntity npc) {
        return PublicCultivationProfile.realmStage(npc.realmDisplayName(), npc.stageDisplayName());
    }

    @Override
    public ResourceLocation m_5478_(WanderingCultivatorEntity npc) {
        return TEXTURE;
    }
}
