/* Stand-in for Minecraft's BushBlock (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.IPlantable;

/** A plant that stands on soil and goes when its ground does. */
public class BushBlock extends Block implements IPlantable {
    public BushBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** Forge: the plant standing at the place, or this plant as it would first stand. */
    @Override
    public BlockState getPlant(BlockGetter level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        return state.m_60734_() == this ? state : m_49966_();
    }

    protected boolean m_6266_(BlockState ground, BlockGetter level, BlockPos pos) {
        return ground.m_204336_(BlockTags.f_144274_) || ground.m_60713_(Blocks.f_50440_) || ground.m_60713_(Blocks.f_50493_)
                || ground.m_60713_(Blocks.f_50546_) || ground.m_60713_(Blocks.f_50599_) || ground.m_60713_(Blocks.f_152549_)
                || ground.m_60713_(Blocks.f_50093_);
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos below = pos.m_7495_();
        return m_6266_(level.m_8055_(below), level, below);
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction from, BlockState neighbour, LevelAccessor level, BlockPos pos,
            BlockPos neighbourPos) {
        return state.m_60710_(level, pos) ? state : Blocks.f_50016_.m_49966_();
    }
}
