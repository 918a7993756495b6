/* Stand-in for Minecraft's BlockHitResult (plain stand-in written from the mod's callers). */
package net.minecraft.world.phys;

public class BlockHitResult {
}
