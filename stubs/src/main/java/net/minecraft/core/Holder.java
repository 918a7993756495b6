/* Stand-in for Minecraft's Holder (plain stand-in written from the mod's callers). */
package net.minecraft.core;

public class Holder<A> {
}
