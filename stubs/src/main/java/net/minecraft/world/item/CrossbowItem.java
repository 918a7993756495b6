/* Stand-in for Minecraft's CrossbowItem (plain stand-in written from the mod's callers). */
package net.minecraft.world.item;

public class CrossbowItem {
}
