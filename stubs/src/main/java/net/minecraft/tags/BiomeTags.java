/* Stand-in for Minecraft's BiomeTags (plain stand-in written from the mod's callers). */
package net.minecraft.tags;

public class BiomeTags {
}
