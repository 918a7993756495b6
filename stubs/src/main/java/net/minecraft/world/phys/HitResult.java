/* Stand-in for Minecraft's HitResult (plain stand-in written from the mod's callers). */
package net.minecraft.world.phys;

public class HitResult {
    public static class Type {
    }
}
