/* Stand-in for Minecraft's PinkPetalsBlock (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** Up to four petals on one block; bone meal adds one or drops a bunch. */
public class PinkPetalsBlock extends BushBlock implements BonemealableBlock {
    public static final DirectionProperty f_271347_ = HorizontalDirectionalBlock.f_54117_;
    public static final IntegerProperty f_271373_ = IntegerProperty.m_61631_("flower_amount", 1, 4);

    /**
     * This stub overrides neither rotate nor mirror for the facing. It also overrides neither
     * placement nor replacement, so using petals on a block with fewer than four does not add one
     * here, as it does in the game.
     */
    public PinkPetalsBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(m_49966_().m_61124_(f_271347_, Direction.NORTH).m_61124_(f_271373_, 1));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_271347_, f_271373_);
    }

    @Override
    public boolean m_7370_(LevelReader level, BlockPos pos, BlockState state, boolean isClient) {
        return true;
    }

    @Override
    public boolean m_214167_(Level level, RandomSource random, BlockPos pos, BlockState state) {
        return true;
    }

    @Override
    public void m_214148_(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        int amount = state.m_61143_(f_271373_);
        if (amount < 4) {
            level.m_7731_(pos, state.m_61124_(f_271373_, amount + 1), 2);
        } else {
            Block.m_49840_(level, pos, new ItemStack(this));
        }
    }
}
