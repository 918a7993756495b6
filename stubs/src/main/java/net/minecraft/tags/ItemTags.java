/* Stand-in for Minecraft's ItemTags (plain stand-in written from the mod's callers). */
package net.minecraft.tags;

public class ItemTags {
}
