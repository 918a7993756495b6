/* Stand-in for Minecraft's StairBlock (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.block;

public class StairBlock {
}
