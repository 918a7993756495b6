/* Stand-in for Minecraft's ResourceKey (plain stand-in written from the mod's callers). */
package net.minecraft.resources;

public class ResourceKey<A> {
}
