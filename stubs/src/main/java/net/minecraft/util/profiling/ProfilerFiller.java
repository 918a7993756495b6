/* Stand-in for Minecraft's ProfilerFiller (plain stand-in written from the mod's callers). */
package net.minecraft.util.profiling;

/** Where timing sections are reported; nothing is measured here. */
public interface ProfilerFiller {
    ProfilerFiller INACTIVE = new ProfilerFiller() {
    };
}
