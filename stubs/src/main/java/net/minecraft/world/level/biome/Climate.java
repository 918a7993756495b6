/* Stand-in for Minecraft's Climate (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.DensityFunction;

public class Climate {
    /** The climate functions of a world; with no terrain generated, spawn is found at the origin. */
    public record Sampler(DensityFunction f_207848_, DensityFunction f_207849_, DensityFunction f_207850_,
            DensityFunction f_207851_, DensityFunction f_207852_, DensityFunction f_207853_) {
        public BlockPos m_183230_() {
            return BlockPos.f_121853_;
        }
    }
}
