/* Stand-in for Minecraft's CraftingRecipe (plain stand-in written from the mod's callers). */
package net.minecraft.world.item.crafting;

import net.minecraft.world.inventory.CraftingContainer;

public interface CraftingRecipe extends Recipe<CraftingContainer> {
}
