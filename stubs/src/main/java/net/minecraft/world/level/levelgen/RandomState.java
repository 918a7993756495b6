/* Stand-in for Minecraft's RandomState (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.biome.Climate;

/** The noise of a world's generator; every climate function here is zero everywhere. */
public final class RandomState {
    private final Climate.Sampler sampler;

    public RandomState() {
        DensityFunction zero = new DensityFunctions.Constant(0.0);
        this.sampler = new Climate.Sampler(zero, zero, zero, zero, zero, zero);
    }

    public Climate.Sampler m_224579_() {
        return sampler;
    }
}
