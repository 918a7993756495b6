/* Stand-in for Minecraft's BiomeSource (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.biome;

public class BiomeSource {
}
