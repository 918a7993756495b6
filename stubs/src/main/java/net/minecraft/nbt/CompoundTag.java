/* Stand-in for Minecraft's CompoundTag (plain stand-in written from the mod's callers). */
package net.minecraft.nbt;

public class CompoundTag {
}
