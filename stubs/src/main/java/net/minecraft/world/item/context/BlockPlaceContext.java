/* Stand-in for Minecraft's BlockPlaceContext (plain stand-in written from the mod's callers). */
package net.minecraft.world.item.context;

public class BlockPlaceContext {
}
