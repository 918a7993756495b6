/*
 * Renders a RisenEssence entity as its item stack, scaled by the entity's fade, bobbing on a sine
 * wave, turned by Rules.turn and lowered by what it still has to rise. A name label is added
 * within LABEL_REACH of the viewer. The renderer is registered for RisenEssence.TYPE on the mod
 * event bus.
 */
package com.teldavo.realmexpansion.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.teldavo.realmexpansion.content.RisenEssence;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Draws a risen essence: its item, bobbing and turning about the vertical
 * axis, with a label when close enough.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", value = Dist.CLIENT,
        bus = Mod.EventBusSubscriber.Bus.MOD)
public final class RisenEssenceRenderer extends EntityRenderer<RisenEssence> {

    /** Twice the item's usual size. */
    static final float SCALE = 2.0F;

    /** Bob amplitude, in blocks. */
    static final float BOB = 0.10F;

    /** Length of one bob, in ticks. */
    static final float BOB_TICKS = 80.0F;

    /** The label is drawn only within this many blocks. */
    static final double LABEL_REACH = 10.0;

    private final ItemRenderer items;

    public RisenEssenceRenderer(EntityRendererProvider.Context context) {
        super(context);
        // The item renderer is taken from the context once and reused for every frame.
        this.items = context.m_174025_();
        // No shadow.
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(RisenEssence essence, float yaw, float partialTicks,
                        PoseStack pose, MultiBufferSource buffers, int packedLight) {
        ItemStack stack = essence.essence();
        if (!stack.m_41619_()) {
            // Age plus partialTicks gives a smooth time between ticks, which both the bob and the
            // turn use.
            float ticks = essence.f_19797_ + partialTicks;
            // The size is SCALE times the fade of the ticks left, so a fade of 0.5 draws the item
            // at its usual size.
            float size = SCALE * RisenEssence.Rules.fade(essence.ticksLeft());
            // One bob lasts BOB_TICKS. At 20 ticks the sine of a quarter turn is 1, which lifts
            // the item 0.1 blocks, and at 60 ticks the item sits 0.1 blocks below centre.
            float bob = BOB * Mth.m_14031_(ticks * (float) (Math.PI * 2) / BOB_TICKS);

            pose.m_85836_();
            // Centred at half the entity's height, plus the bob, minus what is still to rise.
            pose.m_85837_(0.0, essence.m_20206_() * 0.5 + bob - essence.stillToRise(partialTicks), 0.0);
            pose.m_252781_(Axis.f_252436_.m_252977_(RisenEssence.Rules.turn(ticks)));
            pose.m_85841_(size, size, size);
            this.items.m_269128_(stack, ItemDisplayContext.GROUND, 15728880,
                    OverlayTexture.f_118083_, pose, buffers, essence.m_9236_(), essence.m_19879_());
            // The pose is popped before the label, so the label is neither scaled nor turned with
            // the item.
            pose.m_85849_();

            // Squared distances are compared, so the 10-block reach becomes 100.
            if (this.f_114476_.m_114471_(essence) <= LABEL_REACH * LABEL_REACH) {
                this.m_7649_(essence, essence.label(), pose, buffers, 15728880);
            }
        }
        // The base renderer always runs, whether or not the stack is empty.
        super.m_7392_(essence, yaw, partialTicks, pose, buffers, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(RisenEssence essence) {
        // The texture reported is the block atlas location from InventoryMenu.
        return InventoryMenu.f_39692_;
    }

    @SubscribeEvent
    public static void onRegisterRisenEssenceRenderer(EntityRenderersEvent.RegisterRenderers event) {
        // The constructor is registered as the renderer factory for RisenEssence.TYPE.
        event.registerEntityRenderer((EntityType) RisenEssence.TYPE.get(), RisenEssenceRenderer::new);
    }
}
