/* Stand-in for Minecraft's WaterFluid (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.fluids.FluidType;

public abstract class WaterFluid extends FlowingFluid {
    @Override
    public Fluid m_5615_() {
        return Fluids.f_76192_;
    }

    @Override
    public Fluid m_5613_() {
        return Fluids.f_76193_;
    }

    @Override
    public Item m_6859_() {
        return Items.f_42447_;
    }

    @Override
    protected boolean m_6760_(Level level) {
        // Always true here, and the level goes unread; the game reads the water source conversion
        // game rule instead.
        return true;
    }

    @Override
    protected int m_6713_(LevelReader level) {
        return 1;
    }

    @Override
    protected void m_7456_(LevelAccessor level, BlockPos pos, BlockState state) {
        Block.m_49892_(state, level, pos, state.m_155947_() ? level.m_7702_(pos) : null);
    }

    @Override
    public int m_6718_(LevelReader level) {
        return 5;
    }

    @Override
    protected boolean m_5486_(FluidState state, BlockGetter level, BlockPos pos, Fluid fluid, Direction direction) {
        return direction == Direction.DOWN && !fluid.m_6212_(this);
    }

    @Override
    protected BlockState m_5804_(FluidState state) {
        // Falling water maps to level 8 here, but the game adds 8 to 8 minus the amount, so
        // falling water of amount 5 gives 11.
        int amount = state.m_76170_() ? 0 : state.m_61143_(f_75947_) ? 8 : 8 - state.m_76186_();
        return Blocks.f_49990_.m_49966_().m_61124_(LiquidBlock.f_54688_, amount);
    }

    @Override
    public boolean m_6212_(Fluid fluid) {
        return fluid == Fluids.f_76193_ || fluid == Fluids.f_76192_;
    }

    public static class Flowing extends WaterFluid {
        @Override
        protected void m_7180_(StateDefinition.Builder<Fluid, FluidState> builder) {
            super.m_7180_(builder);
            builder.m_61104_(f_75948_);
        }

        @Override
        public int m_7430_(FluidState state) {
            return state.m_61143_(f_75948_);
        }

        @Override
        public boolean m_7444_(FluidState state) {
            return false;
        }
    }

    @Override
    public FluidType getFluidType() {
        return ForgeMod.WATER_TYPE.get();
    }

    public static class Source extends WaterFluid {
        @Override
        public int m_7430_(FluidState state) {
            return 8;
        }

        @Override
        public boolean m_7444_(FluidState state) {
            return true;
        }
    }
}
