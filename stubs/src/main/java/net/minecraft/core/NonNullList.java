/* Stand-in for Minecraft's NonNullList (plain stand-in written from the mod's callers). */
package net.minecraft.core;

public class NonNullList<A> {
}
