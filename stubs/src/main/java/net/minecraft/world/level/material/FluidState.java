/* Stand-in for Minecraft's FluidState (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.material;

public class FluidState {
}
