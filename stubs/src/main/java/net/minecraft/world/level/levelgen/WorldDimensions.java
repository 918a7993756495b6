/* Stand-in for Minecraft's WorldDimensions (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.levelgen;

public class WorldDimensions {
    public static class Complete {
    }
}
