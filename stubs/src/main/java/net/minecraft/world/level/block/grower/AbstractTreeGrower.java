/* Stand-in for Minecraft's AbstractTreeGrower (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.block.grower;

public class AbstractTreeGrower {
}
