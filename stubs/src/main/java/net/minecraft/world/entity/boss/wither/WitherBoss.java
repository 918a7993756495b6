/* Stand-in for Minecraft's WitherBoss (plain stand-in written from the mod's callers). */
package net.minecraft.world.entity.boss.wither;

public class WitherBoss {
}
