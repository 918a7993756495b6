/* Stand-in for Minecraft's FluidTags (plain stand-in written from the mod's callers). */
package net.minecraft.tags;

public class FluidTags {
}
