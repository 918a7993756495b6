/* Stand-in for Minecraft's AABB (plain stand-in written from the mod's callers). */
package net.minecraft.world.phys;

public class AABB {
}
