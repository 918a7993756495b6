/* Stand-in for Minecraft's TagKey (plain stand-in written from the mod's callers). */
package net.minecraft.tags;

public class TagKey<A> {
}
