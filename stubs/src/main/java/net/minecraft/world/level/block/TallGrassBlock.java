/* Stand-in for Minecraft's TallGrassBlock (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

/** Short grass and fern; bone meal grows them two high. */
public class TallGrassBlock extends BushBlock implements BonemealableBlock {
    public TallGrassBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    private Block tall() {
        return this == Blocks.f_50035_ ? Blocks.f_50360_ : Blocks.f_50359_;
    }

    @Override
    public boolean m_7370_(LevelReader level, BlockPos pos, BlockState state, boolean isClient) {
        return level.m_8055_(pos.m_7494_()).m_60795_();
    }

    @Override
    public boolean m_214167_(Level level, RandomSource random, BlockPos pos, BlockState state) {
        return true;
    }

    @Override
    public void m_214148_(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        // This places both halves unchecked; Minecraft first requires that the tall plant can
        // survive here and that the block above is empty.
        BlockState lower = tall().m_49966_();
        level.m_7731_(pos, lower, 2);
        level.m_7731_(pos.m_7494_(), lower.m_61124_(DoublePlantBlock.f_52858_, DoubleBlockHalf.UPPER), 2);
    }
}
