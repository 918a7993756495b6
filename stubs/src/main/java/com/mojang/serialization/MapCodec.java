/* Stand-in for DataFixerUpper's MapCodec (plain stand-in written from the mod's callers). */
package com.mojang.serialization;

public class MapCodec<A> {
}
