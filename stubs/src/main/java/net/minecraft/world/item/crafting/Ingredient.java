/* Stand-in for Minecraft's Ingredient (plain stand-in written from the mod's callers). */
package net.minecraft.world.item.crafting;

public class Ingredient {
}
