/* Stand-in for Minecraft's Advancement (plain stand-in written from the mod's callers). */
package net.minecraft.advancements;

public class Advancement {
}
