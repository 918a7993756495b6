/* Stand-in for Minecraft's ClipContext (plain stand-in written from the mod's callers). */
package net.minecraft.world.level;

public class ClipContext {
    public static class Block {
    }
    public static class Fluid {
    }
}
