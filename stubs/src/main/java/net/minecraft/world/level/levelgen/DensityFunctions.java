/* Stand-in for Minecraft's DensityFunctions (plain stand-in written from the data the mod ships): the game's own
 * density functions that data names, a constant, a height gradient and the game's named functions, and the reading of
 * any density function as data writes it (a number, a name, or an object of a registered type). */
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.KeyDispatchDataCodec;

public final class DensityFunctions {
    private DensityFunctions() {
    }

    /** The game's named density functions (its data pack's worldgen/density_function files) that data may name. */
    static final Set<String> NAMED = Set.of("minecraft:zero", "minecraft:y", "minecraft:shift_x", "minecraft:shift_z",
            "minecraft:overworld/continents", "minecraft:overworld/erosion", "minecraft:overworld/ridges",
            "minecraft:overworld/base_3d_noise", "minecraft:end/base_3d_noise", "minecraft:nether/base_3d_noise");

    /** bootstrap: the game's own types, registered under their ids. */
    public static void m_208342_(Registry<Codec<? extends DensityFunction>> registry) {
        Registry.m_122965_(registry, new ResourceLocation("constant"), Constant.CODEC.f_216232_());
        Registry.m_122965_(registry, new ResourceLocation("y_clamped_gradient"), YClampedGradient.CODEC.f_216232_());
    }

    /**
     * A density function as data writes it: a number is a constant, a string names one of the game's named functions,
     * an object is read by the codec its "type" is registered under.
     */
    static <T> DataResult<DensityFunction> read(DynamicOps<T> ops, T input) {
        DataResult<Map<String, T>> map = ops.getMap(input);
        if (map.isSuccess()) {
            Map<String, T> fields = map.result().orElseThrow();
            DataResult<String> type = fields.containsKey("type") ? ops.getStringValue(fields.get("type"))
                    : DataResult.error(() -> "A density function with no type: " + input);
            return type.flatMap(id -> {
                Codec<? extends DensityFunction> codec = BuiltInRegistries.DENSITY_FUNCTION_TYPE.m_7745_(new ResourceLocation(id));
                return codec == null ? DataResult.error(() -> "Unknown density function type " + id)
                        : codec.parse(ops, input).map(DensityFunction.class::cast);
            });
        }
        DataResult<Number> number = ops.getNumberValue(input);
        if (number.isSuccess()) return number.map(value -> new Constant(value.doubleValue()));
        return ops.getStringValue(input).flatMap(name -> NAMED.contains(new ResourceLocation(name).toString())
                ? DataResult.success(new Named(name)) : DataResult.error(() -> "Unknown density function " + name));
    }

    /** A value the same everywhere. */
    public record Constant(double value) implements Simple {
        static final KeyDispatchDataCodec<Constant> CODEC = KeyDispatchDataCodec.m_216238_(RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.DOUBLE.fieldOf("argument").forGetter(Constant::value)).apply(i, Constant::new)));

        @Override
        public double m_207386_(FunctionContext context) {
            return value;
        }

        @Override
        public double m_207402_() {
            return value;
        }

        @Override
        public double m_207401_() {
            return value;
        }

        @Override
        public KeyDispatchDataCodec<? extends DensityFunction> m_214023_() {
            return CODEC;
        }
    }

    /** From one value at one height to another at another, straight between them and held beyond. */
    public record YClampedGradient(int fromY, int toY, double fromValue, double toValue) implements Simple {
        static final KeyDispatchDataCodec<YClampedGradient> CODEC = KeyDispatchDataCodec.m_216238_(RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.intRange(-4064, 4062).fieldOf("from_y").forGetter(YClampedGradient::fromY),
                Codec.intRange(-4064, 4062).fieldOf("to_y").forGetter(YClampedGradient::toY),
                Codec.DOUBLE.fieldOf("from_value").forGetter(YClampedGradient::fromValue),
                Codec.DOUBLE.fieldOf("to_value").forGetter(YClampedGradient::toValue)).apply(i, YClampedGradient::new)));

        @Override
        public double m_207386_(FunctionContext context) {
            double t = Math.max(0.0, Math.min(1.0, (context.m_207114_() - fromY) / (double) (toY - fromY)));
            return fromValue + (toValue - fromValue) * t;
        }

        @Override
        public double m_207402_() {
            return Math.min(fromValue, toValue);
        }

        @Override
        public double m_207401_() {
            return Math.max(fromValue, toValue);
        }

        @Override
        public KeyDispatchDataCodec<? extends DensityFunction> m_214023_() {
            return CODEC;
        }
    }

    /** One of the game's named functions: its noises are the game's data, which this host does not compute. */
    public record Named(String name) implements Simple {
        @Override
        public double m_207386_(FunctionContext context) {
            throw new UnsupportedOperationException("the game's density function " + name + " is not computed here");
        }

        @Override
        public double m_207402_() {
            return m_207386_(null);
        }

        @Override
        public double m_207401_() {
            return m_207386_(null);
        }

        @Override
        public KeyDispatchDataCodec<? extends DensityFunction> m_214023_() {
            return null;
        }
    }

    /** A function with no inner functions: it fills by asking each point, and a visitor sees only itself. */
    interface Simple extends DensityFunction {
        @Override
        default void m_207362_(double[] values, ContextProvider provider) {
            provider.m_207207_(values, this);
        }

        @Override
        default DensityFunction m_207456_(Visitor visitor) {
            return visitor.m_214017_(this);
        }
    }
}
