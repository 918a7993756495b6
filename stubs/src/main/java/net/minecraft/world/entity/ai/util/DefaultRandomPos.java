/* Stand-in for Minecraft's DefaultRandomPos (plain stand-in written from the mod's callers). */
package net.minecraft.world.entity.ai.util;

public class DefaultRandomPos {
}
