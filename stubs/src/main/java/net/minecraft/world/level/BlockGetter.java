/* Stand-in for Minecraft's BlockGetter (plain stand-in written from the mod's callers). */
package net.minecraft.world.level;

public class BlockGetter {
}
