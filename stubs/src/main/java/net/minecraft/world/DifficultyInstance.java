/* Stand-in for Minecraft's DifficultyInstance (plain stand-in written from the mod's callers). */
package net.minecraft.world;

public class DifficultyInstance {
}
