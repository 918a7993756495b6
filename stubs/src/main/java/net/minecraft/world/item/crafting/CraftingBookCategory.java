/* Stand-in for Minecraft's CraftingBookCategory (plain stand-in written from the mod's callers). */
package net.minecraft.world.item.crafting;

public enum CraftingBookCategory {
    BUILDING,
    REDSTONE,
    EQUIPMENT,
    MISC
}
