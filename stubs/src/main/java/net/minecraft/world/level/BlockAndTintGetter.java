/* Stand-in for Minecraft's BlockAndTintGetter (plain stand-in written from the mod's callers). */
package net.minecraft.world.level;

public interface BlockAndTintGetter extends BlockGetter {
}
