/* Stand-in for Minecraft's ProfilerFiller (plain stand-in written from the mod's callers). */
package net.minecraft.util.profiling;

public class ProfilerFiller {
}
