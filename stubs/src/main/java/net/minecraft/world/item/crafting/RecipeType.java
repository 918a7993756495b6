/* Stand-in for Minecraft's RecipeType (plain stand-in written from the mod's callers). */
package net.minecraft.world.item.crafting;

public interface RecipeType<T extends Recipe<?>> {
}
