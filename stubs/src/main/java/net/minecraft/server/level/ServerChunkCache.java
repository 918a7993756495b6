/* Stand-in for Minecraft's ServerChunkCache (plain stand-in written from the mod's callers). */
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.storage.DimensionDataStorage;

/** The chunks of a server level; every chunk is at hand, so a ticket to keep some loaded changes nothing. */
public class ServerChunkCache {
    private final ServerLevel level;
    private final ChunkGenerator generator;
    private final RandomState randomState;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();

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

    public <T> void m_8387_(TicketType<T> type, ChunkPos pos, int distance, T value) {
    }

    public <T> void m_8438_(TicketType<T> type, ChunkPos pos, int distance, T value) {
    }
}
