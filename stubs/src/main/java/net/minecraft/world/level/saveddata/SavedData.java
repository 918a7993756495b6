/* Stand-in for Minecraft's SavedData (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.saveddata;

public class SavedData {
}
