/* Stand-in for Minecraft's SeagrassBlock (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

/** Seagrass: always full of water; bone meal grows it two high. */
public class SeagrassBlock extends BushBlock implements BonemealableBlock, LiquidBlockContainer {
    /**
     * Unlike the game, this stub does not limit placement to a full water source. It also does not
     * schedule a water tick when a neighbour changes, so only BushBlock's survival check runs on
     * updates.
     */
    public SeagrassBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected boolean m_6266_(BlockState ground, BlockGetter level, BlockPos pos) {
        return ground.m_60783_(level, pos, Direction.UP) && !ground.m_60713_(Blocks.f_50450_);
    }

    @Override
    public FluidState m_5888_(BlockState state) {
        return Fluids.f_76193_.m_76068_(false);
    }

    @Override
    public boolean m_7370_(LevelReader level, BlockPos pos, BlockState state, boolean isClient) {
        return level.m_8055_(pos.m_7494_()).m_60713_(Blocks.f_49990_);
    }

    @Override
    public boolean m_214167_(Level level, RandomSource random, BlockPos pos, BlockState state) {
        return true;
    }

    @Override
    public void m_214148_(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        BlockState lower = Blocks.f_50038_.m_49966_();
        BlockPos above = pos.m_7494_();
        if (level.m_8055_(above).m_60713_(Blocks.f_49990_)) {
            level.m_7731_(pos, lower, 2);
            level.m_7731_(above, lower.m_61124_(TallSeagrassBlock.f_154740_, DoubleBlockHalf.UPPER), 2);
        }
    }

    @Override
    public boolean m_6044_(BlockGetter level, BlockPos pos, BlockState state, Fluid fluid) {
        return false;
    }

    @Override
    public boolean m_7361_(LevelAccessor level, BlockPos pos, BlockState state, FluidState fluid) {
        return false;
    }
}
