/* Stand-in for Minecraft's SwordItem (plain stand-in written from the mod's callers). */
package net.minecraft.world.item;

public class SwordItem {
}
