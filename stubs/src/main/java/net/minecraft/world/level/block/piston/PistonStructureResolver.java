/* Stand-in for Minecraft's PistonStructureResolver (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.block.piston;

public class PistonStructureResolver {
}
