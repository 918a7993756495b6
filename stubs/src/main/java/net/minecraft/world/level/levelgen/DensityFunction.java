/* Stand-in for Minecraft's DensityFunction (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.util.KeyDispatchDataCodec;

/** A number at every block position, used to shape terrain. */
public interface DensityFunction {
    /** HOLDER_HELPER_CODEC: a density function as data writes it ({@link DensityFunctions#read}); nothing is written back. */
    Codec<DensityFunction> f_208218_ = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, DensityFunction input) {
            return DataResult.error(() -> "Density functions are not written here: " + input);
        }

        @Override
        public <T> DataResult<DensityFunction> parse(DynamicOps<T> ops, T input) {
            return DensityFunctions.read(ops, input);
        }
    };

    double m_207386_(FunctionContext context);

    void m_207362_(double[] values, ContextProvider provider);

    DensityFunction m_207456_(Visitor visitor);

    double m_207402_();

    double m_207401_();

    KeyDispatchDataCodec<? extends DensityFunction> m_214023_();

    interface FunctionContext {
        int m_207115_();

        int m_207114_();

        int m_207113_();
    }

    record SinglePointContext(int m_207115_, int m_207114_, int m_207113_) implements FunctionContext {
    }

    interface ContextProvider {

        void m_207207_(double[] values, DensityFunction function);
    }

    interface Visitor {
        DensityFunction m_214017_(DensityFunction function);
    }
}
