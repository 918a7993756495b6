/* Stand-in for Minecraft's Shulker (plain stand-in written from the mod's callers). */
package net.minecraft.world.entity.monster;

public class Shulker {
}
