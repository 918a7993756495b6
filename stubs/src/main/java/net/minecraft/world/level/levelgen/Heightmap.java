/* Stand-in for Minecraft's Heightmap (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.levelgen;

public class Heightmap {
    public static class Types {
    }
}
