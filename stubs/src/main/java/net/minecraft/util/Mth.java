/* Stand-in for Minecraft's Mth (plain stand-in written from the mod's callers). */
package net.minecraft.util;

public class Mth {
}
