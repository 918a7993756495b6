/* Stand-in for Minecraft's MappedRegistry (plain stand-in written from the mod's callers). */
package net.minecraft.core;

public class MappedRegistry<A> {
}
