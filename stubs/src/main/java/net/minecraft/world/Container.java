/* Stand-in for Minecraft's Container (plain stand-in written from the mod's callers). */
package net.minecraft.world;

public class Container {
}
