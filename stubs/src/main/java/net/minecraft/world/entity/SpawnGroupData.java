/* Stand-in for Minecraft's SpawnGroupData (plain stand-in written from the mod's callers). */
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
