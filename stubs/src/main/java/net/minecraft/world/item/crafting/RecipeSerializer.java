/* Stand-in for Minecraft's RecipeSerializer (plain stand-in written from the mod's callers). */
package net.minecraft.world.item.crafting;

public class RecipeSerializer<A> {
}
