/* Stand-in for Minecraft's FoodProperties (plain stand-in written from the mod's callers). */
package net.minecraft.world.food;

public class FoodProperties {
    public static class Builder {
    }
}
