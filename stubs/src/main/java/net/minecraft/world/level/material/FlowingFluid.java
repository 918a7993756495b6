/* Stand-in for Minecraft's FlowingFluid (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.LiquidBlockContainer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * A fluid that flows: each tick it settles its own amount from its neighbours, then runs down if it can, and
 * otherwise out to the four sides, losing the drop-off with every block.
 */
public abstract class FlowingFluid extends Fluid {
    public static final BooleanProperty f_75947_ = BooleanProperty.m_61465_("falling");
    public static final IntegerProperty f_75948_ = IntegerProperty.m_61631_("level", 1, 8);
    private static final Direction[] SIDES = {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST};

    @Override
    protected void m_7180_(StateDefinition.Builder<Fluid, FluidState> builder) {
        builder.m_61104_(f_75947_);
    }

    public abstract Fluid m_5615_();

    public abstract Fluid m_5613_();

    protected abstract boolean m_6760_(Level level);

    protected abstract int m_6713_(LevelReader level);

    protected abstract void m_7456_(LevelAccessor level, BlockPos pos, BlockState state);

    public FluidState m_75953_(int amount, boolean falling) {
        return m_5615_().m_76145_().m_61124_(f_75948_, amount).m_61124_(f_75947_, falling);
    }

    /** The LiquidBlock level of a fluid state: 0 for a source, 8 - amount flowing, 8 more while falling. */
    public static int m_76092_(FluidState state) {
        if (state.m_76170_()) return 0;
        boolean falling = state.m_61138_(f_75947_) && state.m_61143_(f_75947_);
        return 8 - Math.min(state.m_76186_(), 8) + (falling ? 8 : 0);
    }

    public FluidState m_76068_(boolean falling) {
        return m_5613_().m_76145_().m_61124_(f_75947_, falling);
    }

    /** Forge: whether two sources beside this place make a new source here. */
    public boolean canConvertToSource(FluidState state, Level level, BlockPos pos) {
        return m_6760_(level);
    }

    @Override
    protected void m_213812_(Level level, BlockPos pos, FluidState state) {
        if (!state.m_76170_()) {
            FluidState next = m_76035_(level, pos, level.m_8055_(pos));
            if (next.m_76178_()) {
                state = next;
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
            } else if (next != state) {
                state = next;
                level.m_7731_(pos, next.m_76188_(), 2);
                level.m_186469_(pos, next.m_76152_(), m_6718_(level));
                level.m_46672_(pos, next.m_76188_().m_60734_()); // the neighbours hear of the change
            }
        }
        spread(level, pos, state);
    }

    private void spread(Level level, BlockPos pos, FluidState state) {
        if (state.m_76178_()) return;
        BlockState here = level.m_8055_(pos);
        BlockPos below = pos.m_7495_();
        BlockState belowState = level.m_8055_(below);
        FluidState down = m_76035_(level, below, belowState);
        if (m_75977_(level, pos, here, Direction.DOWN, below, belowState, level.m_6425_(below), down.m_76152_())) {
            // Minecraft also spreads to the sides after flowing down when three or more sources
            // surround this place; this stub only flows down.
            spreadTo(level, below, belowState, down);
        } else if (state.m_76170_() || !isHole(level, below, belowState)) {
            spreadToSides(level, pos, state, here);
        }
    }

    /** Whether the fluid could run down into the place below instead of out to the sides. */
    private boolean isHole(Level level, BlockPos below, BlockState belowState) {
        return belowState.m_60819_().m_76152_().m_6212_(this) || canHoldFluid(level, below, belowState, this);
    }

    private void spreadToSides(Level level, BlockPos pos, FluidState state, BlockState here) {
        int amount = state.m_61138_(f_75947_) && state.m_61143_(f_75947_) ? 7 : state.m_76186_() - m_6713_(level);
        if (amount <= 0) return;
        // Every side the fluid can fill is taken; Minecraft instead looks a few blocks ahead and
        // keeps only the sides with the shortest path to a drop.
        for (Direction side : SIDES) {
            BlockPos to = pos.m_121945_(side);
            BlockState toState = level.m_8055_(to);
            FluidState toFluid = toState.m_60819_();
            // what the fluid would be there, from everything round that place (the game's getNewLiquid)
            FluidState next = m_76035_(level, to, toState);
            if (next.m_76178_()) continue;
            if (toFluid.m_76152_().m_6212_(this) && toFluid.m_76186_() >= next.m_76186_()) continue;
            if (m_75977_(level, pos, here, side, to, toState, toFluid, next.m_76152_())) {
                spreadTo(level, to, toState, next);
            }
        }
    }

    private void spreadTo(LevelAccessor level, BlockPos pos, BlockState state, FluidState fluid) {
        if (state.m_60734_() instanceof LiquidBlockContainer container) {
            container.m_7361_(level, pos, state, fluid);
        } else {
            if (!state.m_60795_()) m_7456_(level, pos, state);
            level.m_7731_(pos, fluid.m_76188_(), 3);
        }
    }

    protected boolean m_75977_(BlockGetter level, BlockPos from, BlockState fromState, Direction direction, BlockPos to,
            BlockState toState, FluidState toFluid, Fluid fluid) {
        // Unlike Minecraft, this stub never checks that the block shapes leave an opening between
        // the two places, here or in the neighbour count below, so slabs, stairs and other partial
        // blocks do not stop the flow.
        return toFluid.m_76158_(level, to, fluid, direction) && canHoldFluid(level, to, toState, fluid);
    }

    private static boolean canHoldFluid(BlockGetter level, BlockPos pos, BlockState state, Fluid fluid) {
        if (state.m_60734_() instanceof LiquidBlockContainer container) return container.m_6044_(level, pos, state, fluid);
        // Minecraft also keeps fluid out of signs, sugar cane, bubble columns, portals and
        // structure voids; this stub lets them fall through to the solidity test.
        if (state.m_60734_() instanceof DoorBlock || state.m_60734_() instanceof LadderBlock) return false;
        return !state.m_280296_();
    }

    /** What this fluid becomes at a place from the same fluid around it. */
    protected FluidState m_76035_(Level level, BlockPos pos, BlockState state) {
        int most = 0;
        int sources = 0;
        for (Direction side : SIDES) {
            FluidState beside = level.m_8055_(pos.m_121945_(side)).m_60819_();
            if (beside.m_76152_().m_6212_(this)) {
                if (beside.m_76170_()) sources++;
                most = Math.max(most, beside.m_76186_());
            }
        }
        if (sources >= 2 && canConvertToSource(level.m_6425_(pos), level, pos)) {
            BlockState below = level.m_8055_(pos.m_7495_());
            FluidState belowFluid = below.m_60819_();
            if (below.m_280296_() || belowFluid.m_76152_().m_6212_(this) && belowFluid.m_76170_()) {
                return m_76068_(false);
            }
        }
        FluidState above = level.m_6425_(pos.m_7494_());
        if (!above.m_76178_() && above.m_76152_().m_6212_(this)) return m_75953_(8, true);
        int amount = most - m_6713_(level);
        return amount <= 0 ? Fluids.f_76191_.m_76145_() : m_75953_(amount, false);
    }
}
