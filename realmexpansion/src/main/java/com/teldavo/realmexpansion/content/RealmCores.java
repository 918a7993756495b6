/*
 * Places and maintains realm-core rooms in dimensions as players come within reach, and tracks
 * mined cores so they can regrow. A level-tick handler, throttled to every CHECK_TICKS ticks, asks
 * coresOf for the dimension's core list. That list comes from the plane map or from the
 * dimension's floor, and is cached until the server stops. For each core with a nearby player in a
 * loaded chunk, the handler lays the room once, restores a mined crystal, or rouses the guards.
 * The break handler and the tick handler share the per-level Kept data, and Rules holds the
 * world-free arithmetic both of them call.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;
import com.teldavo.cultivation.registry.ModEntities;
import com.teldavo.realmexpansion.TeldavoRealmExpansion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 境界核心：有玩家走近时，在世界里放下的一间房，房正中悬着一块境界晶石。
 *
 * 天空界域里，每个位面各有一颗（外海有十颗），房是灵黑曜石砌的、四面留门，门内站着四名修士守着；
 * 凡间维度与其余登记过的世界各有一颗世界核心，房更小、不留门、也不设守卫。
 * 被挖走的核心在开启重长时，过了设定的天数、且原处空着，便自己长回来。
 *
 * <p>核心的位置不存档，一律按母岛的地图现场算出来；存档里只记哪些核心放下过、哪些被挖走过。</p>
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RealmCores {

    private RealmCores() {}

    /**
     * 守卫持久数据里记着的键——值是它所守核心的位置（压成 long）。只在立起来的那一刻写一次。
     */
    static final String TAG_GUARD = "teldavo_realm_expansion.realm_core_guard";

    /**
     * 核心存档表的名字——记着放下过的核心，以及被挖走的核心何时被挖走。
     */
    static final String DATA = "teldavo_realm_expansion_realm_cores";

    /** 一颗核心——它该长在哪里，是不是位面核心。 */
    record Core(BlockPos pos, boolean plane) {}

    /** 核心表：哪些核心放下过，被挖走的又是何时被挖走的。 */
    static final class Kept extends SavedData {
        /**
         * Packed BlockPos longs of every core whose room was laid or whose crystal was broken; a
         * position in this set stops the room from being built again.
         */
        final Set<Long> laid = new HashSet<>();
        /**
         * Maps a packed position to the game time its crystal was broken; an entry is removed once
         * the crystal regrows, and 0 is never stored because load and regrows both read 0 as not
         * mined.
         */
        final Map<Long, Long> mined = new HashMap<>();

        /**
         * Rebuilds both collections from the "cores" list of compound tags; every entry goes into
         * laid, and into mined only when its stored time is positive.
         */
        static Kept load(CompoundTag tag) {
            Kept data = new Kept();
            ListTag on = tag.m_128437_("cores", 10);
            for (int i = 0; i < on.size(); i++) {
                CompoundTag one = on.m_128728_(i);
                long pos = one.m_128454_("pos");
                data.laid.add(pos);
                if (one.m_128454_("mined") > 0L) data.mined.put(pos, one.m_128454_("mined"));
            }
            return data;
        }

        /**
         * Writes one compound per laid position with its mined time, or 0 when not mined, so mined
         * entries are saved only alongside a laid position.
         */
        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            ListTag on = new ListTag();
            for (long pos : laid) {
                CompoundTag one = new CompoundTag();
                one.m_128356_("pos", pos);
                one.m_128356_("mined", mined.getOrDefault(pos, 0L));
                on.add(one);
            }
            tag.m_128365_("cores", on);
            return tag;
        }
    }

    /**
     * Fetches this level's core table from its saved-data storage, creating an empty one under the
     * DATA name on first use.
     */
    static Kept kept(ServerLevel level) {
        return level.m_8895_().m_164861_(Kept::load, Kept::new, DATA);
    }

    /**
     * 每个维度算好的核心列表——一局里不会变，算一次便缓存；服务器停下时清空，下一局重新算。
     */
    private static final Map<String, List<Core>> CORES = new ConcurrentHashMap<>();

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Clearing the cache makes the next server session recompute each dimension's list on
        // first use instead of reusing this session's map.
        CORES.clear();
    }

    /** 这个维度里该长出的核心，按母岛的地图算出来——一算便定了。 */
    static List<Core> coresOf(ServerLevel level) {
        // The cache is keyed by the dimension id string, and the cached list is returned as is; it
        // is immutable because it comes from List.copyOf.
        String id = Universe.idOf(level.m_46472_());
        List<Core> known = CORES.get(id);
        if (known != null) return known;

        List<Core> out = new ArrayList<>();

        // Only the sky realm derives plane cores from its generator's map; if that generator is
        // not a MyriadPlanes.Source, the list stays empty and the empty result is cached.
        if ("teldavo_realm_expansion:sky_realm".equals(id)) {
            // 位面核心按地图算。地图读不了，这回便没有核心，也不缓存——下回再读。
            if (level.m_7726_().m_8481_().m_62218_() instanceof MyriadPlanes.Source source) {
                try {
                    MyriadPlanes.Rules.Map map = source.mapFor(level.m_7726_().m_214994_().m_224579_());
                    for (Rules.Heart heart : Rules.hearts(map)) {
                        out.add(new Core(BlockPos.m_274561_(heart.x(), Rules.PLANE_CORE_Y, heart.z()), true));
                    }
                } catch (RuntimeException unreadable) {
                    TeldavoRealmExpansion.LOGGER.warn(
                        "[{}] The plane map could not be read; the planes' cores wait.",
                        "teldavo_realm_expansion"
                    );
                    // Returning before the put leaves this dimension uncached, so the next check
                    // tries to read the map again.
                    return out;
                }
            }
        } else if (Rules.hasWorldCore(id, XiaoWorlds.ALL)) {
            // Example: a level whose build floor is -64 gets its world core at (0, -44, 0),
            // because worldCoreY adds WORLD_CORE_RISE 20.
            out.add(new Core(new BlockPos(0, Rules.worldCoreY(level.m_141937_()), 0), false));
        }

        // The frozen copy is both cached and returned, so callers cannot alter the cached list.
        List<Core> fixed = List.copyOf(out);
        CORES.put(id, fixed);
        return fixed;
    }

    /** 每过几拍看一眼——一颗核心附近，有没有人正走近。 */
    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Runs once per tick, in the end phase, and only for server levels.
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) return;
        long now = level.m_46467_();
        // A game time divisible by 100 gives one pass every 100 ticks, and levels with no players
        // skip even computing their cores.
        if (now % Rules.CHECK_TICKS != 0L || level.m_6907_().isEmpty()) return;

        List<Core> cores = coresOf(level);
        if (cores.isEmpty()) return;
        // The saved data is loaded lazily, only once some core actually has a player nearby in a
        // loaded chunk.
        Kept kept = null;

        for (Core core : cores) {
            BlockPos pos = core.pos();

            // 没有人走近，这颗核心便不管。
            ServerPlayer near = nearest(level, pos, Rules.LAY_REACH);
            // Nearness is horizontal only, within LAY_REACH 80 of the core column, so a player far
            // above or below still counts.
            if (near == null) continue;
            // Checking that the core's chunk is loaded keeps lay and the regrow branch from
            // writing into an unloaded chunk.
            if (!level.m_46749_(pos)) continue;   // 区块没加载，不动它。

            if (kept == null) kept = kept(level);
            // This packed long is the key shared with onBreak, with Kept, and with the guards'
            // TAG_GUARD tag.
            long at = pos.m_121878_();

            if (!kept.laid.contains(at)) {
                // 头一回有人走近：放下房与核心，记下它已放下。
                lay(level, core);
                // Marking the data dirty makes the laid flag survive a save; without it, the room
                // would be laid again in a later session.
                kept.laid.add(at);
                kept.m_77762_();
                continue;
            }

            // 被挖走过的，且重长日到了、且原处还空着——这颗核心自己重新长了回来。
            Long mined = kept.mined.get(at);
            // Regrowth needs the setting on, a positive mined time, enough whole days elapsed, and
            // air at the spot, so any block placed there holds regrowth off until it is removed.
            if (mined != null
                && Rules.regrows(UniverseNumbers.realmCoresRegrow, mined, now, UniverseNumbers.realmCoresRegrowDays)
                && level.m_8055_(pos).m_60795_()) {
                // Flag 3 updates neighbours and notifies clients, unlike the flag 2 used while
                // laying the room.
                level.m_7731_(pos, RealmStones.CRYSTAL_BLOCK.get().m_49966_(), 3);
                kept.mined.remove(at);
                kept.m_77762_();
                WorldSounds.play(level, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                    WorldSounds.REALM_STONE, SoundSource.BLOCKS, 1f, 0.8f);
                // A regrown plane core gets a fresh set of four guards, added alongside any
                // earlier guards still alive.
                if (core.plane()) guard(level, core);
                continue;
            }

            // 只有位面核心有守卫；它还没被挖走时，守卫才对走近的人动手。
            if (core.plane() && !kept.mined.containsKey(at)) rouse(level, core);
        }
    }

    /** 水平距离在 reach 以内、离这颗核心最近的非旁观玩家；没有便 null。 */
    static ServerPlayer nearest(ServerLevel level, BlockPos pos, int reach) {
        ServerPlayer best = null;
        double bestD = Double.MAX_VALUE;
        for (ServerPlayer player : level.m_6907_()) {
            if (player.m_5833_()) continue;
            double dx = player.m_20185_() - (pos.m_123341_() + 0.5);
            double dz = player.m_20189_() - (pos.m_123343_() + 0.5);
            // Example with reach 80: a player at dx 60, dz 60 has squared distance 7200, which
            // exceeds 6400, so that player is skipped.
            if (!Rules.near(dx, dz, reach)) continue;
            // The same squared distance ranks players without a square root; on a tie, the player
            // seen first is kept.
            double d = dx * dx + dz * dz;
            if (d < bestD) { bestD = d; best = player; }
        }
        return best;
    }

    /**
     * 在核心处砌一间房，把核心方块悬在正中央；位面核心还要立起守卫。
     *
     * 房里每一格都会被覆盖，只有带方块实体的格子不动。
     */
    static void lay(ServerLevel level, Core core) {
        // A plane room is 9 blocks wide (half 4), with floor, five inner rows and roof (room 5); a
        // world room is 7 wide, with three inner rows.
        int half = core.plane() ? Rules.PLANE_HALF : Rules.WORLD_HALF;
        int room = core.plane() ? Rules.PLANE_ROOM : Rules.WORLD_ROOM;
        var wall = SpiritObsidian.SPIRIT_OBSIDIAN.get().m_49966_();
        var stone = RealmStones.CRYSTAL_BLOCK.get().m_49966_();
        var air = Blocks.f_50016_.m_49966_();

        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        // The loops run from the floor at dy -1 to the roof at dy room over the whole square; for
        // a plane room that is 9 × 9 × 7 = 567 cells.
        for (int dy = -1; dy <= room; dy++) {
            for (int dx = -half; dx <= half; dx++) {
                for (int dz = -half; dz <= half; dz++) {
                    Rules.Cell cell = Rules.cell(dx, dy, dz, half, room, core.plane());
                    if (cell == null) continue;
                    at.m_122178_(core.pos().m_123341_() + dx, core.pos().m_123342_() + dy, core.pos().m_123343_() + dz);

                    // 带方块实体的格子不动。
                    if (level.m_7702_(at) != null) continue;

                    // Doors and interior cells both become air, so laying also clears whatever the
                    // terrain had inside the room.
                    BlockState state = switch (cell) {
                        case WALL -> wall;
                        case DOOR, AIR -> air;
                        case CRYSTAL -> stone;
                    };
                    // Flag 2 sends each change to clients without neighbour updates.
                    level.m_7731_(at, state, 2);
                }
            }
        }

        // Guards come after the walls, so their spots, two blocks from the centre at core height,
        // are already air inside the half-4 room.
        if (core.plane()) guard(level, core);
    }

    /** 在核心四周立起四名修士，朝向随机，拴在核心附近。 */
    static void guard(ServerLevel level, Core core) {
        // Each of the four spots spawns one cultivator, so every call adds four more guards.
        for (int[] spot : Rules.guardSpots()) {
            WanderingCultivatorEntity npc = ModEntities.WANDERING_CULTIVATOR.get().m_20615_(level);
            // If the entity type yields no entity, this spot is skipped and the remaining spots
            // still spawn.
            if (npc == null) continue;

            BlockPos at = core.pos().m_7918_(spot[0], 0, spot[1]);
            // Each guard stands at its block's centre at core height, with a random yaw in [0,
            // 360) and level pitch.
            npc.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5,
                level.m_213780_().m_188501_() * 360f, 0f);

            // 钉上归属的世界与所守的核心。
            CompoundTag data = npc.getPersistentData();
            data.m_128359_("teldavo_realm_expansion:home_world", Universe.idOf(level.m_46472_()));
            // rouse finds this core's guards by comparing this packed position.
            data.m_128356_(TAG_GUARD, core.pos().m_121878_());

            // 守卫的境界是固定的，不看来者。
            CompoundTag spawn = new CompoundTag();
            // The realm id is taken from Realm.values() at the index guardRealm returns, so that
            // index must stay within the enum's range.
            spawn.m_128359_("forcedRealmId", Realm.values()[Rules.guardRealm()].id());
            var finalized = ForgeEventFactory.onFinalizeSpawn(
                npc, level, level.m_6436_(at), MobSpawnType.STRUCTURE, null, spawn);
            // A null result from the finalize-spawn hook skips this guard, so it is never added to
            // the level.
            if (finalized == null) continue;

            // Persistence keeps the guard from despawning, and the restriction keeps it within
            // radius 20 of the core.
            npc.m_21530_();
            npc.m_21446_(core.pos(), 20);
            level.m_47205_(npc);
        }

        // One burst of 40 particles just above the core, spread 1.5 horizontally and 1.0
        // vertically, marks the spawn.
        level.m_8767_(ParticleTypes.f_123810_,
            core.pos().m_123341_() + 0.5, core.pos().m_123342_() + 1, core.pos().m_123343_() + 0.5,
            40, 1.5, 1.0, 1.5, 0.05);
    }

    /**
     * 有人走近这颗核心，它的守卫便睁了眼：把附近的非创造、非旁观玩家登记成仇人，
     * 没有目标的守卫盯上其中第一个。
     */
    static void rouse(ServerLevel level, Core core) {
        BlockPos pos = core.pos();
        List<ServerPlayer> near = new ArrayList<>();
        for (ServerPlayer player : level.m_6907_()) {
            if (player.m_7500_() || player.m_5833_()) continue;
            // This uses full 3D squared distance from the crystal's centre against 900, so unlike
            // nearest, height matters here.
            if (player.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) <= 30 * 30) near.add(player);
        }
        if (near.isEmpty()) return;

        long at = pos.m_121878_();
        // Candidates are living cultivators in a box reaching 50 blocks beyond the core block;
        // only those whose TAG_GUARD equals this core's packed position react.
        for (WanderingCultivatorEntity npc : level.m_6443_(
            WanderingCultivatorEntity.class, new AABB(pos).m_82400_(50), LivingEntity::m_6084_)) {
            if (npc.getPersistentData().m_128454_(TAG_GUARD) != at) continue;
            // Each matching guard sets favorability -100 toward every nearby player, whether or
            // not it takes a target.
            for (ServerPlayer player : near) npc.setFavorabilityToward(player, -100);
            // A guard that already has a target keeps it; otherwise it takes only the first listed
            // player, and only if its combat policy allows.
            if (npc.m_5448_() == null && npc.canTargetUnderCombatPolicy(near.get(0))) {
                npc.m_6710_(near.get(0));
            }
        }
    }

    /**
     * 有人挖掉了一块境界晶石。若它正是某颗核心，便记下它被挖走的时刻，重长从此计时。
     */
    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // Only crystal blocks go on to the position check against this dimension's computed cores,
        // so crystals anywhere else are ignored.
        if (!event.getState().m_60713_(RealmStones.CRYSTAL_BLOCK.get())) return;

        long at = event.getPos().m_121878_();
        boolean core = false;
        for (Core one : coresOf(level)) if (one.pos().m_121878_() == at) core = true;
        if (!core) return;

        Kept kept = kept(level);
        kept.laid.add(at);               // 挖掉了也算放下过——不再重砌整间房。
        // The game time is clamped to at least 1, because a mined time of 0 reads as never mined
        // in load and in regrows.
        kept.mined.put(at, Math.max(1, level.m_46467_()));
        kept.m_77762_();
    }

    /** 核心的纯规则与数值——不碰世界。 */
    public static final class Rules {

        /** 位面核心所在的高度。 */
        public static final int PLANE_CORE_Y = 200;

        /** 世界核心比世界底部高出多少格。 */
        public static final int WORLD_CORE_RISE = 20;

        public static final int IMMORTAL_HEARTS = 10;

        /**
         * 把一颗心按回地面时迭代的步数。
         */
        public static final int UNBEND_STEPS = 40;

        /** 玩家水平距离在这以内（格），核心才会被放下或照看。 */
        public static final int LAY_REACH = 80;

        /** 玩家离核心多近，守卫才睁眼。 */
        public static final int GUARD_REACH = 30;

        /** 守卫被拴在核心周围的半径。 */
        public static final int GUARD_LEASH = 20;

        /** 每过几拍查一回。 */
        public static final int CHECK_TICKS = 100;

        /** 一个游戏日的刻数。 */
        public static final long DAY = 24_000L;

        /** 位面房的外半宽（格）——中心到墙的距离。 */
        public static final int PLANE_HALF = 4;

        /** 世界核心房的外半宽。 */
        public static final int WORLD_HALF = 3;

        /** 位面房里，地面到房顶的高度。 */
        public static final int PLANE_ROOM = 5;

        /** 世界核心房的地面到房顶。 */
        public static final int WORLD_ROOM = 3;

        /** 守卫站在离核心几格远的地方。 */
        public static final int GUARD_STEP = 2;

        /**
         * 房里每一格是什么。
         */
        public enum Cell { WALL, AIR, DOOR, CRYSTAL }

        /**
         * 这一格在房里是什么；不在房的壳里便 null。
         *
         * <p>留门时，每面墙正中央那一列的下两格是门。</p>
         */
        public static Cell cell(int dx, int dy, int dz, int half, int room, boolean doors) {
            int ax = Math.abs(dx);
            int az = Math.abs(dz);

            // 不在这座房的壳里。
            if (ax > half || az > half || dy < -1 || dy > room) return null;

            // 地面和房顶是实心的。
            if (dy == -1 || dy == room) return Cell.WALL;

            // The shell is the outer ring of the square; cells strictly inside are air, except the
            // centre at dy 0, which is the crystal.
            boolean shell = ax == half || az == half;
            if (!shell) return dx == 0 && dy == 0 && dz == 0 ? Cell.CRYSTAL : Cell.AIR;

            // 每面墙正中央是门。
            boolean open = (ax == half && dz == 0) || (az == half && dx == 0);
            // Example with half 4: at dx 4, dz 0 with doors, dy 0 and 1 are DOOR and dy 2 upward
            // is WALL; at the corner dx 4, dz 4, open is false, so WALL.
            return doors && open && dy <= 1 ? Cell.DOOR : Cell.WALL;
        }

        /**
         * 四名守卫站的位置（相对核心的 x、z）——正东、正西、正南、正北各一名。
         */
        public static int[][] guardSpots() {
            // Both offsets of 2 lie inside the plane room's interior, which reaches three cells
            // from the centre.
            return new int[][] { {GUARD_STEP, 0}, {-GUARD_STEP, 0},
                {0, GUARD_STEP}, {0, -GUARD_STEP} };
        }

        /**
         * 守这颗核心的修士的境界下标——固定为最高一档，不看来者。
         */
        public static int guardRealm() {
            return com.teldavo.realmexpansion.content.HomeWorlds.Rules.TOP;
        }

        /** 凡间维度——各有一颗世界核心。 */
        public static final List<String> MORTAL = List.of("minecraft:overworld", "minecraft:the_nether", "minecraft:the_end");

        /** 这个维度是不是有一颗世界核心。 */
        public static boolean hasWorldCore(String world, Collection<String> farWorlds) {
            if (world == null) return false;
            // A null far-world collection counts as empty, and ids must match the strings exactly.
            return MORTAL.contains(world) || (farWorlds != null && farWorlds.contains(world));
        }

        /** 世界核心放在哪个高度。 */
        public static int worldCoreY(int floor) {
            return floor + WORLD_CORE_RISE;
        }

        /** 离核心多近，才算"有人走到了它脚下"。 */
        public static boolean near(double dx, double dz, int reach) {
            // The squares are computed in double, so a large reach cannot overflow; reach 80
            // compares against 6400.
            return dx * dx + dz * dz <= (double) reach * reach;
        }

        /** 一颗被挖走的核心，要不要已经重新长回来了。 */
        public static boolean regrows(boolean on, long minedAt, long now, int days) {
            // A disabled setting, a non-positive mined time or a non-positive day count each mean
            // no regrowth.
            if (!on || minedAt <= 0L || days <= 0) return false;
            // The int day count times the long DAY is done in long; with 3 days, a crystal mined
            // at time 1,000 regrows from game time 73,000 on.
            return now - minedAt >= days * DAY;
        }

        // ---------- 位面核心：按地图算 ----------

        /** 一颗位面核心——属于第几个位面，落在世界的哪里。 */
        public record Heart(int plane, double x, double z) {}

        /**
         * 整座母岛上每个已放置的位面的心——正中央一颗，每一轮的每个位面在它那一格的正中各一颗，
         * 外海在最外一轮之外等距放十颗。没放置的位面略过。
         *
         * <p>每颗心都经 {@link #unbend} 按回地面上（见 {@link MyriadPlanes.Rules.Map#bent}）。</p>
         */
        public static List<Heart> hearts(MyriadPlanes.Rules.Map map) {
            List<Heart> out = new ArrayList<>();
            // A null map yields an empty list, so the sky realm then has no plane cores.
            if (map == null) return out;

            int centre = map.centre();
            if (map.isPlaced(centre)) out.add(heart(map, centre, 0, 0));

            // Rings are numbered from 1 to rings(), each with its own order and turn entries.
            for (int k = 1; k <= map.rings(); k++) {
                int[] order = map.order[k];
                int n = order.length;
                // Hearts lie on the circle midway through their ring; with centreRadius 100 and
                // ringDepth 50, ring 1 gives r = 125 and ring 2 gives r = 175.
                double r = map.centreRadius + (k - 0.5) * map.ringDepth;
                for (int s = 0; s < n; s++) {
                    if (!map.isPlaced(order[s])) continue;
                    // Each heart sits in the middle of one of n equal sectors, rotated by the
                    // ring's turn as a fraction of a circle; with n = 4 and turn 0, slot 0 lands
                    // at π/4.
                    double a = 2 * Math.PI * (map.turn[k] + (s + 0.5) / n);
                    out.add(heart(map, order[s], r * Math.cos(a), r * Math.sin(a)));
                }
            }

            // 外海——摆在最外一轮之外半个轮深处，沿用最外一轮的转角。
            int outer = map.outer();
            if (outer >= 0 && map.isPlaced(outer)) {
                // The outer sea's ring sits half a ring depth beyond edgeRadius(rings() + 1), and
                // its rotation falls back to 0 when the map has no rings.
                double r = map.edgeRadius(map.rings() + 1) + map.ringDepth / 2.0;
                double turn = map.rings() >= 1 ? map.turn[map.rings()] : 0.0;
                int N = 10;
                for (int i = 0; i < N; i++) {
                    // Ten angles spaced a tenth of a turn apart all map to the same outer plane
                    // id, giving that plane ten cores.
                    double a = 2 * Math.PI * (turn + (double) i / N);
                    out.add(heart(map, outer, r * Math.cos(a), r * Math.sin(a)));
                }
            }

            return out;
        }

        /** 把一颗心按回地面上，归它的位面。 */
        private static Heart heart(MyriadPlanes.Rules.Map map, int plane, double x, double z) {
            double[] on = unbend(map, x, z);
            return new Heart(plane, on[0], on[1]);
        }

        /**
         * 求出经 {@link MyriadPlanes.Rules.Map#bent} 弯折后正落在 (tx, tz) 的那一点：
         * 从目标出发，每步按弯折后的偏差往回修正，固定迭代 {@link #UNBEND_STEPS} 步。
         */
        public static double[] unbend(MyriadPlanes.Rules.Map map, double tx, double tz) {
            // This is a fixed-point iteration: each step shifts the guess by how far its bent
            // image misses the target, so an identity bend lands on the first step; the 40th guess
            // is returned with no convergence test.
            double x = tx, z = tz;
            for (int i = 0; i < UNBEND_STEPS; i++) {
                double[] b = map.bent(x, z);
                x += tx - b[0];
                z += tz - b[1];
            }
            return new double[] { x, z };
        }
    }
}
