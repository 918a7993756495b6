/* Stand-in for Minecraft's MobSpawnType (plain stand-in written from the mod's callers). */
package net.minecraft.world.entity;

public enum MobSpawnType {
    NATURAL,
    CHUNK_GENERATION,
    STRUCTURE
}
