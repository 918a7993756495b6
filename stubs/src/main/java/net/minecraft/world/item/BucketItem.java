/* Stand-in for Minecraft's BucketItem (plain stand-in written from the mod's callers). */
package net.minecraft.world.item;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BucketPickup;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public class BucketItem extends Item {
    private final Supplier<? extends Fluid> fluidSupplier;

    /** Forge: the fluid is looked up when first needed. */
    public BucketItem(Supplier<? extends Fluid> fluid, Properties properties) {
        super(properties);
        this.fluidSupplier = fluid;
    }

    /** Forge: the fluid this bucket holds. */
    public Fluid getFluid() {
        return fluidSupplier.get();
    }

    /** use: an empty bucket takes up a source block of fluid, a full one pours its fluid out. */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        boolean empty = getFluid() == Fluids.f_76191_;
        BlockHitResult hit = m_41435_(level, player, empty ? ClipContext.Fluid.SOURCE_ONLY : ClipContext.Fluid.NONE);
        if (hit.m_6662_() != HitResult.Type.BLOCK) return InteractionResultHolder.m_19098_(stack);
        BlockPos pos = hit.m_82425_();
        if (empty) {
            FluidState there = level.m_6425_(pos);
            if (!there.m_76170_()) return InteractionResultHolder.m_19100_(stack);
            Item filled = there.m_76152_().m_6859_();
            if (filled == null || filled == Items.f_41852_) return InteractionResultHolder.m_19100_(stack);
            BlockState block = level.m_8055_(pos);
            ItemStack taken;
            if (block.m_60734_() instanceof BucketPickup pickup) {
                taken = pickup.m_142598_(level, pos, block);
                if (taken.m_41619_()) return InteractionResultHolder.m_19100_(stack);
            } else {
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 11);
                taken = new ItemStack(filled);
            }
            return InteractionResultHolder.m_19092_(ItemUtils.m_41813_(stack, player, taken), level.f_46443_);
        }
        BlockPos target = level.m_8055_(pos).m_60795_() || !level.m_6425_(pos).m_76178_()
                ? pos : pos.m_121945_(hit.m_82434_());
        // Minecraft also pours into waterloggable or replaceable blocks and lets water evaporate
        // in ultrawarm dimensions, while this stub only places fluid into air or a block already
        // holding fluid.
        if (!level.m_8055_(target).m_60795_() && level.m_6425_(target).m_76178_()) {
            return InteractionResultHolder.m_19100_(stack);
        }
        level.m_7731_(target, getFluid().m_76145_().m_76188_(), 11);
        ItemStack emptied = player.m_150110_().f_35937_ ? stack : new ItemStack(Items.f_42446_);
        return InteractionResultHolder.m_19092_(emptied, level.f_46443_);
    }
}
