/* Stand-in for Minecraft's LiquidBlockContainer (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.block;

public interface LiquidBlockContainer {
}
