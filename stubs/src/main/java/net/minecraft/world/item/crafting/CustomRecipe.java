/* Stand-in for Minecraft's CustomRecipe (plain stand-in written from the mod's callers). */
package net.minecraft.world.item.crafting;

public class CustomRecipe {
}
