/* Stand-in for Minecraft's DimensionType (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.dimension;

/**
 * What kind of world a dimension is: sky, ceiling, heat, how far one block here goes in the overworld, and its
 * height (lowest y, total height, the height portals and chorus fruit keep within).
 */
public record DimensionType(boolean f_223549_, boolean f_63856_, boolean f_63857_, double f_63859_, int f_156647_,
        int f_156648_, int f_63865_) {
}
