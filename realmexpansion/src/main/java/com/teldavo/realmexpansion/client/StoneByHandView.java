/*
 * Previews, at the block the player aims at, what dissolving a held spirit stone would produce.
 * Each client tick, the tick handler first resets and then fills three static fields: the aimed
 * position, the resulting WaterGrade and a one-item copy of the stone. The render handler only
 * reads those fields, after translucent blocks. It draws a pulsing outline in the grade's tint,
 * the stone turning slowly inside the block through the Faint wrappers that dim every vertex, and
 * the grade's name above. The pose stack pushes and pops must stay balanced across the three
 * parts.
 */
package com.teldavo.realmexpansion.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.teldavo.realmexpansion.content.SpiritStoneDissolve;
import com.teldavo.realmexpansion.content.StoneByHand;
import com.teldavo.realmexpansion.content.WaterGrade;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Previews dissolving a held spirit stone at the aimed block: a pulsing
 * outline in the resulting water grade's tint, the stone turning faintly
 * inside it, and the grade's name above.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class StoneByHandView {
    private StoneByHandView() {
    }

    /** How faint the preview stone is drawn, percent and factor. */
    private static final int FAINT_PERCENT = 40;
    /**
     * Every vertex alpha passing through FaintVertices is multiplied by this, so 255 becomes 102.
     */
    private static final float FAINT = 0.4F;
    /** Ticks per full turn of the preview stone. */
    private static final int TURN_TICKS = 180;
    /** Ticks per pulse of the outline. */
    private static final int GLOW_TICKS = 40;
    /** The outline's lowest brightness, percent. */
    private static final int GLOW_LEAST_PERCENT = 60;
    /** The aimed block and the grade it would make, refreshed each tick;
     * null while nothing would be made. */
    private static BlockPos target;
    /**
     * Set together with target, so the two are either both null or both set.
     */
    private static WaterGrade grade;
    /** A single copy of the held stone, for the preview. */
    private static ItemStack stone = ItemStack.f_41583_;

    /** Re-aims the preview every client tick. */
    @SubscribeEvent
    public static void onStoneAimTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // Reset first, so any early return below leaves no preview.
        target = null;
        grade = null;
        stone = ItemStack.f_41583_;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null || mc.m_91104_()) {
            return;
        }
        // The main hand is tried first; the other hand is used only when the first stack cannot
        // dissolve.
        ItemStack held = mc.f_91074_.m_21205_();
        if (!SpiritStoneDissolve.dissolves(held)) {
            held = mc.f_91074_.m_21206_();
        }
        if (!SpiritStoneDissolve.dissolves(held)) {
            return;
        }
        BlockPos spot = StoneByHand.aim(mc.f_91073_, mc.f_91074_);
        // willMake returns null when the aimed spot would make nothing, and then the fields stay
        // cleared.
        WaterGrade makes = StoneByHand.willMake(mc.f_91073_, mc.f_91074_, held, spot);
        if (makes == null) {
            return;
        }
        target = spot;
        grade = makes;
        // A count of one, so the preview draws a single stone whatever the size of the held stack.
        stone = held.m_255036_(1);
    }

    @SubscribeEvent
    public static void onStoneAimRender(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }
        // Copied to locals, so a single read of the fields serves the whole frame.
        BlockPos at = target;
        WaterGrade makes = grade;
        if (at == null || makes == null) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return;
        }
        // The level's time counter wrapped at 24000, plus the partial tick so the pulse advances
        // smoothly between ticks.
        float time = (mc.f_91073_.m_46467_() % 24000L) + event.getPartialTick();
        int tint = makes.tint();
        float r = ((tint >> 16) & 0xFF) / 255.0F;
        float g = ((tint >> 8) & 0xFF) / 255.0F;
        float b = (tint & 0xFF) / 255.0F;
        // The outline pulses between this floor and full brightness.
        float least = GLOW_LEAST_PERCENT / 100.0F;
        // The sine term runs from 0 to 1, so glow swings between 0.6 and 1.0 every 40 ticks; at
        // time 10 it is 1.0.
        float glow = least + (1.0F - least) * (0.5F + 0.5F * (float) Math.sin(
                time * Math.PI * 2.0 / GLOW_TICKS));
        Vec3 cam = event.getCamera().m_90583_();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        // The outer push, popped at the end of the method; everything after it is placed relative
        // to the block's lower corner, measured from the camera.
        pose.m_85836_();
        pose.m_85837_(at.m_123341_() - cam.f_82479_,
                at.m_123342_() - cam.f_82480_,
                at.m_123343_() - cam.f_82481_);
        // The unit box is grown by 0.002 on each side so the outline sits just outside the block's
        // faces, and glow is passed as the alpha.
        LevelRenderer.m_109646_(pose, buffers.m_6299_(RenderType.m_110504_()),
                new AABB(0, 0, 0, 1, 1, 1).m_82400_(0.002), r, g, b, glow);
        // Ends the line batch now, before the item and text layers are added.
        buffers.m_109912_(RenderType.m_110504_());
        // The faint stone, turning about the vertical axis inside the block.
        pose.m_85836_();
        pose.m_85837_(0.5, 0.4, 0.5);
        // 360 / 180 gives 2 degrees per tick, so a full turn takes 180 ticks.
        pose.m_252781_(Axis.f_252436_.m_252977_(
                ((mc.f_91073_.m_46467_() % TURN_TICKS) + event.getPartialTick()) * 360.0F / TURN_TICKS));
        // Drawn at the packed full-light value, with the buffers wrapped in Faint so every layer
        // lands on the translucent item sheet with reduced alpha.
        mc.m_91291_().m_269128_(stone,
                ItemDisplayContext.GROUND, 15728880,
                OverlayTexture.f_118083_, pose,
                new Faint(buffers), mc.f_91073_, 0);
        // Ends the translucent sheet batch that Faint redirected every layer into.
        buffers.m_109912_(Sheets.m_110791_());
        pose.m_85849_();
        // The grade's name above the block, facing the camera and
        // readable through blocks.
        pose.m_85836_();
        pose.m_85837_(0.5, 1.3, 0.5);
        pose.m_252781_(event.getCamera().m_253121_());
        // Scales the font down to world size; the negative x and y flip the font's downward y axis
        // so the text stands upright.
        pose.m_85841_(-0.025F, -0.025F, 0.025F);
        Component name = Component.m_237115_(makes.nameKey());
        Font font = mc.f_91062_;
        // Centred by shifting left half the text width; the colour is the tint made opaque, with a
        // faint dark backing and see-through mode so walls do not hide the name.
        font.m_272077_(name, -font.m_92852_(name) / 2.0F, 0.0F,
                0xFF000000 | (tint & 0xFFFFFF), false,
                pose.m_85850_().m_252922_(), buffers,
                Font.DisplayMode.SEE_THROUGH,
                0x40000000, 15728880);
        // Ends every pending batch, including the text.
        buffers.m_109911_();
        pose.m_85849_();
        // Pops the outer push made at the start of the method.
        pose.m_85849_();
    }

    /**
     * Sends every item layer to the translucent item sheet, with alpha
     * scaled down by FAINT.
     */
    private record Faint(MultiBufferSource.BufferSource real) implements MultiBufferSource {
        @Override
        public VertexConsumer m_6299_(RenderType type) {
            // The requested type is ignored: every layer goes to the translucent item sheet.
            return new FaintVertices(real.m_6299_(Sheets.m_110791_()));
        }
    }

    /**
     * Forwards every call unchanged, except that both colour methods scale alpha by FAINT and
     * round it.
     */
    private record FaintVertices(VertexConsumer out) implements VertexConsumer {
        @Override
        public VertexConsumer m_5483_(double x, double y, double z) {
            out.m_5483_(x, y, z);
            return this;
        }

        @Override
        public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
            out.m_6122_(red, green, blue, Math.round(alpha * FAINT));
            return this;
        }

        @Override
        public VertexConsumer m_7421_(float u, float v) {
            out.m_7421_(u, v);
            return this;
        }

        @Override
        public VertexConsumer m_7122_(int u, int v) {
            out.m_7122_(u, v);
            return this;
        }

        @Override
        public VertexConsumer m_7120_(int u, int v) {
            out.m_7120_(u, v);
            return this;
        }

        @Override
        public VertexConsumer m_5601_(float x, float y, float z) {
            out.m_5601_(x, y, z);
            return this;
        }

        @Override
        public void m_5752_() {
            out.m_5752_();
        }

        @Override
        public void m_7404_(int red, int green, int blue, int alpha) {
            out.m_7404_(red, green, blue, Math.round(alpha * FAINT));
        }

        @Override
        public void m_141991_() {
            out.m_141991_();
        }
    }
}
