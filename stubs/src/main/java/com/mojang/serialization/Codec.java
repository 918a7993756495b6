/* Stand-in for DataFixerUpper's Codec (plain stand-in written from the mod's callers). */
package com.mojang.serialization;

public class Codec<A> {
}
