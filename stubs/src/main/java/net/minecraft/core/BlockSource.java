/* Stand-in for Minecraft's BlockSource (plain stand-in written from the mod's callers). */
package net.minecraft.core;

public class BlockSource {
}
