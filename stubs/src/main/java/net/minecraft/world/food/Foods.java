/* Stand-in for Minecraft's Foods (plain stand-in written from the mod's callers). */
package net.minecraft.world.food;

public class Foods {
}
