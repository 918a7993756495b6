/* Stand-in for Minecraft's ChunkAccess (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.chunk;

public class ChunkAccess {
}
