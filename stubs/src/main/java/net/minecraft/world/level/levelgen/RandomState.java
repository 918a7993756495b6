/* Stand-in for Minecraft's RandomState (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.biome.Climate;

/** The noise of a world's generator; every climate function here is zero everywhere. */
public final class RandomState {
    private final Climate.Sampler sampler;

    public RandomState() {
        DensityFunction zero = new Constant(0.0);
        this.sampler = new Climate.Sampler(zero, zero, zero, zero, zero, zero);
    }

    public Climate.Sampler m_224579_() {
        return sampler;
    }

    private record Constant(double value) implements DensityFunction {
        @Override
        public double m_207386_(FunctionContext context) {
            return value;
        }

        @Override
        public void m_207362_(double[] values, ContextProvider provider) {
            java.util.Arrays.fill(values, value);
        }

        @Override
        public DensityFunction m_207456_(Visitor visitor) {
            return visitor.m_214017_(this);
        }

        @Override
        public double m_207402_() {
            return value;
        }

        @Override
        public double m_207401_() {
            return value;
        }

        /** A constant made here is never written to data, so it has no codec. */
        @Override
        public net.minecraft.util.KeyDispatchDataCodec<? extends DensityFunction> m_214023_() {
            return null;
        }
    }
}
