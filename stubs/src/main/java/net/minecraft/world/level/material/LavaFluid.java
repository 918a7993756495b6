/* Stand-in for Minecraft's LavaFluid (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.fluids.FluidType;

public abstract class LavaFluid extends FlowingFluid {
    @Override
    public Fluid m_5615_() {
        return Fluids.f_76194_;
    }

    @Override
    public Fluid m_5613_() {
        return Fluids.f_76195_;
    }

    @Override
    public Item m_6859_() {
        return Items.f_42448_;
    }

    @Override
    protected boolean m_6760_(Level level) {
        return false;
    }

    @Override
    protected int m_6713_(LevelReader level) {
        // Fixed here; in ultra-warm dimensions such as the Nether, Minecraft's lava drops one per
        // block, and ticks every ten rather than every thirty.
        return 2;
    }

    @Override
    protected void m_7456_(LevelAccessor level, BlockPos pos, BlockState state) {
        level.m_46796_(1501, pos, 0);
    }

    @Override
    public int m_6718_(LevelReader level) {
        return 30;
    }

    @Override
    protected boolean m_5486_(FluidState state, BlockGetter level, BlockPos pos, Fluid fluid, Direction direction) {
        // Minecraft instead lets only water replace lava, only lava that reaches a set height, and
        // from any direction.
        return direction == Direction.DOWN && !fluid.m_6212_(this);
    }

    @Override
    protected BlockState m_5804_(FluidState state) {
        int amount = state.m_76170_() ? 0 : state.m_61143_(f_75947_) ? 8 : 8 - state.m_76186_();
        return Blocks.f_49991_.m_49966_().m_61124_(LiquidBlock.f_54688_, amount);
    }

    @Override
    public boolean m_6212_(Fluid fluid) {
        return fluid == Fluids.f_76195_ || fluid == Fluids.f_76194_;
    }

    public static class Flowing extends LavaFluid {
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
        return ForgeMod.LAVA_TYPE.get();
    }

    public static class Source extends LavaFluid {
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
