/* Stand-in for Minecraft's WorldgenRandom (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.levelgen;

public class WorldgenRandom {
}
