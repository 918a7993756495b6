/* Stand-in for Minecraft's Enemy (plain stand-in written from the mod's callers). */
package net.minecraft.world.entity.monster;

public interface Enemy {
}
