/* Stand-in for Minecraft's SectionPos (plain stand-in written from the mod's callers). */
package net.minecraft.core;

public class SectionPos {
}
