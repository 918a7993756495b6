/* Stand-in for Minecraft's Difficulty (plain stand-in written from the mod's callers). */
package net.minecraft.world;

public enum Difficulty {
    PEACEFUL,
    EASY,
    NORMAL,
    HARD
}
