/* Stand-in for Minecraft's EntityDataAccessor (plain stand-in written from the mod's callers). */
package net.minecraft.network.syncher;

/** A slot of synced entity data: its id and the kind of value it holds. */
public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
