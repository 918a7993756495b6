/* Stand-in for Minecraft's InventoryMenu (plain stand-in written from the mod's callers). */
package net.minecraft.world.inventory;

public class InventoryMenu {
}
