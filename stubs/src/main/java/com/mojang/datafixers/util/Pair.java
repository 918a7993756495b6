/* Stand-in for DataFixerUpper's Pair (plain stand-in written from the mod's callers). */
package com.mojang.datafixers.util;

public class Pair<A, B> {
}
