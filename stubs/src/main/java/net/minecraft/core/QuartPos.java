/* Stand-in for Minecraft's QuartPos (plain stand-in written from the mod's callers). */
package net.minecraft.core;

public class QuartPos {
}
