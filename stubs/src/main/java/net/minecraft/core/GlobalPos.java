/* Stand-in for Minecraft's GlobalPos (plain stand-in written from the mod's callers). */
package net.minecraft.core;

public class GlobalPos {
}
