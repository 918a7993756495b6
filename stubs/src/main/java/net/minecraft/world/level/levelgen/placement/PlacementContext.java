/* Stand-in for Minecraft's PlacementContext (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.levelgen.placement;

public class PlacementContext {
}
