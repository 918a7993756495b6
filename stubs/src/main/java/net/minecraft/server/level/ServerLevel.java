/* Stand-in for Minecraft's ServerLevel (plain stand-in written from the mod's callers). */
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.DimensionDataStorage;

/**
 * A level run by the server: it knows its server, seed, chunk source (with the generator and the saved data),
 * spawn point and players, gives blocks their random ticks, sends its sounds to the players near, and counts
 * particles as sent to them.
 */
public class ServerLevel extends Level implements WorldGenLevel {
    private static final int RANDOM_TICKS_PER_SECTION = 3;

    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    private final long seed;
    private BlockPos spawnPos = BlockPos.f_121853_;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionType dimensionType,
            ChunkGenerator generator, long seed) {
        super(dimension, dimensionType, false);
        this.server = server;
        this.seed = seed;
        this.chunkSource = new ServerChunkCache(this, generator);
    }

    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    @Override
    public ServerLevel m_6018_() {
        return this;
    }

    @Override
    public long m_7328_() {
        return seed;
    }

    public ServerChunkCache m_7726_() {
        return chunkSource;
    }

    public DimensionDataStorage m_8895_() {
        return chunkSource.m_8895_();
    }

    @Override
    public RegistryAccess m_9598_() {
        return server.m_206579_();
    }

    public BlockPos m_220360_() {
        return spawnPos;
    }

    public void m_8733_(BlockPos pos, float angle) {
        this.spawnPos = pos.m_7949_();
    }

    /** The biome the generator's biome source gives at the place, when there is one. */
    @Override
    public Holder<Biome> m_204166_(BlockPos pos) {
        ChunkGenerator generator = chunkSource.m_8481_();
        BiomeSource source = generator == null ? null : generator.m_62218_();
        if (source == null) return super.m_204166_(pos);
        return source.m_203407_(pos.m_123341_() >> 2, pos.m_123342_() >> 2, pos.m_123343_() >> 2,
                chunkSource.m_214994_().m_224579_());
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<ServerPlayer> m_6907_() {
        return (List<ServerPlayer>) super.m_6907_();
    }

    /** Puts a player who joins the game into the level. */
    public void m_8834_(ServerPlayer player) {
        m_7967_(player);
    }

    public void addNewPlayer(ServerPlayer player) {
        m_8834_(player);
    }

    public void m_143334_(Entity entity) {
        m_7967_(entity);
    }

    public void addDuringTeleport(Entity entity) {
        m_143334_(entity);
    }

    /** Takes a player out of the level at once (logging out, changing dimension). */
    public void m_143261_(ServerPlayer player, Entity.RemovalReason reason) {
        player.m_142467_(reason);
        removeEntity(player);
    }

    public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason) {
        m_143261_(player, reason);
    }

    public Iterable<Entity> m_8583_() {
        return allEntities();
    }

    public Entity m_8791_(UUID id) {
        for (Entity e : allEntities()) {
            if (e.m_20148_().equals(id)) return e;
        }
        return null;
    }

    /** playSound: sent to each player within the sound's reach (16 blocks, further when louder) but the one left out. */
    @Override
    public void m_6263_(net.minecraft.world.entity.player.Player except, double x, double y, double z,
            net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source, float volume, float pitch) {
        double reach = volume > 1.0F ? 16.0 * volume : 16.0;
        net.minecraft.network.protocol.game.ClientboundSoundPacket packet = new net.minecraft.network.protocol.game.ClientboundSoundPacket(
                Holder.m_205709_(sound), source, x, y, z, volume, pitch, f_46441_.m_188505_());
        for (ServerPlayer player : m_6907_()) {
            if (player != except && player.f_8906_ != null && player.m_20275_(x, y, z) < reach * reach) {
                player.f_8906_.m_9829_(packet);
            }
        }
    }

    @Override
    public void m_5594_(net.minecraft.world.entity.player.Player except, BlockPos pos, net.minecraft.sounds.SoundEvent sound,
            net.minecraft.sounds.SoundSource source, float volume, float pitch) {
        m_6263_(except, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, sound, source, volume, pitch);
    }

    /** Particles go to the players within 32 blocks; the number of players reached is returned. */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count, double dx,
            double dy, double dz, double speed) {
        int reached = 0;
        for (ServerPlayer player : m_6907_()) {
            if (m_8624_(player, particle, false, x, y, z, count, dx, dy, dz, speed)) reached++;
        }
        return reached;
    }

    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count, double dx,
            double dy, double dz, double speed) {
        return m_8767_(particle, x, y, z, count, dx, dy, dz, speed);
    }

    public <T extends ParticleOptions> boolean m_8624_(ServerPlayer player, T particle, boolean longDistance, double x,
            double y, double z, int count, double dx, double dy, double dz, double speed) {
        if (player.m_9236_() != this) return false;
        double reach = longDistance ? 512.0 : 32.0;
        return player.m_20275_(x, y, z) < reach * reach;
    }

    /** One server tick: the level's parts, then random ticks for three blocks of every section that has any. */
    public void m_8793_(BooleanSupplier hasTimeLeft) {
        tickLevel();
        for (LevelChunk chunk : new ArrayList<>(loadedChunks())) {
            LevelChunkSection[] sections = chunk.m_7103_();
            for (int i = 0; i < sections.length; i++) {
                if (!sections[i].m_63014_()) continue;
                int baseY = m_141937_() + i * 16;
                for (int n = 0; n < RANDOM_TICKS_PER_SECTION; n++) {
                    BlockPos pos = new BlockPos(chunk.m_7697_().m_45604_() + f_46441_.m_188503_(16),
                            baseY + f_46441_.m_188503_(16), chunk.m_7697_().m_45605_() + f_46441_.m_188503_(16));
                    BlockState state = m_8055_(pos);
                    if (state.m_60823_()) state.m_222972_(this, pos, f_46441_);
                }
            }
        }
    }
}
