/* Stand-in for Minecraft's StructureType (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.levelgen.structure;

public class StructureType<A> {
}
