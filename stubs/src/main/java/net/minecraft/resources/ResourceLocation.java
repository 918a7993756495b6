/* Stand-in for Minecraft's ResourceLocation (plain stand-in written from the mod's callers). */
package net.minecraft.resources;

public class ResourceLocation {
}
