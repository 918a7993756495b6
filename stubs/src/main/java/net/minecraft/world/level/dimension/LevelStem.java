/* Stand-in for Minecraft's LevelStem (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.dimension;

public class LevelStem {
}
