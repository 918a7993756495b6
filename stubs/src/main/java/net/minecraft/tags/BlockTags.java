/* Stand-in for Minecraft's BlockTags (plain stand-in written from the mod's callers). */
package net.minecraft.tags;

public class BlockTags {
}
