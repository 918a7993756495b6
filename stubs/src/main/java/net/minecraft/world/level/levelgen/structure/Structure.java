/* Stand-in for Minecraft's Structure (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.levelgen.structure;

public class Structure {
}
