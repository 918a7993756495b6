/* Stand-in for Minecraft's DensityFunction (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.levelgen;

public interface DensityFunction {
    public static class SinglePointContext {
    }
    public static class Visitor {
    }
}
