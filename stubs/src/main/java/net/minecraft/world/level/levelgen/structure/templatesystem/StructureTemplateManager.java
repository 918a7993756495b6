/* Stand-in for Minecraft's StructureTemplateManager (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.levelgen.structure.templatesystem;

/** Where structure templates are read from; templates are data files, which are not loaded here. */
public class StructureTemplateManager {
}
