/* Stand-in for Minecraft's BlockState (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.block.state;

public class BlockState {
}
