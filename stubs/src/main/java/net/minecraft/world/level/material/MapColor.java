/* Stand-in for Minecraft's MapColor (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.material;

public class MapColor {
}
