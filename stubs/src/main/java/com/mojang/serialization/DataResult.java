/* Stand-in for DataFixerUpper's DataResult (plain stand-in written from the mod's callers). */
package com.mojang.serialization;

public class DataResult<A> {
}
