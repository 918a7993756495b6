/* Stand-in for Minecraft's LeavesBlock (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

/**
 * Leaves keep their distance to the nearest log (a pillar block counts as one); leaves seven or more away that
 * were not placed by hand decay.
 */
public class LeavesBlock extends Block {
    public static final IntegerProperty f_54418_ = IntegerProperty.m_61631_("distance", 1, 7);
    public static final BooleanProperty f_54419_ = BlockStateProperties.f_61447_;
    public static final BooleanProperty f_221367_ = BlockStateProperties.f_61362_;

    public LeavesBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(m_49966_().m_61124_(f_54418_, 7).m_61124_(f_54419_, false).m_61124_(f_221367_, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_54418_, f_54419_, f_221367_);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // Minecraft also sets waterlogging and works out the distance at placement; here a placed
        // block keeps distance 7 and stays dry.
        return m_49966_().m_61124_(f_54419_, true);
    }

    @Override
    public boolean m_6724_(BlockState state) {
        return state.m_61143_(f_54418_) == 7 && !state.m_61143_(f_54419_);
    }

    @Override
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (m_6724_(state)) {
            Block.m_49950_(state, level, pos);
            level.m_7471_(pos, false);
        }
    }

    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        level.m_7731_(pos, state.m_61124_(f_54418_, distanceAt(level, pos)), 3);
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction from, BlockState neighbour, LevelAccessor level, BlockPos pos,
            BlockPos neighbourPos) {
        int distance = distanceOf(neighbour) + 1;
        if (distance != 1 || state.m_61143_(f_54418_) != 1) level.m_186460_(pos, this, 1);
        return state;
    }

    @Override
    public FluidState m_5888_(BlockState state) {
        return state.m_61143_(f_221367_) ? Fluids.f_76193_.m_76068_(false) : super.m_5888_(state);
    }

    private static int distanceAt(LevelAccessor level, BlockPos pos) {
        int distance = 7;
        for (Direction side : Direction.values()) {
            distance = Math.min(distance, distanceOf(level.m_8055_(pos.m_121945_(side))) + 1);
            if (distance == 1) break;
        }
        return distance;
    }

    private static int distanceOf(BlockState state) {
        // Minecraft counts only blocks tagged as logs as distance 0, so a hay bale or basalt
        // pillar would not hold leaves there as it does here.
        if (state.m_60734_() instanceof RotatedPillarBlock) return 0;
        return state.m_60734_() instanceof LeavesBlock ? state.m_61143_(f_54418_) : 7;
    }
}
