/* Stand-in for Minecraft's VoxelShape (plain stand-in written from the mod's callers). */
package net.minecraft.world.phys.shapes;

public class VoxelShape {
}
