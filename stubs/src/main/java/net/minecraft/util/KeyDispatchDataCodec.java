/* Stand-in for Minecraft's KeyDispatchDataCodec (plain stand-in written from the mod's callers). */
package net.minecraft.util;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

/** The codec a type registers under its key; {@code f_216232_} is its codec. */
public record KeyDispatchDataCodec<A>(Codec<A> f_216232_) {
    /** of */
    public static <A> KeyDispatchDataCodec<A> m_216238_(MapCodec<A> codec) {
        return new KeyDispatchDataCodec<>(codec.codec());
    }
}
