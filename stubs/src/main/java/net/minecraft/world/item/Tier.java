/* Stand-in for Minecraft's Tier (plain stand-in written from the mod's callers). */
package net.minecraft.world.item;

public interface Tier {
}
