/* Stand-in for Minecraft's StructureStart (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.levelgen.structure;

/** A structure begun in a chunk; none are generated here. */
public class StructureStart {
}
