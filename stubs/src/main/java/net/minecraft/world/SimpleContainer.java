/* Stand-in for Minecraft's SimpleContainer (plain stand-in written from the mod's callers). */
package net.minecraft.world;

public class SimpleContainer {
}
