/* Stand-in for Minecraft's Vec3 (plain stand-in written from the mod's callers). */
package net.minecraft.world.phys;

public class Vec3 {
}
