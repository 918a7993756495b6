/* Stand-in for Minecraft's TallFlowerBlock (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.block;

public class TallFlowerBlock {
}
