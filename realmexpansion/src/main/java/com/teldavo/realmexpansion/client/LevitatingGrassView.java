/*
 * Previews where a click would place the levitating grass block. The tick handler rebuilds the
 * shared static target at each END phase: it picks the hand holding the grass item, finds a spot
 * from the current hit result or an open-air fallback, and keeps that spot only if the block's
 * default state fits there. The render handler reads the target after translucent blocks. It draws
 * a pulsing tinted outline around the spot and a slightly shrunken copy of the block, passed
 * through the Faint wrappers, which send every draw to the translucent sheet with alpha cut to
 * 40%. Because the target is cleared at the start of every tick, any early return or failure
 * leaves nothing to draw.
 */
package com.teldavo.realmexpansion.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.teldavo.realmexpansion.content.LevitatingGrass;
import com.teldavo.realmexpansion.content.SpiritualLand;
import com.teldavo.realmexpansion.content.WaterNumbers;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client preview for the levitating grass block: while the grass block item is held, the spot a click
 * would place it gets a pulsing outline and a faint copy of the block.
 *
 * <p>Nothing is drawn when the spot cannot be worked out or the grass would be obstructed there.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LevitatingGrassView {

    /** How much of its own alpha the preview keeps. */
    private static final int FAINT_PERCENT = 40;
    /**
     * Kept as a fraction so vertex alpha needs one multiply: 40 / 100f = 0.4, so an alpha of 255
     * becomes round(102.0) = 102.
     */
    private static final float FAINT = FAINT_PERCENT / 100f;
    /** The outline's pulse (ticks). */
    private static final int GLOW_TICKS = 40;
    /** The dimmest the outline gets, as a share of full bright. */
    private static final int GLOW_LEAST_PERCENT = 60;
    /**
     * The fill's size inside the outline, a share of a block (per mille) — so its faces never share a
     * plane with the outline's.
     */
    private static final int INSET_PERMILLE = 960;
    /** The outline's colour (RGB). */
    private static final int TINT = 0x80D8FF;
    /** Where a click would place the grass this tick, or null. Recomputed every tick. */
    @Nullable
    private static BlockPos target;

    private LevitatingGrassView() {}

    /** Once a tick: works out where the held grass would be placed. */
    @SubscribeEvent
    public static void onGrassAimTick(final TickEvent.ClientTickEvent event) {
        // Only the END phase runs, so the spot is worked out once per tick instead of twice.
        if (event.phase != TickEvent.Phase.END) return;
        // Cleared before any check, so a disabled toggle, a null field, an early return or a
        // thrown error all leave the renderer with null instead of last tick's spot.
        target = null;
        if (!WaterNumbers.levitatingGrassGhost) return;
        final var mc = Minecraft.m_91087_();
        // No spot while either client field is null or m_91104_ reports true; target stays null
        // from the reset above.
        if (mc.f_91073_ == null || mc.f_91074_ == null || mc.m_91104_()) return;
        // Any failure in the hand, placement or fit lookups is swallowed and leaves target null,
        // so a bad tick only hides the preview for that tick.
        try {
            final var hand = hand(mc.f_91074_);
            if (hand != null) target = spot(mc, mc.f_91074_, hand);
        } catch (final Throwable ignored) {
            target = null;
        }
    }

    /** The hand holding the grass item — the main hand first, then the offhand. */
    @Nullable
    private static InteractionHand hand(final LocalPlayer player) {
        // The main hand is checked first, so when both hands hold the item the preview follows the
        // main hand, and that hand is the one given to the placement context.
        if (player.m_21205_().m_150930_(SpiritualLand.GRASS_BLOCK_ITEM.get())) return InteractionHand.MAIN_HAND;
        if (player.m_21206_().m_150930_(SpiritualLand.GRASS_BLOCK_ITEM.get())) return InteractionHand.OFF_HAND;
        return null;
    }

    /**
     * Where the grass would land: the normal placement spot when a block is aimed at, otherwise the
     * open-air spot. Null when an entity is aimed at or the grass would be obstructed there.
     */
    @Nullable
    private static BlockPos spot(final Minecraft mc, final LocalPlayer player, final InteractionHand hand) {
        final var hit = mc.f_91077_;
        // Aiming at an entity gives no preview at all, instead of falling back to the open-air
        // spot.
        if (hit != null && hit.m_6662_() == HitResult.Type.ENTITY) return null;
        final BlockPos at;
        // A block hit becomes the same BlockPlaceContext a real click builds, so the spot follows
        // its rules; when m_7059_ is false the spot is null.
        if (hit instanceof BlockHitResult block && hit.m_6662_() == HitResult.Type.BLOCK) {
            final ItemStack held = player.m_21120_(hand);
            final var placing = new BlockPlaceContext(player, hand, held, block);
            at = placing.m_7059_() ? placing.m_8083_() : null;
        } else {
            // Any other case, including a miss or a null hit result, uses
            // LevitatingGrass.openAirSpot, which may also return null.
            at = LevitatingGrass.openAirSpot(mc.f_91073_, player);
        }
        if (at == null) return null;
        final BlockState grass = SpiritualLand.GRASS_BLOCK.get().m_49966_();
        // The default state must pass the level's m_45752_ test against the player's collision
        // context at the spot, otherwise null, so an obstructed spot never reaches the renderer.
        return mc.f_91073_.m_45752_(grass, at, CollisionContext.m_82750_(player)) ? at : null;
    }

    /** After translucent blocks: the pulsing outline at the spot, and the faint block inside it. */
    @SubscribeEvent
    public static void onGrassAimRender(final RenderLevelStageEvent event) {
        // The event fires for many stages each frame; drawing only at this one gives a single
        // outline and fill per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        // Read once into a local so every use below sees the same spot.
        final var at = target;
        if (at == null) return;
        final var mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        // The pulse follows game time within the day, so it needs no state of its own.
        final float time = (float) (mc.f_91073_.m_46467_() % 24000L) + event.getPartialTick();
        // One full sine cycle every GLOW_TICKS = 40 ticks, mapped from −1..1 to 0..1; 24000 is
        // exactly 600 cycles, so the wrap in time leaves the phase unbroken.
        final float pulse = 0.5f + 0.5f * (float) Math.sin(time * Math.PI * 2 / GLOW_TICKS);
        // Maps pulse 0..1 onto alpha 0.6..1.0: pulse 0 gives 0.6, pulse 0.5 gives 0.6 + 0.4 × 0.5
        // = 0.8.
        final float glow = (GLOW_LEAST_PERCENT / 100f) + ((1f - (GLOW_LEAST_PERCENT / 100f)) * pulse);
        final Vec3 cam = event.getCamera().m_90583_();
        final PoseStack pose = event.getPoseStack();
        final var buffers = mc.m_91269_().m_110104_();
        pose.m_85836_();
        // The push and translate put the block's corner relative to the camera, so the unit box
        // and the model below are both drawn in 0..1 local space; the last pop undoes this push.
        pose.m_85837_(at.m_123341_() - cam.f_82479_, at.m_123342_() - cam.f_82480_, at.m_123343_() - cam.f_82481_);

        // The outline, just outside the block's own bounds.
        LevelRenderer.m_109646_(pose, buffers.m_6299_(RenderType.m_110504_()),
                new AABB(0, 0, 0, 1, 1, 1).m_82400_(0.002),
                (TINT >> 16 & 0xFF) / 255f, (TINT >> 8 & 0xFF) / 255f, (TINT & 0xFF) / 255f, glow);
        // Called with the same render type the lines went to, before the fill begins.
        buffers.m_109912_(RenderType.m_110504_());

        // The grass, scaled evenly about its centre so it sits inside the outline.
        final float inset = INSET_PERMILLE / 1000f;
        // Centres the shrunk block: with inset 0.96 the offset is (1 − 0.96) / 2 = 0.02, so the
        // fill spans 0.02..0.98, inside the outline's −0.002..1.002.
        final float off = (1f - inset) / 2f;
        // A second push so the offset and scale apply only to the block; the first pop undoes
        // them.
        pose.m_85836_();
        pose.m_252880_(off, off, off);
        pose.m_85841_(inset, inset, inset);
        // Drawn through Faint instead of the buffers directly, so whatever render type the model
        // asks for becomes the translucent sheet with reduced alpha; the light and overlay
        // arguments are fixed values.
        mc.m_91289_().m_110912_(
                SpiritualLand.GRASS_BLOCK.get().m_49966_(), pose, new Faint(buffers),
                15728880, OverlayTexture.f_118083_);
        // The same sheet that Faint sends every request to.
        buffers.m_109912_(Sheets.m_110791_());

        // Two pops for the two pushes; if they were unbalanced, everything drawn after this stage
        // would be shifted.
        pose.m_85849_();
        pose.m_85849_();
    }

    /** The buffers, handed back faint: every draw goes to the translucent sheet with reduced alpha. */
    private record Faint(MultiBufferSource.BufferSource real) implements MultiBufferSource {
        /**
         * Every request, whatever its type, goes to the translucent sheet, so the lowered alpha is
         * blended instead of ignored.
         */
        @Override
        public VertexConsumer m_6299_(final RenderType type) {
            return new FaintVertices(real.m_6299_(Sheets.m_110791_()));
        }
    }

    /** Passes every vertex through, with its alpha scaled by {@link #FAINT}. */
    private record FaintVertices(VertexConsumer out) implements VertexConsumer {
        @Override
        public VertexConsumer m_5483_(final double x, final double y, final double z) {
            out.m_5483_(x, y, z);
            // Returns the wrapper, not out, so the next chained call still passes through the
            // alpha scaling.
            return this;
        }

        @Override
        public VertexConsumer m_6122_(final int r, final int g, final int b, final int a) {
            // Only alpha changes: scaled by FAINT and rounded, so 255 → 102 and 128 → round(51.2)
            // = 51; red, green and blue pass through.
            out.m_6122_(r, g, b, Math.round(a * FAINT));
            return this;
        }

        @Override
        public VertexConsumer m_7421_(final float u, final float v) {
            out.m_7421_(u, v);
            return this;
        }

        @Override
        public VertexConsumer m_7122_(final int u, final int v) {
            out.m_7122_(u, v);
            return this;
        }

        @Override
        public VertexConsumer m_7120_(final int u, final int v) {
            out.m_7120_(u, v);
            return this;
        }

        @Override
        public VertexConsumer m_5601_(final float x, final float y, final float z) {
            out.m_5601_(x, y, z);
            return this;
        }

        @Override
        public void m_5752_() {
            out.m_5752_();
        }

        @Override
        public void m_7404_(final int r, final int g, final int b, final int a) {
            // This second colour entry point scales alpha the same way as m_6122_, so colour set
            // through either path comes out equally faint.
            out.m_7404_(r, g, b, Math.round(a * FAINT));
        }

        @Override
        public void m_141991_() {
            out.m_141991_();
        }
    }
}
