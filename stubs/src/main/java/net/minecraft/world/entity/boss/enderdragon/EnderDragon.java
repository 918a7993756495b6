/* Stand-in for Minecraft's EnderDragon (plain stand-in written from the mod's callers). */
package net.minecraft.world.entity.boss.enderdragon;

public class EnderDragon {
}
