/* Stand-in for Minecraft's PackResources (plain stand-in written from the mod's callers). */
package net.minecraft.server.packs;

public class PackResources {
}
