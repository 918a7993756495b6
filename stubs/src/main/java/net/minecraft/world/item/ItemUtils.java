/* Stand-in for Minecraft's ItemUtils (plain stand-in written from the mod's callers). */
package net.minecraft.world.item;

public class ItemUtils {
}
