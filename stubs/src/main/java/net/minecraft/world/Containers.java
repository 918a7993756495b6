/* Stand-in for Minecraft's Containers (plain stand-in written from the mod's callers). */
package net.minecraft.world;

public class Containers {
}
