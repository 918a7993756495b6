/* Stand-in for Minecraft's StringTag (plain stand-in written from the mod's callers). */
package net.minecraft.nbt;

public class StringTag {
}
