/* Stand-in for Minecraft's FoodData (plain stand-in written from the mod's callers). */
package net.minecraft.world.food;

public class FoodData {
}
