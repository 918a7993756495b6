/* Stand-in for Minecraft's RandomSource (plain stand-in written from the mod's callers). */
package net.minecraft.util;

public class RandomSource {
}
