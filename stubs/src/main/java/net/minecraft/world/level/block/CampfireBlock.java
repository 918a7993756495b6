/* Stand-in for Minecraft's CampfireBlock (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.block;

public class CampfireBlock {
}
