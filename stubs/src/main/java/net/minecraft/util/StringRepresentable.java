/* Stand-in for Minecraft's StringRepresentable (plain stand-in written from the mod's callers). */
package net.minecraft.util;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.function.Supplier;

public interface StringRepresentable {
    /** getSerializedName */
    String m_7912_();

    /** fromEnum: the codec that writes and reads an enum constant by its serialized name. */
    static <E extends Enum<E> & StringRepresentable> Codec<E> m_216439_(Supplier<E[]> values) {
        E[] all = values.get();
        return Codec.STRING.flatXmap(name -> {
            for (E value : all) {
                if (value.m_7912_().equals(name)) return DataResult.success(value);
            }
            return DataResult.error(() -> "Unknown element name: " + name);
        }, value -> DataResult.success(value.m_7912_()));
    }
}
