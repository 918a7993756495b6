/* Stand-in for Minecraft's Climate (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.biome;

public class Climate {
    public static class Sampler {
    }
}
