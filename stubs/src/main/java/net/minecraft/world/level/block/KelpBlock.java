/* Stand-in for Minecraft's KelpBlock (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

/**
 * Minecraft refuses to place kelp anywhere but a full water source; this stub places it anywhere.
 */
public class KelpBlock extends GrowingPlantHeadBlock implements LiquidBlockContainer {
    public KelpBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected Block m_7777_() {
        return Blocks.f_50576_;
    }

    @Override
    public FluidState m_5888_(BlockState state) {
        return Fluids.f_76193_.m_76068_(false);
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
