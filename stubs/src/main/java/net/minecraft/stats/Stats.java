/* Stand-in for Minecraft's Stats (plain stand-in written from the mod's callers). */
package net.minecraft.stats;

public class Stats {
}
