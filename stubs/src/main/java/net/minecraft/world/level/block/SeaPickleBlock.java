/* Stand-in for Minecraft's SeaPickleBlock (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

/** One to four pickles; they live (and glow) only under water. */
public class SeaPickleBlock extends BushBlock implements BonemealableBlock {
    public static final IntegerProperty f_56074_ = IntegerProperty.m_61631_("pickles", 1, 4);
    public static final BooleanProperty f_56075_ = BlockStateProperties.f_61362_;

    public SeaPickleBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(m_49966_().m_61124_(f_56074_, 1).m_61124_(f_56075_, true));
    }

    public static boolean m_56132_(BlockState state) {
        return !state.m_61143_(f_56075_);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_56074_, f_56075_);
    }

    @Override
    public FluidState m_5888_(BlockState state) {
        return state.m_61143_(f_56075_) ? Fluids.f_76193_.m_76068_(false) : super.m_5888_(state);
    }

    @Override
    public boolean m_7370_(LevelReader level, BlockPos pos, BlockState state, boolean isClient) {
        // Minecraft also needs a coral block below; this stub checks only that the pickle is
        // waterlogged.
        return !m_56132_(state);
    }

    @Override
    public boolean m_214167_(Level level, RandomSource random, BlockPos pos, BlockState state) {
        return true;
    }

    @Override
    public void m_214148_(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        // This only sets four pickles; Minecraft first also spreads new pickles onto nearby coral.
        level.m_7731_(pos, state.m_61124_(f_56074_, 4), 2);
    }
}
