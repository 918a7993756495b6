/* Stand-in for the sect add-on mod's ReservoirBlock (plain stand-in written from the mod's callers). */
package com.teldavo.sectaddon.menu;

import com.teldavo.cultivation.cultivation.sect.SectSavedData;
import com.teldavo.sectaddon.SectsAddon;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The reservoir block: it holds a reservoir that beats on the server; using it with spirit stones feeds it;
 * it serves the placer's sect; breaking it spills the stones.
 */
public class ReservoirBlock extends Block implements EntityBlock {
    public ReservoirBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ReservoirBlockEntity(SectsAddon.RESERVOIR_ENTITY.get(), pos, state);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        if (level.f_46443_ || type != SectsAddon.RESERVOIR_ENTITY.get()) return null;
        return (BlockEntityTicker<T>) (BlockEntityTicker<ReservoirBlockEntity>) (at, pos, held, reservoir) ->
                reservoir.tick((ServerLevel) at);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
            BlockHitResult hit) {
        if (level.f_46443_) return InteractionResult.SUCCESS;
        if (!(level.m_7702_(pos) instanceof ReservoirBlockEntity reservoir)) return InteractionResult.PASS;
        ItemStack held = player.m_21120_(hand);
        if (!held.m_41619_()) {
            ItemStack left = reservoir.stones.m_19173_(held.m_41777_());
            held.m_41764_(left.m_41613_());
            reservoir.m_6596_();
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        // The reservoir serves the placer's sect.
        if (level instanceof ServerLevel server && placer != null
                && level.m_7702_(pos) instanceof ReservoirBlockEntity reservoir) {
            String sect = SectSavedData.get(server).sectOf(placer);
            reservoir.sect = sect == null ? "" : sect;
            reservoir.m_6596_();
        }
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState next, boolean moved) {
        if (!state.m_60713_(next.m_60734_()) && level instanceof ServerLevel server
                && level.m_7702_(pos) instanceof ReservoirBlockEntity reservoir) {
            for (int i = 0; i < reservoir.stones.m_6643_(); i++) {
                ItemStack stack = reservoir.stones.m_8016_(i);
                if (!stack.m_41619_()) Block.m_49840_(server, pos, stack);
            }
        }
        super.m_6810_(state, level, pos, next, moved);
    }
}
