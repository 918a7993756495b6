/* Stand-in for Minecraft's BlockPos (plain stand-in written from the mod's callers). */
package net.minecraft.core;

public class BlockPos {
    public static class MutableBlockPos {
    }
}
