/* Stand-in for Minecraft's StructureTemplatePool (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.levelgen.structure.pools;

public class StructureTemplatePool {
}
