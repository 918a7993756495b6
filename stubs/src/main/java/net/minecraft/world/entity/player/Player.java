/* Stand-in for Minecraft's Player (plain stand-in written from the mod's callers). */
package net.minecraft.world.entity.player;

public class Player {
}
