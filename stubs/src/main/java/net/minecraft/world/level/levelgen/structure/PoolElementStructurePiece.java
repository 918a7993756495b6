/* Stand-in for Minecraft's PoolElementStructurePiece (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.levelgen.structure;

public class PoolElementStructurePiece {
}
