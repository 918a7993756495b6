/* Stand-in for Minecraft's PathPackResources (plain stand-in written from the mod's callers). */
package net.minecraft.server.packs;

public class PathPackResources {
}
