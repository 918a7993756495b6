/* Stand-in for Minecraft's IronBarsBlock (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.block;

public class IronBarsBlock {
}
