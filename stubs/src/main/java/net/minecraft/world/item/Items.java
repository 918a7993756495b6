/* Stand-in for Minecraft's Items (plain stand-in written from the mod's callers). */
package net.minecraft.world.item;

public class Items {
}
