/* Stand-in for Minecraft's ChunkGenerator (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.chunk;

public class ChunkGenerator {
}
