/* Stand-in for Minecraft's FeaturePlaceContext (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.levelgen.feature;

public class FeaturePlaceContext<A> {
}
