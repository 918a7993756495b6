/* Stand-in for Minecraft's Registry (plain stand-in written from the mod's callers). */
package net.minecraft.core;

public class Registry<A> {
}
