/* Stand-in for Minecraft's AbstractArrow (plain stand-in written from the mod's callers). */
package net.minecraft.world.entity.projectile;

public class AbstractArrow {
}
