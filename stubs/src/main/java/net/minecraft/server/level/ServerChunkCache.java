/* Stand-in for Minecraft's ServerChunkCache (plain stand-in written from the mod's callers). */
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.storage.DimensionDataStorage;

/** The chunks of a server level; every chunk is at hand, so the tickets to keep some loaded are only held, for reading back. */
public class ServerChunkCache {
    private final ServerLevel level;
    private final ChunkGenerator generator;
    private final RandomState randomState;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    /** The tickets held, by chunk: each (type, distance, value) with the game time it runs out at. */
    private final Map<ChunkPos, Map<List<Object>, Long>> tickets = new HashMap<>();

    public ServerChunkCache(ServerLevel level, ChunkGenerator generator) {
        this.level = level;
        this.generator = generator;
        this.randomState = new RandomState();
    }

    public LevelChunk m_7131_(int chunkX, int chunkZ) {
        return level.m_6325_(chunkX, chunkZ);
    }

    public ChunkGenerator m_8481_() {
        return generator;
    }

    public RandomState m_214994_() {
        return randomState;
    }

    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    /** addRegionTicket: the ticket is held until removed, or until its type's lifespan has passed. */
    public <T> void m_8387_(TicketType<T> type, ChunkPos pos, int distance, T value) {
        tickets.computeIfAbsent(pos, p -> new HashMap<>()).put(List.of(type, distance, value),
                type.timeout > 0 ? level.m_46467_() + type.timeout : Long.MAX_VALUE);
    }

    /** removeRegionTicket: drops the ticket of that type, distance and value. */
    public <T> void m_8438_(TicketType<T> type, ChunkPos pos, int distance, T value) {
        Map<List<Object>, Long> held = tickets.get(pos);
        if (held != null) held.remove(List.of(type, distance, value));
    }

    /** The types of the tickets a chunk holds now (the stand-in's read-back; the game keeps them in its distance manager). */
    public List<TicketType<?>> tickets(ChunkPos pos) {
        Map<List<Object>, Long> held = tickets.getOrDefault(pos, new HashMap<>());
        held.values().removeIf(until -> until <= level.m_46467_());
        return held.keySet().stream().<TicketType<?>>map(ticket -> (TicketType<?>) ticket.get(0)).toList();
    }
}
