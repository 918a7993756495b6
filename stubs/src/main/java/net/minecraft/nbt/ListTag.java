/* Stand-in for Minecraft's ListTag (plain stand-in written from the mod's callers). */
package net.minecraft.nbt;

public class ListTag {
}
