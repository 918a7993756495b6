/* Stand-in for Minecraft's Level (plain stand-in written from the mod's callers). */
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.PoweredBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.ticks.LevelTickAccess;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;

/**
 * A world: block states by position (kept in chunks made as they are first written; anything unwritten is air),
 * block entities and their tickers, entities, the clocks and weather, and the ticks scheduled for blocks and
 * fluids. Sounds, particles and level events have no listener here and go nowhere.
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_nether"));
    public static final ResourceKey<Level> f_46430_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_end"));

    /** The biome of a level whose ground was not generated from a biome source. */
    private static final Holder<Biome> NO_BIOME = Holder.m_205709_(new Biome(false, 0.8F, MobSpawnSettings.f_48338_));

    public final boolean f_46443_;
    public final boolean isClientSide;
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final Map<Long, BlockEntityTicker<?>> tickers = new LinkedHashMap<>();
    private final ScheduledTicks<Block> blockTicks = new ScheduledTicks<>();
    private final ScheduledTicks<Fluid> fluidTicks = new ScheduledTicks<>();
    private final WorldBorder worldBorder = new WorldBorder();
    private final GameRules gameRules = new GameRules();
    private final LevelData levelData = new Data();
    private long gameTime;
    private long dayTime;
    protected float f_46438_;
    private Difficulty difficulty = Difficulty.NORMAL;
    private DamageSources damageSources;

    protected Level(ResourceKey<Level> dimension, DimensionType dimensionType, boolean clientSide) {
        this.dimension = dimension;
        this.dimensionType = dimensionType;
        this.f_46443_ = this.isClientSide = clientSide;
    }

    // ------------------------------------------------------------------ what the level is

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    public ResourceKey<Level> dimension() {
        return m_46472_();
    }

    @Override
    public DimensionType m_6042_() {
        return dimensionType;
    }

    @Override
    public boolean m_5776_() {
        return f_46443_;
    }

    @Override
    public int m_141928_() {
        return dimensionType.f_156648_();
    }

    @Override
    public int m_141937_() {
        return dimensionType.f_156647_();
    }

    @Override
    public int m_5736_() {
        return 63;
    }

    @Override
    public MinecraftServer m_7654_() {
        return null;
    }

    @Override
    public abstract RegistryAccess m_9598_();

    public DamageSources m_269111_() {
        if (damageSources == null) damageSources = new DamageSources(m_9598_());
        return damageSources;
    }

    @Override
    public RandomSource m_213780_() {
        return f_46441_;
    }

    public RandomSource getRandom() {
        return m_213780_();
    }

    @Override
    public LevelData m_6106_() {
        return levelData;
    }

    public GameRules m_46469_() {
        return gameRules;
    }

    public WorldBorder m_6857_() {
        return worldBorder;
    }

    @Override
    public Difficulty m_46791_() {
        return difficulty;
    }

    @Override
    public DifficultyInstance m_6436_(BlockPos pos) {
        // Chunk inhabited time is fixed at 0 and the moon factor at 0.25 here, unlike the game,
        // which reads the first from the chunk and works the second out from the moon's phase.
        return new DifficultyInstance(difficulty, dayTime, 0L, 0.25F);
    }

    // ------------------------------------------------------------------ clocks and weather

    @Override
    public long m_46467_() {
        return gameTime;
    }

    public long getGameTime() {
        return m_46467_();
    }

    public long m_46468_() {
        return dayTime;
    }

    /** setDayTime (what the game's /time set does) */
    public void m_8615_(long time) {
        dayTime = time;
    }

    /** The sun's place in the day, 0..1 (0.25 at noon's far side, as the game counts it). */
    public float m_46942_(float partialTick) {
        // The partial tick is added to the day time here and no fixed time of the dimension is
        // consulted, unlike the game, which ignores the partial tick and lets a dimension such as
        // the Nether hold the sun still.
        double d = ((dayTime + partialTick) / 24000.0 - 0.25) % 1.0;
        if (d < 0) d += 1.0;
        double e = 0.5 - Math.cos(d * Math.PI) / 2.0;
        return (float) (d * 2.0 + e) / 3.0F;
    }

    public int m_46941_() {
        return (int) (dayTime / 24000L % 8L + 8L) % 8;
    }

    public float m_46722_(float partialTick) {
        // The partial tick is ignored here and the stored rain level is returned as it is, unlike
        // the game, which blends the last and present rain levels by it.
        return f_46438_;
    }

    // ------------------------------------------------------------------ chunks and blocks

    private static long chunkKey(int x, int z) {
        return ChunkPos.m_45589_(x, z);
    }

    @Override
    public LevelChunk m_6325_(int chunkX, int chunkZ) {
        return chunks.computeIfAbsent(chunkKey(chunkX, chunkZ), k -> new LevelChunk(this, new ChunkPos(chunkX, chunkZ)));
    }

    public LevelChunk m_46745_(BlockPos pos) {
        return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    /** The chunks something was ever written to. */
    protected java.util.Collection<LevelChunk> loadedChunks() {
        return chunks.values();
    }

    /** The chunk if anything was ever written to it, else null. */
    protected LevelChunk chunkIfPresent(int chunkX, int chunkZ) {
        return chunks.get(chunkKey(chunkX, chunkZ));
    }

    /** Every chunk is at hand: one never written to is made, all air, when asked for. */
    @Override
    public boolean m_7232_(int chunkX, int chunkZ) {
        return true;
    }

    public boolean m_46832_(BlockPos from, BlockPos to) {
        return m_7232_(from.m_123341_() >> 4, from.m_123343_() >> 4) && m_7232_(to.m_123341_() >> 4, to.m_123343_() >> 4);
    }

    public boolean m_46739_(BlockPos pos) {
        return !m_151570_(pos) && Math.abs(pos.m_123341_()) < 30000000 && Math.abs(pos.m_123343_()) < 30000000;
    }

    public boolean m_46749_(BlockPos pos) {
        return m_46739_(pos);
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        // Above or below the build height this gives plain air, unlike the game, which gives void
        // air there.
        if (m_151570_(pos)) return Blocks.f_50016_.m_49966_();
        LevelChunk chunk = chunkIfPresent(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
        return chunk == null ? Blocks.f_50016_.m_49966_() : chunk.m_8055_(pos);
    }

    @Override
    public FluidState m_6425_(BlockPos pos) {
        return m_8055_(pos).m_60819_();
    }

    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        LevelChunk chunk = chunkIfPresent(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
        return chunk == null ? null : chunk.m_7702_(pos);
    }

    public boolean m_46597_(BlockPos pos, BlockState state) {
        return m_7731_(pos, state, 3);
    }

    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        return m_6933_(pos, state, flags, 512);
    }

    /**
     * Puts a state in place. The old block hears it is removed and the new one that it is placed (on the server);
     * a block entity is made, kept or dropped to match; flag 1 tells the neighbours, and unless flag 16 is set the
     * neighbours may change their own shape in answer.
     */
    public boolean m_6933_(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (m_151570_(pos)) return false;
        BlockPos at = pos.m_7949_();
        LevelChunk chunk = m_46745_(at);
        boolean moved = (flags & 64) != 0;
        BlockState old = chunk.m_6978_(at, state, moved);
        if (old == null || old == state) return false;
        if (!f_46443_ && !old.m_60713_(state.m_60734_())) old.m_60753_(this, at, state, moved);
        if (state.m_155947_()) {
            BlockEntity be = chunk.m_7702_(at);
            if (be == null || !be.m_58903_().m_155262_(state)) {
                be = ((EntityBlock) state.m_60734_()).m_142194_(at, state);
                if (be != null) m_151523_(be);
            } else {
                be.m_155250_(state);
                updateTicker(be);
            }
        } else if (chunk.m_7702_(at) != null) {
            m_46747_(at);
        }
        if (!f_46443_ && (flags & 1024) == 0) state.m_60696_(this, at, old, moved);
        if ((flags & 1) != 0) m_46672_(at, old.m_60734_()); // the neighbours hear which block was there
        if ((flags & 16) == 0 && recursionLeft > 0) {
            for (Direction side : Direction.values()) {
                BlockPos near = at.m_121945_(side);
                BlockState there = m_8055_(near);
                BlockState shaped = there.m_60728_(side.m_122424_(), state, this, near, at);
                if (shaped != there) {
                    if (shaped.m_60795_() && !there.m_60795_()) {
                        m_46953_(near, (flags & 32) == 0, null);
                    } else {
                        m_6933_(near, shaped, flags & ~33, recursionLeft - 1);
                    }
                }
            }
        }
        return true;
    }

    /** Tells the six neighbours that the block at pos changed. */
    public void m_46672_(BlockPos pos, Block block) {
        for (Direction side : Direction.values()) {
            BlockPos near = pos.m_121945_(side);
            m_8055_(near).m_60690_(this, near, block, pos, false);
        }
    }

    @Override
    public boolean m_7471_(BlockPos pos, boolean moved) {
        return m_7731_(pos, m_6425_(pos).m_76188_(), 3 | (moved ? 64 : 0));
    }

    @Override
    public boolean m_46953_(BlockPos pos, boolean drop, Entity breaker) {
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) return false;
        m_46796_(2001, pos, Block.m_49956_(state));
        // The drops are worked out here with no block entity and no breaker, unlike the game,
        // which passes both to the loot, so drops that depend on a block entity's contents or on
        // the breaker are not seen.
        if (drop) Block.m_49950_(state, this, pos);
        return m_7731_(pos, state.m_60819_().m_76188_(), 3);
    }

    public void m_151523_(BlockEntity be) {
        BlockPos pos = be.m_58899_();
        if (m_151570_(pos)) return;
        be.m_142339_(this);
        be.m_6339_();
        BlockEntity old = m_46745_(pos).m_62954_().put(pos, be);
        if (old != null && old != be) old.m_7651_();
        updateTicker(be);
    }

    public void m_46747_(BlockPos pos) {
        LevelChunk chunk = chunkIfPresent(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
        BlockEntity be = chunk == null ? null : chunk.m_62954_().remove(pos);
        if (be != null) be.m_7651_();
        tickers.remove(pos.m_121878_());
    }

    private <T extends BlockEntity> void updateTicker(T be) {
        BlockState state = be.m_58900_();
        BlockEntityTicker<?> ticker = state.m_60734_() instanceof EntityBlock block
                ? block.m_142354_(this, state, be.m_58903_()) : null;
        if (ticker == null) {
            tickers.remove(be.m_58899_().m_121878_());
        } else {
            tickers.put(be.m_58899_().m_121878_(), ticker);
        }
    }

    @Override
    public int m_6924_(Heightmap.Types type, int x, int z) {
        LevelChunk chunk = chunkIfPresent(x >> 4, z >> 4);
        return chunk == null ? m_141937_() : chunk.m_5885_(type, x & 15, z & 15);
    }

    @Override
    public boolean m_45527_(BlockPos pos) {
        return pos.m_123342_() >= m_6924_(Heightmap.Types.MOTION_BLOCKING, pos.m_123341_(), pos.m_123343_());
    }

    /**
     * The brighter of sky light (15 under open sky in a world with a sky) and block light, which falls by one for
     * every block of distance from a light-giving block up to six away.
     */
    @Override
    public int m_46803_(BlockPos pos) {
        // Block light here reaches at most six blocks and passes through solid blocks, and sky
        // light is only 15 or 0, unlike the game's light engine, where light spreads up to fifteen
        // blocks, opaque blocks stop it and sky light fades under cover.
        int light = dimensionType.f_223549_() && m_45527_(pos) ? 15 : 0;
        for (int dx = -6; dx <= 6 && light < 15; dx++) {
            for (int dy = -6; dy <= 6; dy++) {
                for (int dz = -6; dz <= 6; dz++) {
                    int distance = Math.abs(dx) + Math.abs(dy) + Math.abs(dz);
                    if (distance > 6) continue;
                    int emitted = m_8055_(pos.m_7918_(dx, dy, dz)).m_60791_() - distance;
                    if (emitted > light) light = emitted;
                }
            }
        }
        return light;
    }

    /** Whether a neighbour gives redstone power: a block of redstone, or anything powered. */
    public boolean m_276867_(BlockPos pos) {
        // Only the neighbours' own state counts here, unlike the game, which asks each neighbour
        // for the signal it sends this way, so power carried through a solid block is not seen.
        for (Direction side : Direction.values()) {
            BlockState near = m_8055_(pos.m_121945_(side));
            if (near.m_60734_() instanceof PoweredBlock) return true;
            if (near.m_61138_(BlockStateProperties.f_61448_) && near.m_61143_(BlockStateProperties.f_61448_)) return true;
        }
        return false;
    }

    @Override
    public Holder<Biome> m_204166_(BlockPos pos) {
        // Every position gives the one fixed biome here, unlike the game, which reads each
        // position's biome from its chunk.
        return NO_BIOME;
    }

    public boolean m_7966_(Player player, BlockPos pos) {
        return true;
    }

    /** Whether no block's collision shape meets the box. */
    public boolean m_45756_(Entity entity, AABB box) {
        CollisionContext context = CollisionContext.m_82750_(entity);
        // Only block shapes are checked here, unlike the game, which also counts the world border
        // and entities that others collide with, such as boats.
        for (int x = (int) Math.floor(box.f_82288_); x < Math.ceil(box.f_82291_); x++) {
            for (int y = (int) Math.floor(box.f_82289_); y < Math.ceil(box.f_82292_); y++) {
                for (int z = (int) Math.floor(box.f_82290_); z < Math.ceil(box.f_82293_); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    for (AABB part : m_8055_(pos).m_60742_(this, pos, context).m_83299_()) {
                        if (new AABB(part.f_82288_ + x, part.f_82289_ + y, part.f_82290_ + z, part.f_82291_ + x,
                                part.f_82292_ + y, part.f_82293_ + z).m_82381_(box)) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    public boolean m_45752_(BlockState state, BlockPos pos, CollisionContext context) {
        VoxelShape shape = state.m_60742_(this, pos, context);
        for (AABB box : shape.m_83299_()) {
            AABB placed = new AABB(box.f_82288_ + pos.m_123341_(), box.f_82289_ + pos.m_123342_(),
                    box.f_82290_ + pos.m_123343_(), box.f_82291_ + pos.m_123341_(), box.f_82292_ + pos.m_123342_(),
                    box.f_82293_ + pos.m_123343_());
            // Any entity in the way counts here, unlike the game, which lets only entities that
            // block building stop a placement, so items and experience orbs do not.
            if (!m_6249_(null, placed, e -> true).isEmpty()) return false;
        }
        return true;
    }

    // ------------------------------------------------------------------ entities

    @Override
    public boolean m_7967_(Entity entity) {
        if (entity == null || entities.contains(entity)) return false;
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        entities.add(entity);
        return true;
    }

    public boolean addFreshEntity(Entity entity) {
        return m_7967_(entity);
    }

    /** Takes an entity out of the level's list; it hears that it left. */
    protected void removeEntity(Entity entity) {
        if (entities.remove(entity)) MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
    }

    /** Every entity in the level that is not removed. */
    protected List<Entity> allEntities() {
        List<Entity> all = new ArrayList<>();
        for (Entity e : entities) {
            if (!e.m_213877_()) all.add(e);
        }
        return all;
    }

    public Entity m_6815_(int id) {
        for (Entity e : allEntities()) {
            if (e.m_19879_() == id) return e;
        }
        return null;
    }

    @Override
    public List<? extends Player> m_6907_() {
        List<Player> players = new ArrayList<>();
        for (Entity e : allEntities()) {
            if (e instanceof Player p) players.add(p);
        }
        return players;
    }

    @Override
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : allEntities()) {
            if (type.isInstance(e) && e.m_20191_().m_82381_(box)) {
                T t = type.cast(e);
                if (filter.test(t)) found.add(t);
            }
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        return m_6443_(type, box, filter);
    }

    @Override
    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity e : allEntities()) {
            if (e != except && e.m_20191_().m_82381_(box) && filter.test(e)) found.add(e);
        }
        return found;
    }

    /** The nearest player within the distance (any distance when it is negative); spectators never count. */
    public Player m_45924_(double x, double y, double z, double distance, boolean skipCreative) {
        Player best = null;
        double bestSqr = -1;
        for (Player p : m_6907_()) {
            if (p.m_5833_() || skipCreative && p.m_7500_()) continue;
            double sqr = p.m_20275_(x, y, z);
            if ((distance < 0 || sqr < distance * distance) && (bestSqr < 0 || sqr < bestSqr)) {
                best = p;
                bestSqr = sqr;
            }
        }
        return best;
    }

    public Player m_45930_(Entity entity, double distance) {
        return m_45924_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), distance, false);
    }

    public boolean m_45914_(double x, double y, double z, double distance) {
        for (Player p : m_6907_()) {
            if (!p.m_5833_() && p.m_6084_() && p.m_20275_(x, y, z) < distance * distance) return true;
        }
        return false;
    }

    // ------------------------------------------------------------------ ticks

    @Override
    public void m_186460_(BlockPos pos, Block block, int delay) {
        blockTicks.schedule(pos, block, gameTime + delay);
    }

    @Override
    public void m_186469_(BlockPos pos, Fluid fluid, int delay) {
        fluidTicks.schedule(pos, fluid, gameTime + delay);
    }

    @Override
    public LevelTickAccess<Block> m_183326_() {
        return blockTicks;
    }

    /**
     * One tick of the level's own parts: the clocks advance, scheduled block and fluid ticks that are due run,
     * block entities with a ticker tick, and so do the entities; removed entities leave.
     */
    protected void tickLevel() {
        tickTime();
        for (ScheduledTicks.Entry<Block> due : blockTicks.due(gameTime)) {
            BlockState state = m_8055_(due.pos());
            if (state.m_60713_(due.type()) && this instanceof net.minecraft.server.level.ServerLevel server) {
                state.m_222963_(server, due.pos(), f_46441_);
            }
        }
        for (ScheduledTicks.Entry<Fluid> due : fluidTicks.due(gameTime)) {
            FluidState fluid = m_6425_(due.pos());
            if (fluid.m_192917_(due.type())) fluid.m_76163_(this, due.pos());
        }
        tickBlockEntities();
        for (Entity e : allEntities()) {
            e.m_8119_();
        }
        for (Entity gone : new ArrayList<>(entities)) {
            if (gone.m_213877_()) removeEntity(gone);
        }
    }

    /** The clocks move on one tick (the day only while the daylight cycle runs). */
    protected void tickTime() {
        gameTime++;
        if (m_46469_().m_46207_(GameRules.f_46140_)) dayTime++;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void tickBlockEntities() {
        Iterator<Map.Entry<Long, BlockEntityTicker<?>>> it = new ArrayList<>(tickers.entrySet()).iterator();
        while (it.hasNext()) {
            Map.Entry<Long, BlockEntityTicker<?>> entry = it.next();
            BlockPos pos = BlockPos.m_122022_(entry.getKey());
            BlockEntity be = m_7702_(pos);
            if (be == null || be.m_58901_()) {
                tickers.remove(entry.getKey());
                continue;
            }
            ((BlockEntityTicker) entry.getValue()).m_155252_(this, pos, be.m_58900_(), be);
        }
    }

    // ------------------------------------------------------------------ what nobody hears here

    @Override
    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume,
            float pitch) {
    }

    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch,
            boolean distanceDelay) {
    }

    @Override
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    public void m_6485_(ParticleOptions particle, boolean ignoreRange, double x, double y, double z, double dx,
            double dy, double dz) {
    }

    @Override
    public void m_46796_(int type, BlockPos pos, int data) {
    }

    @Override
    public void m_142346_(Entity source, GameEvent event, BlockPos pos) {
    }

    public void m_220407_(GameEvent event, BlockPos pos, GameEvent.Context context) {
    }

    public void m_6801_(int breaker, BlockPos pos, int progress) {
    }

    public void m_7260_(BlockPos pos, BlockState old, BlockState now, int flags) {
    }

    // ------------------------------------------------------------------ explosions

    public Explosion m_254849_(Entity source, double x, double y, double z, float radius,
            ExplosionInteraction interaction) {
        // Every kind but NONE destroys blocks here, unlike the game, where a mob's explosion keeps
        // blocks while the mobGriefing rule is off and game rules decide whether the drops decay.
        Explosion explosion = new Explosion(this, source, x, y, z, radius,
                interaction == ExplosionInteraction.NONE ? Explosion.BlockInteraction.KEEP
                        : Explosion.BlockInteraction.DESTROY);
        if (net.minecraftforge.event.ForgeEventFactory.onExplosionStart(this, explosion)) return explosion;
        explosion.m_46061_();
        explosion.m_46075_(true);
        return explosion;
    }

    public enum ExplosionInteraction {
        NONE,
        BLOCK,
        MOB,
        TNT
    }

    // ------------------------------------------------------------------ inner parts

    /** The level's own record of its clocks and weather. */
    private final class Data implements LevelData {
        @Override
        public long m_6793_() {
            return gameTime;
        }
    }

    /** Ticks asked for at a place for a block or a fluid, run once their time comes. */
    private static final class ScheduledTicks<T> implements LevelTickAccess<T> {
        record Entry<T>(BlockPos pos, T type, long time) {
        }

        private final List<Entry<T>> pending = new ArrayList<>();

        void schedule(BlockPos pos, T type, long time) {
            if (m_183582_(pos, type)) return;
            pending.add(new Entry<>(pos.m_7949_(), type, time));
        }

        @Override
        public boolean m_183582_(BlockPos pos, T type) {
            for (Entry<T> e : pending) {
                if (e.type() == type && e.pos().equals(pos)) return true;
            }
            return false;
        }

        /**
         * Due ticks come back in the order they were asked for, with no priority, unlike the game,
         * which sorts them by due time, then priority, then the order they were asked for.
         */
        List<Entry<T>> due(long now) {
            List<Entry<T>> due = new ArrayList<>();
            pending.removeIf(e -> {
                if (e.time() > now) return false;
                due.add(e);
                return true;
            });
            return due;
        }
    }
}
