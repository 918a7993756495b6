/*
 * Renders the pond survey preview in the world after translucent blocks: one slightly shrunk
 * outline per water cell, then the brim as either one box around the bounds or separate rim
 * segments. The preview comes from PondSurvey and is drawn only while PondSurvey.Rules.showing
 * accepts its age in level ticks. A failed draw drops the preview, unloading a client level drops
 * it too, and logging out clears PondShapeSync.
 */
package com.teldavo.realmexpansion.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.teldavo.realmexpansion.content.PondCatalyst;
import com.teldavo.realmexpansion.content.PondSurvey;
import com.teldavo.realmexpansion.network.PondShapeSync;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Draws the current pond survey preview: an outline per water cell and the
 * pond's brim.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PondSurveyView {

    /** Opacity of the water cell outlines, in percent. */
    private static final int WATER_PERCENT = 90;

    /** Opacity of the brim outline, in percent. */
    private static final int REACH_PERCENT = 50;

    /** How far each water cell's box is shrunk on every side. */
    private static final double INSET = 0.1;

    /** How far the brim is raised off the walls. */
    private static final double HAIR = 0.01;

    private PondSurveyView() {
    }

    /**
     * The handler runs for every render stage, and all but the translucent-blocks stage are
     * ignored, so the outlines are drawn once per frame.
     */
    @SubscribeEvent
    public static void onSurveyRender(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }
        PondSurvey.Preview shown = PondSurvey.preview();
        if (shown == null) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return;
        }
        // The preview's age is the level's game time minus madeAt. For example, a preview made at
        // 1000 and checked at 1060 asks showing about 60 ticks.
        if (!PondSurvey.Rules.showing(mc.f_91073_.m_46467_() - shown.madeAt())) {
            return;
        }

        // The tint is packed as 0xRRGGBB, so 0x3366CC gives r 0.2, g 0.4 and b 0.8.
        float r = ((shown.tint() >> 16) & 0xFF) / 255.0F;
        float g = ((shown.tint() >> 8) & 0xFF) / 255.0F;
        float b = (shown.tint() & 0xFF) / 255.0F;
        Vec3 cam = event.getCamera().m_90583_();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers =
                mc.m_91269_().m_110104_();
        // What is pushed here is popped in the finally block, so the pose stack stays balanced
        // even when drawing throws.
        pose.m_85836_();
        try {
            VertexConsumer lines = buffers.m_6299_(RenderType.m_110504_());
            // Shifting by the negated camera position lets the boxes below use world block
            // coordinates.
            pose.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);
            Iterable<PondCatalyst.Rules.Cell> water = shown.water();
            float strong = WATER_PERCENT / 100.0F;
            for (PondCatalyst.Rules.Cell cell : water) {
                // Each cell spans one block from its corner. Shrinking by INSET leaves a box from
                // 0.1 to 0.9 on every axis, so neighbouring cells keep separate outlines.
                LevelRenderer.m_109646_(pose, lines,
                        new AABB(cell.x(), cell.y(), cell.z(),
                                cell.x() + 1.0, cell.y() + 1.0, cell.z() + 1.0)
                                .m_82406_(INSET),
                        r, g, b, strong);
            }
            PondCatalyst.Rules.Cell low = shown.low();
            PondCatalyst.Rules.Cell high = shown.high();
            // Without rim edges, the brim is one box from the low corner to the far side of the
            // high cell, grown by HAIR so it sits just outside the block faces.
            if (shown.rim().isEmpty()) {
                LevelRenderer.m_109646_(pose, lines,
                        new AABB(low.x(), low.y(), low.z(),
                                high.x() + 1.0, high.y() + 1.0, high.z() + 1.0)
                                .m_82400_(HAIR),
                        r, g, b, REACH_PERCENT / 100.0F);
            } else {
                // Each rim edge is drawn as one line segment just above the top of the bounds.
                PoseStack.Pose last = pose.m_85850_();
                // The rim height is the top face of the highest cell plus HAIR, so a high.y of 64
                // draws the rim at y 65.01.
                float top = (float) (high.y() + 1.0 + HAIR);
                for (int[] edge : shown.rim()) {
                    // Edges are {x1, z1, x2, z2}; the normal follows the edge's direction.
                    float alongX = edge[0] == edge[2] ? 0.0F : 1.0F;
                    // Two vertices make one segment. The edge {0, 5, 3, 5} changes x, so both of
                    // its vertices get normal (1, 0, 0), while an edge with equal x values gets
                    // (0, 0, 1).
                    lines.m_252986_(last.m_252922_(), edge[0], top, edge[1])
                            .m_85950_(r, g, b, REACH_PERCENT / 100.0F)
                            .m_252939_(last.m_252943_(), alongX, 0.0F, 1.0F - alongX)
                            .m_5752_();
                    lines.m_252986_(last.m_252922_(), edge[2], top, edge[3])
                            .m_85950_(r, g, b, REACH_PERCENT / 100.0F)
                            .m_252939_(last.m_252943_(), alongX, 0.0F, 1.0F - alongX)
                            .m_5752_();
                }
            }
            // Ending the line batch inside the event submits the outlines for this frame.
            buffers.m_109912_(RenderType.m_110504_());
        } catch (Throwable unread) {
            // A render failure drops the preview so it is not drawn again.
            PondSurvey.forgetPreview();
        } finally {
            pose.m_85849_();
        }
    }

    @SubscribeEvent
    public static void onLeavePondShape(ClientPlayerNetworkEvent.LoggingOut event) {
        // Logging out clears the pond shape data held by PondShapeSync.
        PondShapeSync.forget();
    }

    @SubscribeEvent
    public static void onSurveyLevelUnload(LevelEvent.Unload event) {
        // Only the client-side level holds a preview.
        if (event.getLevel().m_5776_()) {
            PondSurvey.forgetPreview();
        }
    }
}
