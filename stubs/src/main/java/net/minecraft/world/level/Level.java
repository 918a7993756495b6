/* Stand-in for Minecraft's Level (plain stand-in written from the mod's callers). */
package net.minecraft.world.level;

public class Level {
    public static class ExplosionInteraction {
    }
}
