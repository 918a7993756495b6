/* Stand-in for Minecraft's BowItem (plain stand-in written from the mod's callers). */
package net.minecraft.world.item;

public class BowItem {
}
