/* Stand-in for Minecraft's NoiseBasedChunkGenerator (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.levelgen;

public class NoiseBasedChunkGenerator {
}
