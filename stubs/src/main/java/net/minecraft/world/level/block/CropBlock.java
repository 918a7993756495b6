/* Stand-in for Minecraft's CropBlock (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraftforge.common.ForgeHooks;

/** A crop on farmland, growing one age step now and then and faster with bone meal. */
public class CropBlock extends BushBlock implements BonemealableBlock {
    public static final IntegerProperty f_52244_ = IntegerProperty.m_61631_("age", 0, 7);

    public CropBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(m_49966_().m_61124_(f_52244_, 0));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_52244_);
    }

    @Override
    protected boolean m_6266_(BlockState ground, BlockGetter level, BlockPos pos) {
        return ground.m_60734_() instanceof FarmBlock;
    }

    public int m_7419_() {
        return 7;
    }

    public BlockState m_52289_(int age) {
        return m_49966_().m_61124_(f_52244_, age);
    }

    public boolean m_52307_(BlockState state) {
        return state.m_61143_(f_52244_) >= m_7419_();
    }

    @Override
    public boolean m_6724_(BlockState state) {
        return !m_52307_(state);
    }

    @Override
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        int age = state.m_61143_(f_52244_);
        // Unlike Minecraft, which needs light 9 or more and sets the odds from the growth speed,
        // this stub grows on a flat 1-in-5 roll in any light and skips the post-growth hook.
        if (age < m_7419_() && ForgeHooks.onCropsGrowPre(level, pos, state, random.m_188503_(5) == 0)) {
            level.m_7731_(pos, m_52289_(age + 1), 2);
        }
    }

    @Override
    public boolean m_7370_(LevelReader level, BlockPos pos, BlockState state, boolean isClient) {
        return !m_52307_(state);
    }

    @Override
    public boolean m_214167_(Level level, RandomSource random, BlockPos pos, BlockState state) {
        return true;
    }

    @Override
    public void m_214148_(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        // Bone meal adds 2 to 5 ages here, where Minecraft adds 2 to 4; at age 6 the result still
        // caps at 7.
        int age = Math.min(m_7419_(), state.m_61143_(f_52244_) + 2 + random.m_188503_(4));
        level.m_7731_(pos, m_52289_(age), 2);
    }
}
