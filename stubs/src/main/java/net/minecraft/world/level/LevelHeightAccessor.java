/* Stand-in for Minecraft's LevelHeightAccessor (plain stand-in written from the mod's callers). */
package net.minecraft.world.level;

public class LevelHeightAccessor {
}
