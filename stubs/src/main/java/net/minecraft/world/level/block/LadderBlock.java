/* Stand-in for Minecraft's LadderBlock (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.block;

public class LadderBlock {
}
