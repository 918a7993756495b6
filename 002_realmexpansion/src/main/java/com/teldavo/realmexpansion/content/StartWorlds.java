package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.cultivation.CultivationCapability;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.Identity;
import com.teldavo.cultivation.event.IdentityDrawHandler;
import com.teldavo.cultivation.worldgen.qingqiu.QingqiuOriginArrival;
import com.teldavo.realmexpansion.TeldavoRealmExpansion;
import com.teldavo.realmexpansion.network.RealmExpansionNetwork;
import com.teldavo.realmexpansion.network.StartWorldOfferPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Lets a new cultivator choose the world they begin in, and moves them there once their
 * identity has been chosen.
 *
 * <p>With the toggle off everyone begins in the overworld as usual.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class StartWorlds {
    private StartWorlds() {}

    /**
     * The pure rules, free of Forge state: which worlds may be offered and started in, and
     * where a player may stand.
     */
    public static final class Rules {
        public static final String OVERWORLD = "minecraft:overworld";
        public static final String MYRIAD = "teldavo_realm_expansion:sky_realm";
        public static final String SPIRIT_MOON = "teldavo_realm_expansion:spirit_moon";
        public static final String JADE_GIANT = "teldavo_realm_expansion:jade_giant";
        public static final String EMBER = "teldavo_realm_expansion:ember";
        public static final String FROSTVEIN = "teldavo_realm_expansion:frostvein";
        public static final String NINE_PEAKS = "teldavo_realm_expansion:nine_peaks";
        public static final String ASTEROID_BELT = "teldavo_realm_expansion:asteroid_belt";
        public static final String COMET = "teldavo_realm_expansion:comet";
        public static final String IMMORTAL_REALM = "teldavo_realm_expansion:immortal_realm";
        public static final String SUNSCAR = "teldavo_realm_expansion:sunscar";
        public static final String PEARLSEA = "teldavo_realm_expansion:pearlsea";
        public static final String STARGLASS = "teldavo_realm_expansion:starglass";
        public static final String WILDHEART = "teldavo_realm_expansion:wildheart";
        public static final String ASHFALL = "teldavo_realm_expansion:ashfall";
        public static final String SPOREMOOR = "teldavo_realm_expansion:sporemoor";
        public static final String PETAL_VALE = "teldavo_realm_expansion:petal_vale";

        private Rules() {}

        /** A destination, described by what entering it would mean. */
        public record World(String id, boolean air, boolean fallsToSpace, boolean immortal,
                            boolean xiao) {}

        /** Every destination, with what entering it would mean. */
        public static final List<World> WORLDS = List.of(
                new World(OVERWORLD,                                   true,  false, false, false),
                new World("teldavo_realm_expansion:sky_realm",       true,  false, false, false),
                new World("teldavo_realm_expansion:spirit_moon",     false, false, false, true),
                new World("teldavo_realm_expansion:jade_giant",      true,  true,  false, true),
                new World("teldavo_realm_expansion:ember",           true,  false, false, true),
                new World("teldavo_realm_expansion:frostvein",       true,  false, false, true),
                new World("teldavo_realm_expansion:nine_peaks",      true,  false, false, true),
                new World("teldavo_realm_expansion:sunscar",         true,  false, false, true),
                new World("teldavo_realm_expansion:pearlsea",        true,  false, false, true),
                new World("teldavo_realm_expansion:starglass",       false, false, false, true),
                new World("teldavo_realm_expansion:wildheart",       true,  false, false, true),
                new World("teldavo_realm_expansion:ashfall",         false, false, false, true),
                new World("teldavo_realm_expansion:sporemoor",       true,  false, false, true),
                new World("teldavo_realm_expansion:petal_vale",      true,  false, false, true),
                new World("teldavo_realm_expansion:asteroid_belt",   false, false, false, true),
                new World("teldavo_realm_expansion:comet",           false, false, false, true),
                new World("teldavo_realm_expansion:immortal_realm",   true,  false, true,  true));

        /** The band of feet heights the sky realm is searched in. */
        public static final int MYRIAD_LOWEST = 120;
        public static final int MYRIAD_HIGHEST = 240;

        /** How far from the spawn the search reaches, in blocks. */
        public static final int SEARCH_REACH = 0x50;

        /**
         * Whether a vanilla player can start in a destination: it has air, does not drop
         * them into space, and is not the immortal realm.
         */
        public static boolean fit(World world) {
            return world != null
                    && world.air()
                    && !world.fallsToSpace()
                    && !world.immortal();
        }

        /**
         * The worlds offered, in a fixed order the screen can list, the overworld first.
         * {@code place} tells whether a destination is present right now.
         */
        public static List<String> offered(boolean myriad, boolean xiao,
                                           Predicate<String> place) {
            List<String> out = new ArrayList<>();
            out.add(OVERWORLD); // always offered
            for (World world : WORLDS) {
                if (OVERWORLD.equals(world.id())) continue;
                if (!fit(world)) continue;
                if ("teldavo_realm_expansion:sky_realm".equals(world.id()) && !myriad) continue;
                if (world.xiao() && !xiao) continue;
                if (place != null && !place.test(world.id())) continue;
                out.add(world.id());
            }
            return out;
        }

        /**
         * What the player's choice is read as once offers change: kept if still on offer,
         * otherwise the default.
         */
        public static String settled(String choice, List<String> offered) {
            if (choice != null && offered != null && offered.contains(choice)) return choice;
            return OVERWORLD;
        }

        /** Whether the choice can still be made: switch on, identity not chosen, not yet placed. */
        public static boolean open(boolean enabled, boolean chosen, boolean placed) {
            return enabled && !chosen && !placed;
        }

        /** Whether a player should now be moved to their chosen world. */
        public static boolean moves(boolean enabled, String choice, boolean placed,
                                    boolean chosen, boolean busy) {
            if (!enabled || placed || !chosen || busy) return false;
            return choice != null && !choice.isEmpty() && !OVERWORLD.equals(choice);
        }

        /** Whether a feet height is usable in a world. Only the sky realm limits it, to its band. */
        public static boolean inBand(String world, int feet) {
            if (!"teldavo_realm_expansion:sky_realm".equals(world)) return true;
            return feet >= MYRIAD_LOWEST && feet < MYRIAD_HIGHEST;
        }

        /** Where the downward search starts; in the sky realm it is capped just under its band's top. */
        public static int scanTop(String world, int top) {
            return "teldavo_realm_expansion:sky_realm".equals(world)
                    ? Math.min(top, MYRIAD_HIGHEST - 1)
                    : top;
        }

        /** Whether standing at a spot is safe, from the conditions read there. */
        public static boolean standable(boolean sturdyTop, boolean hurtsStanding,
                                        boolean fluidInFeet, boolean headroomClear,
                                        boolean fallsOrFlows, boolean hurtsBeside) {
            return sturdyTop && !hurtsStanding && !fluidInFeet
                    && headroomClear && !fallsOrFlows && !hurtsBeside;
        }

        /** The last chunk ring needed to cover {@code reach} blocks: ceil(reach/16), never negative. */
        public static int rings(int reach) {
            return Math.max(0, (reach + 15) / 16);
        }

        /** Chunk offsets in one ring: just the centre for 0, the square's border otherwise. */
        public static List<int[]> ring(int n) {
            List<int[]> out = new ArrayList<>();
            if (n <= 0) {
                out.add(new int[]{0, 0});
                return out;
            }
            for (int dx = -n; dx <= n; dx++) {
                out.add(new int[]{dx, -n});
                out.add(new int[]{dx,  n});
            }
            for (int dz = -n + 1; dz <= n - 1; dz++) {
                out.add(new int[]{-n, dz});
                out.add(new int[]{ n, dz});
            }
            return out;
        }

        /** "Nearer than the best so far" — a negative best means none yet. */
        public static boolean nearer(long distanceSq, long best) {
            return best < 0 || distanceSq < best;
        }
    }

    public static final String TAG = "teldavo_realm_expansion.start_world";
    static final String KEY = "message.teldavo_realm_expansion.start_world.";

    static final String CHOICE = "choice";
    static final String DONE = "done";

    static CompoundTag kept(Player player) {
        return player.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG).m_128469_(TAG);
    }

    static void keep(Player player, CompoundTag ours) {
        CompoundTag data = player.getPersistentData();
        CompoundTag persisted = data.m_128469_(Player.PERSISTED_NBT_TAG);
        persisted.m_128365_(TAG, ours);
        data.m_128365_(Player.PERSISTED_NBT_TAG, persisted);
    }

    /** The worlds offered now, the overworld first. */
    public static List<String> offered(MinecraftServer server) {
        return Rules.offered(
                UniverseNumbers.skyRealm,
                UniverseNumbers.xiaoSystem,
                id -> UniverseDoors.levelOf(server, id) != null);
    }

    static boolean begun(ServerPlayer player) {
        try {
            return CultivationCapability.get(player)
                    .map(CultivationData::hasChosenIdentity).orElse(false);
        } catch (Throwable unreadable) {
            return false;
        }
    }

    /** Whether the player is still drawing an identity or waiting on a Qingqiu arrival. */
    static boolean busy(ServerPlayer player) {
        try {
            return IdentityDrawHandler.isDrawing(player.m_20148_())
                    || QingqiuOriginArrival.pending(player);
        } catch (Throwable unreadable) {
            return false;
        }
    }

    /** Whether the player's identity already begins in its own homeland. */
    static boolean ownHomeland(ServerPlayer player) {
        try {
            return CultivationCapability.get(player)
                    .map(data -> {
                        Identity identity = Identity.byId(data.getIdentityId());
                        return identity != null && identity.qingqiuOrigin();
                    })
                    .orElse(false);
        } catch (Throwable unreadable) {
            return false;
        }
    }

    public static void tell(ServerPlayer player) {
        try {
            CompoundTag ours = kept(player);
            boolean enabled = UniverseNumbers.startWorldChoice;
            List<String> offered = enabled ? offered(player.f_8924_) : List.of(Rules.OVERWORLD);
            String choice = Rules.settled(ours.m_128461_(CHOICE), offered);
            boolean chosen = !Rules.open(enabled, begun(player), ours.m_128471_(DONE));
            RealmExpansionNetwork.sendTo(player,
                    new StartWorldOfferPacket(enabled, chosen, choice, offered));
        } catch (Throwable e) {
            // a failed refresh must not interrupt joining
        }
    }

    public static void choose(ServerPlayer player, String id) {
        if (player == null) return;
        CompoundTag ours = kept(player);
        if (!UniverseNumbers.startWorldChoice) {
            player.m_5661_(Component.m_237115_(KEY + "off").m_130940_(ChatFormatting.GOLD), true);
        } else if (!Rules.open(true, begun(player), ours.m_128471_(DONE))) {
            player.m_5661_(Component.m_237115_(KEY + "locked").m_130940_(ChatFormatting.GOLD), true);
        } else {
            List<String> offered = offered(player.f_8924_);
            // Only a world on offer is kept; anything else in the request is ignored.
            if (id != null && offered.contains(id)) {
                ours.m_128359_(CHOICE, id);
                keep(player, ours);
            }
        }
        // In every case, send them the state as it now stands.
        tell(player);
    }

    /** An in-progress search for a place to stand, advanced one chunk per tick. */
    static final class Search {
        final String world;
        final int cx;
        final int cz;
        int ring = 0;
        int index = 0;
        BlockPos best;
        long bestDistance = -1;

        Search(String world, int cx, int cz) {
            this.world = world;
            this.cx = cx;
            this.cz = cz;
        }
    }

    private static final Map<UUID, Search> SEARCHES = new ConcurrentHashMap<>();

    /** Ticks between checks for a pending move. */
    static final int LOOK_TICKS = 10;

    @SubscribeEvent
    public static void onLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) tell(player);
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        SEARCHES.remove(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void onServerStopped(net.minecraftforge.event.server.ServerStoppedEvent event) {
        // Searches belong to the server that started them.
        SEARCHES.clear();
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;

        Search search = SEARCHES.get(player.m_20148_());
        if (search != null) {
            step(player, search);
            return;
        }

        // Cheap to refuse, so refused first: most players have no business with this.
        if (player.f_19797_ % LOOK_TICKS != 0) return;
        if (!player.m_6084_() || player.m_5833_()) return;

        CompoundTag ours = kept(player);
        String choice = ours.m_128461_(CHOICE);
        if (choice.isEmpty() || ours.m_128471_(DONE)) return;

        boolean begun = begun(player);
        if (!Rules.moves(UniverseNumbers.startWorldChoice, choice, false, begun, busy(player))) return;

        // An identity that already begins in its own homeland is not moved.
        if (ownHomeland(player)) {
            finish(player, ours);
            player.m_213846_(Component.m_237115_(KEY + "homeland").m_130940_(ChatFormatting.GRAY));
            return;
        }

        ServerLevel level = UniverseDoors.levelOf(player.f_8924_, choice);
        if (level == null || !offered(player.f_8924_).contains(choice)) {
            // The chosen world is no longer open: give up on the move.
            finish(player, ours);
            return;
        }

        BlockPos spawn = player.f_8924_.m_129783_().m_220360_();
        SEARCHES.put(player.m_20148_(), new Search(choice, spawn.m_123341_(), spawn.m_123343_()));
    }

    /** Marks the start as done and ends any search for this player. */
    static void finish(ServerPlayer player, CompoundTag ours) {
        ours.m_128379_(DONE, true);
        keep(player, ours);
        SEARCHES.remove(player.m_20148_());
        tell(player);
    }

    static void step(ServerPlayer player, Search search) {
        ServerLevel level = UniverseDoors.levelOf(player.f_8924_, search.world);
        if (level == null) {
            finish(player, kept(player)); // the dimension is gone underneath a live search
            return;
        }

        List<int[]> ring = Rules.ring(search.ring);
        if (search.index < ring.size()) {
            int[] at = ring.get(search.index++);
            scanChunk(level, search, (search.cx >> 4) + at[0], (search.cz >> 4) + at[1]);
            return;
        }

        // The ring is spent with nothing usable standing on it. Widen.
        if (search.best == null && search.ring < Rules.rings(Rules.SEARCH_REACH)) {
            search.ring++;
            search.index = 0;
            return;
        }

        // Nothing standable within reach: lay a platform at the spawn column.
        BlockPos spot = search.best != null
                ? search.best
                : platform(level, search.cx, search.cz, search.world);
        arrive(player, level, spot, search.best == null);
    }

    /** Scans one chunk for the standable spot nearest the spawn. */
    static void scanChunk(ServerLevel level, Search search, int chunkX, int chunkZ) {
        level.m_6325_(chunkX, chunkZ); // loaded, generating it if needed
        int lowest = level.m_141937_() + 1;
        for (int i = 0; i < 16; i++) {
            for (int j = 0; j < 16; j++) {
                int x = (chunkX << 4) + i;
                int z = (chunkZ << 4) + j;
                long dx = x - search.cx;
                long dz = z - search.cz;
                long distance = dx * dx + dz * dz;
                if (!Rules.nearer(distance, search.bestDistance)) continue;

                int top = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                // Read downward; the first standable height wins.
                for (int feet = Rules.scanTop(search.world, top); feet > lowest; feet--) {
                    if (!Rules.inBand(search.world, feet)) {
                        // Below the sky realm's band there is nothing more to find.
                        if (feet < Rules.MYRIAD_LOWEST
                                && "teldavo_realm_expansion:sky_realm".equals(search.world)) {
                            break;
                        }
                        continue;
                    }
                    if (standable(level, x, feet, z)) {
                        search.best = new BlockPos(x, feet, z);
                        search.bestDistance = distance;
                        break;
                    }
                    // Outside the sky realm only the top surface is tried.
                    if (!"teldavo_realm_expansion:sky_realm".equals(search.world)) break;
                }
            }
        }
    }

    /** Whether a player could safely stand with feet at this height over this column. */
    static boolean standable(ServerLevel level, int x, int feet, int z) {
        if (feet + 2 >= level.m_151558_() || feet - 1 <= level.m_141937_()) return false;

        BlockPos ground = new BlockPos(x, feet - 1, z);
        BlockState under = level.m_8055_(ground);
        boolean sturdy = under.m_60783_(level, ground, Direction.UP);
        boolean hurts = hurts(under);
        boolean wet = !under.m_60819_().m_76178_(); // an empty fluid IS the empty state

        boolean headroom = true;
        boolean fallsOrFlows = false;
        // Two blocks of room for the body.
        for (int i = 0; i < 2; i++) {
            BlockPos room = ground.m_6630_(1 + i);
            BlockState state = level.m_8055_(room);
            if (!state.m_60812_(level, room).m_83281_()) headroom = false;
            if (!state.m_60819_().m_76178_() || hurts(state)) fallsOrFlows = true;
        }

        // Nothing harmful right beside the feet or the ground.
        boolean beside = false;
        BlockPos feetPos = ground.m_7494_();
        for (Direction side : Direction.Plane.HORIZONTAL) {
            BlockState atFeet = level.m_8055_(feetPos.m_121945_(side));
            BlockState nextTo = level.m_8055_(ground.m_121945_(side));
            if (hurts(atFeet) || hurts(nextTo)
                    || atFeet.m_60713_(net.minecraft.world.level.block.Blocks.f_49991_)
                    || nextTo.m_60713_(net.minecraft.world.level.block.Blocks.f_49991_)) {
                beside = true;
            }
        }

        return Rules.standable(sturdy, hurts, wet, headroom, fallsOrFlows, beside);
    }

    /** Whether a block hurts a player who stands on or in it. */
    static boolean hurts(BlockState state) {
        return state.m_60713_(net.minecraft.world.level.block.Blocks.f_49991_)
                || state.m_60713_(net.minecraft.world.level.block.Blocks.f_50450_)
                || state.m_204336_(net.minecraft.tags.BlockTags.f_13076_)
                || state.m_204336_(net.minecraft.tags.BlockTags.f_13087_)
                || state.m_60713_(net.minecraft.world.level.block.Blocks.f_50128_)
                || state.m_60713_(net.minecraft.world.level.block.Blocks.f_50685_)
                || state.m_60713_(net.minecraft.world.level.block.Blocks.f_152499_)
                || state.m_60713_(net.minecraft.world.level.block.Blocks.f_50070_)
                || state.m_60713_(net.minecraft.world.level.block.Blocks.f_152588_);
    }

    /**
     * Lays a 5x5 spirit obsidian floor with clear room above it at the given column, and
     * returns where the feet go.
     */
    static BlockPos platform(ServerLevel level, int cx, int cz, String world) {
        int top = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, cx, cz);

        int y;
        if ("teldavo_realm_expansion:sky_realm".equals(world)) {
            // A fixed height inside the sky realm's band.
            y = MYRIAD_PLATFORM_Y;
        } else {
            // Just above the surface, or above sea level if the surface is lower.
            y = Math.max(top, level.m_5736_()) + 1;
        }

        // Keep clear of the world's floor and ceiling.
        y = Math.max(level.m_141937_() + 2, Math.min(y, level.m_151558_() - 4));

        BlockState floor = SpiritObsidian.SPIRIT_OBSIDIAN.get().m_49966_();
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                level.m_7731_(new BlockPos(cx + dx, y - 1, cz + dz), floor, 3);
                // Clear three blocks of room above the floor.
                for (int up = 0; up < 3; up++) {
                    BlockPos air = new BlockPos(cx + dx, y + up, cz + dz);
                    if (!level.m_8055_(air).m_60795_()) {
                        level.m_7731_(air, net.minecraft.world.level.block.Blocks.f_50016_.m_49966_(), 3);
                    }
                }
            }
        }
        return new BlockPos(cx, y, cz);
    }

    static final int PLATFORM_REACH = 2;

    /** The sky realm's fixed platform height; see {@code platform}. */
    static final int MYRIAD_PLATFORM_Y = (Rules.MYRIAD_LOWEST + Rules.MYRIAD_HIGHEST) / 2;

    static void arrive(ServerPlayer player, ServerLevel level, BlockPos spot, boolean made) {
        CompoundTag ours = kept(player);
        String world = ours.m_128461_(CHOICE);
        finish(player, ours); // once, whatever happens below

        // Dismount before the teleport.
        player.m_8127_();

        player.m_8999_(level, spot.m_123341_() + 0.5, spot.m_123342_(), spot.m_123343_() + 0.5,
                player.m_146908_(), player.m_146909_());
        player.f_19789_ = 0; // reset the fall distance

        // The arrival spot becomes their respawn point.
        player.m_9158_(level.m_46472_(), spot, player.m_146908_(), true, false);

        level.m_5594_(null, spot, net.minecraft.sounds.SoundEvents.f_11852_,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 1.0f);

        player.m_213846_(Component.m_237110_(
                KEY + "arrived", Component.m_237115_(nameKey(world))).m_130940_(ChatFormatting.AQUA));

        TeldavoRealmExpansion.LOGGER.info("[{}] {} begins in {} at {} {}",
                "teldavo_realm_expansion", player.m_36316_().getName(), world, spot.m_123344_(),
                made ? "(on a platform laid for them)" : "");
    }

    public static String nameKey(String world) {
        return "screen.teldavo_realm_expansion.start_world.world."
                + HomeWorlds.Rules.pathOf(world);
    }
}
