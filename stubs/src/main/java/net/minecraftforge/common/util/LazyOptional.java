/* Stand-in for Forge's LazyOptional (plain stand-in written from the mod's callers). */
package net.minecraftforge.common.util;

public class LazyOptional<A> {
}
