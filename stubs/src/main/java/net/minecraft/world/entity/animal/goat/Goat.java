/* Stand-in for Minecraft's Goat (plain stand-in written from the mod's callers). */
package net.minecraft.world.entity.animal.goat;

public class Goat {
}
