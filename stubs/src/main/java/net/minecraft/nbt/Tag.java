/* Stand-in for Minecraft's Tag (plain stand-in written from the mod's callers). */
package net.minecraft.nbt;

public class Tag {
}
