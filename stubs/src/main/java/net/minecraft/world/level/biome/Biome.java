/* Stand-in for Minecraft's Biome (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.biome;

public class Biome {
}
