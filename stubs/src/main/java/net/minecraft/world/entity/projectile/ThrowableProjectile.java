/* Stand-in for Minecraft's ThrowableProjectile (plain stand-in written from the mod's callers). */
package net.minecraft.world.entity.projectile;

public class ThrowableProjectile {
}
