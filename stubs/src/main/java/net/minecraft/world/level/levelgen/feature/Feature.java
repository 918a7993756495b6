/* Stand-in for Minecraft's Feature (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.levelgen.feature;

public class Feature<A> {
}
