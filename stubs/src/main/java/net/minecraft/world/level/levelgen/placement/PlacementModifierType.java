/* Stand-in for Minecraft's PlacementModifierType (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.levelgen.placement;

public class PlacementModifierType<A> {
}
