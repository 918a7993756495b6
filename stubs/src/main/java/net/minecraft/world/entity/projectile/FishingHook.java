/* Stand-in for Minecraft's FishingHook (plain stand-in written from the mod's callers). */
package net.minecraft.world.entity.projectile;

public class FishingHook {
}
