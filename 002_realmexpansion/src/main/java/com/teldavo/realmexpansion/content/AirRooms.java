package com.teldavo.realmexpansion.content;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;
import com.teldavo.realmexpansion.network.AirRoomPacket;
import com.teldavo.realmexpansion.network.RealmExpansionNetwork;

import it.unimi.dsi.fastutil.longs.LongArrayFIFOQueue;
import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.GrowingPlantBlock;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.RedstoneTorchBlock;
import net.minecraft.world.level.block.TorchBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AirRooms {
    /** A second, by the game's clock. */
    public static final int SECOND = 20;
    /** Most measured rooms kept per dimension; past this no new room is made. */
    public static final int MOST_ROOMS = 512;
    /** Most sweeps for spaces that are not yet rooms, running or queued, at once. */
    static final int MOST_LOOKS = 16;

    /** Ad Astra's oxygen distributor; each lit one adds oxygen to its room. */
    public static final String DISTRIBUTOR = "ad_astra:oxygen_distributor";

    private AirRooms() {}

    // ---- how a sealed space is found, ruled in numbers ------------------------------------------------------------

    /**
     * Everything about measuring an enclosed space that is pure arithmetic: how blocks stand with the
     * air, how a sweep through them runs, and what the oxygen and carbon dioxide figures come to. No
     * level, entity or NBT appears here.
     */
    public static final class Rules {
        private Rules() {}

        // ---- how a block's faces stand with a room ----------------------------------------------------------------
        /** Face numbers: bit {@code i} of a cell is set when the face in that direction stops air. */
        public static final int DOWN = 0, UP = 1, NORTH = 2, SOUTH = 3, WEST = 4, EAST = 5;

        /** The step out of a cell through each face, in the order the faces above number them. */
        static final int[] DX = {0, 0, 0, 0, -1, 1}, DY = {-1, 1, 0, 0, 0, 0}, DZ = {0, 0, -1, 1, 0, 0};

        /** The face across from {@code side}: down and up, north and south, west and east. */
        public static int opposite(int side) { return side ^ 1; }

        /** A cell packed into one long: 26 bits of x, 26 bits of z and 12 bits of y. */
        public static long pack(int x, int y, int z) {
            return ((x & 0x3FFFFFFL) << 38) | ((z & 0x3FFFFFFL) << 12) | (y & 0xFFFL);
        }

        public static int x(long packed) { return (int) (packed >> 38); }

        public static int y(long packed) { return (int) (packed << 52 >> 52); }

        public static int z(long packed) { return (int) (packed << 26 >> 38); }

        /** No air into the block at all, through any face. */
        public static final int SOLID = -1;
        /** It is open sky, which is never anyone's room. */
        public static final int OUTSIDE = -2;
        /** The chunk is not loaded, so nothing can be said about the cell yet. */
        public static final int UNKNOWN = -3;

        /** Where a flood reads cells from, and what it reports back while it walks. */
        public interface Grid {
            /** Shut-face flags {@code 0..62}, or {@link #SOLID}, {@link #OUTSIDE} or {@link #UNKNOWN}. */
            int cell(int x, int y, int z);

            /** Called for each cell the flood enters. */
            default void inside(int x, int y, int z, int cell) {}

            /** A neighbouring cell that stops air; {@code side} is the direction from the room to it. */
            default void wall(int x, int y, int z, int side) {}
        }

        /** The flags for the given shut faces. */
        public static int shutSides(int... sides) {
            int shut = 0;
            for (int side : sides) shut |= 1 << side;
            return shut;
        }

        /** Whether no air passes through this face of the cell. */
        public static boolean shut(int cell, int side) {
            return cell < 0 || (cell & (1 << side)) != 0;
        }

        /** How one sweep ended. */
        public enum Seal {
            /** It ran out of cells to walk: an enclosed space. */
            SEALED,
            /** It reached the sky. */
            OPEN,
            /** It grew past {@link UniverseNumbers#airRoomCap} without closing. */
            TOO_BIG,
            /** It reached a chunk that is not loaded. */
            UNKNOWN,
            /** Its seed was not open air. */
            NONE
        }

        /**
         * A breadth-first flood fill through open cells, spent a budget of cells at a time. It ends
         * {@link Seal#SEALED} when nothing is left to walk, or as soon as it reaches the sky, an unloaded
         * chunk or the cap.
         */
        public static final class Flood {
            private final LongOpenHashSet cells = new LongOpenHashSet();
            private final LongArrayFIFOQueue queue = new LongArrayFIFOQueue();

            private final int cap;
            private final long seed;

            private Seal result;
            private long hole;
            private int holeSide = -1;
            private int minX, minY, minZ, maxX, maxY, maxZ;

            public Flood(int x, int y, int z, int seedCell, int cap) {
                this.cap = Math.max(1, cap);
                this.seed = pack(x, y, z);
                this.hole = seed;
                this.maxX = this.minX = x; this.maxY = this.minY = y; this.maxZ = this.minZ = z;

                // A seed that is not open air settles the result at once.
                if (seedCell == SOLID) result = Seal.NONE;
                else if (seedCell == OUTSIDE) result = Seal.OPEN;
                else if (seedCell == UNKNOWN) result = Seal.UNKNOWN;
                else { cells.add(seed); queue.enqueue(seed); }
            }

            /**
             * Spend at most {@code budget} cells and return what is left of the budget. Stops as soon as a
             * result is reached.
             */
            public int step(Grid grid, int budget) {
                while (result == null && budget > 0) {
                    if (queue.isEmpty()) { result = Seal.SEALED; break; }
                    budget--;
                    long at = queue.dequeueLong();
                    int x = x(at), y = y(at), z = z(at);
                    int here = grid.cell(x, y, z);
                    // The cell has filled in since it was queued: drop it.
                    if (here == SOLID) { cells.remove(at); continue; }
                    if (here == OUTSIDE || here == UNKNOWN) {
                        result = here == OUTSIDE ? Seal.OPEN : Seal.UNKNOWN; hole = at; holeSide = UP; break;
                    }
                    grid.inside(x, y, z, here);

                    for (int side = 0; side < 6 && result == null; side++) {
                        if (shut(here, side)) continue;
                        int nx = x + DX[side], ny = y + DY[side], nz = z + DZ[side];
                        long next = pack(nx, ny, nz);
                        if (cells.contains(next)) continue;

                        int there = grid.cell(nx, ny, nz);
                        if (there == SOLID) { grid.wall(nx, ny, nz, side); continue; }
                        if (there == OUTSIDE || there == UNKNOWN) {
                            // The sky, or a chunk that is not loaded: either way the walk is over.
                            result = there == OUTSIDE ? Seal.OPEN : Seal.UNKNOWN;
                            hole = at; holeSide = side;
                            break;
                        }
                        // The neighbour's facing side is shut: it is a wall.
                        if (shut(there, opposite(side))) { grid.wall(nx, ny, nz, side); continue; }

                        if (cells.size() >= cap) {
                            result = Seal.TOO_BIG; hole = at; holeSide = side; break;
                        }
                        cells.add(next); queue.enqueue(next);
                        minX = Math.min(minX, nx); minY = Math.min(minY, ny); minZ = Math.min(minZ, nz);
                        maxX = Math.max(maxX, nx); maxY = Math.max(maxY, ny); maxZ = Math.max(maxZ, nz);
                    }
                }
                return budget;
            }

            /** Run the fill to its end in one go. */
            public Seal run(Grid grid) {
                while (!done()) step(grid, Integer.MAX_VALUE);
                return result;
            }

            public boolean done() { return result != null; }

            public Seal result() { return result; }

            public LongOpenHashSet cells() { return cells; }

            public int volume() { return cells.size(); }

            public long seed() { return seed; }

            /** The cell the fill was standing in when it stopped short of sealing. */
            public long hole() { return hole; }

            public int holeSide() { return holeSide; }

            /** {@code minX, minY, minZ, maxX, maxY, maxZ} over whatever it has walked. */
            public int[] box() { return new int[]{minX, minY, minZ, maxX, maxY, maxZ}; }
        }

        // ---- the spaces already measured ------------------------------------------------------------------------

        /** A room's oxygen and carbon dioxide, in blocks' worth. */
        public record Air(double oxygen, double co2) {
            public static final Air NONE = new Air(0, 0);

            public double oxygenShare(int volume) { return share(oxygen, volume); }

            public double co2Share(int volume) { return share(co2, volume); }
        }

        static double clamp(double value, double low, double high) {
            if (Double.isNaN(value)) return low;
            return Math.max(low, Math.min(high, value));
        }

        /** What part of the volume {@code units} fill, from 0 to 1. */
        public static double share(double units, int volume) {
            return volume <= 0 ? 0 : clamp(units / volume, 0, 1);
        }

        /** Oxygen a space holds when it is at {@code fullPercent}. */
        public static double full(int volume, double fullPercent) {
            return Math.max(0, volume) * clamp(fullPercent, 0, 100) / 100;
        }

        /**
         * One second of a room's air: {@code spend} oxygen turns into carbon dioxide, plants take up
         * carbon dioxide and give oxygen, machines add oxygen up to the full mark and scrub carbon dioxide.
         */
        public static Air second(int volume, Air air, double spend, double make, double plants, double scrub,
                double fullPercent) {
            if (volume <= 0 || air == null) return Air.NONE;
            double top = full(volume, fullPercent);
            double oxygen = clamp(air.oxygen(), 0, volume);
            double co2 = clamp(air.co2(), 0, volume);
            double used = Math.min(Math.max(0, spend), oxygen);
            oxygen -= used;
            co2 += used;
            double greens = Math.max(0, plants);
            co2 -= Math.min(greens, co2);
            double added = Math.max(0, make) + greens;
            if (oxygen < top) oxygen = Math.min(top, oxygen + added);
            co2 -= Math.min(Math.max(0, scrub), co2);
            oxygen = clamp(oxygen, 0, volume);
            co2 = clamp(co2, 0, volume - oxygen);
            return new Air(oxygen, co2);
        }

        /** What a machine does for a room in a second: oxygen made and carbon dioxide scrubbed. */
        public record Work(double made, double scrubbed) {
            public static final Work IDLE = new Work(0, 0);

            public double cost() { return made + scrubbed; }
        }

        /** Whether the room is short of full oxygen or holds any carbon dioxide. */
        public static boolean needsWork(int volume, Air air, double fullPercent) {
            if (volume <= 0 || air == null) return false;
            return air.oxygen() < full(volume, fullPercent) - 1e-6 || air.co2() > 1e-6;
        }

        /**
         * What a machine with {@code output} oxygen and {@code scrub} scrubbing a second can do for a room,
         * paid out of {@code store}, oxygen first.
         */
        public static Work arrayWork(int volume, Air air, double fullPercent, double output, double scrub,
                double store) {
            if (volume <= 0 || air == null || !(store > 0)) return Work.IDLE;
            double want = Math.max(0, full(volume, fullPercent) - air.oxygen());
            double made = Math.min(Math.max(0, output), Math.min(want, store));
            double scrubbed = Math.min(Math.max(0, scrub), Math.min(Math.max(0, air.co2()), store - made));
            return new Work(made, Math.max(0, scrubbed));
        }

        // ---- how much each breath and each flame is worth --------------------------------

        /** Oxygen a breather uses in a second: players by how they move, everything else at one rate. */
        public static double breath(boolean breathes, boolean player, boolean sprinting, boolean moving,
                double rest, double walking, double sprint, double creature) {
            if (!breathes) return 0;
            if (!player) return Math.max(0, creature);
            return Math.max(0, sprinting ? sprint : moving ? walking : rest);
        }

        /** Oxygen a room's flames use in a second. */
        public static double burn(int torches, int furnaces, int campfires, int fires, int lava,
                double torch, double furnace, double campfire, double fire, double lavaRate) {
            return Math.max(0, torches) * Math.max(0, torch)
                    + Math.max(0, furnaces) * Math.max(0, furnace)
                    + Math.max(0, campfires) * Math.max(0, campfire)
                    + Math.max(0, fires) * Math.max(0, fire)
                    + Math.max(0, lava) * Math.max(0, lavaRate);
        }

        /**
         * Whether a room's flames go out: only once the room has been breathable, and then whenever its
         * oxygen is below the low mark.
         */
        public static boolean snuffed(boolean aired, double oxygenShare, double lowPercent) {
            return aired && oxygenShare * 100 < lowPercent;
        }

        // ---- how the air feels to a breather ----------------------------------------------------------

        /** Whether a player went at least a block since last looked at. */
        public static boolean moving(double distance) {
            return distance >= 1;
        }

        /** Enough oxygen and not too much carbon dioxide. */
        public static boolean breathable(double oxygenShare, double co2Share, double lowPercent,
                double highCo2Percent) {
            return oxygenShare * 100 >= lowPercent && co2Share * 100 <= highCo2Percent;
        }

        /** Breathable, but below the thin mark. */
        public static boolean thin(double oxygenShare, double co2Share, double thinPercent, double lowPercent,
                double highCo2Percent) {
            return breathable(oxygenShare, co2Share, lowPercent, highCo2Percent) && oxygenShare * 100 < thinPercent;
        }

        /** What a spirit stone of the given item path is worth, by tier; nothing for any other path. */
        public static long stoneWorth(String path, long low, long mid, long high, long supreme) {
            if (path == null) return 0;
            return switch (path) {
                case "low_spirit_stone" -> Math.max(0, low);
                case "mid_spirit_stone" -> Math.max(0, mid);
                case "high_spirit_stone" -> Math.max(0, high);
                case "supreme_spirit_stone" -> Math.max(0, supreme);
                default -> 0;
            };
        }

        // ---- where rooms are measured -------------------------------------------------------------------------------

        /**
         * Whether a dimension measures enclosed spaces: only when the feature is on, the dimension is named,
         * has no air of its own and is not an Ad Astra world, and it is neither the overworld nor the sky
         * realm.
         */
        public static boolean inScope(boolean enabled, String dimension, boolean worldHasAir, boolean adAstraWorld) {
            if (!enabled || dimension == null || dimension.isEmpty() || worldHasAir || adAstraWorld) return false;
            return !"minecraft:overworld".equals(dimension)
                    && !"teldavo_realm_expansion:sky_realm".equals(dimension);
        }

        /** Whether {@code dimension} is Ad Astra's, by namespace or by being one of {@code planets}. */
        public static boolean adAstraWorld(String dimension, Collection<String> planets) {
            if (dimension == null) return false;
            return dimension.startsWith("ad_astra:") || (planets != null && planets.contains(dimension));
        }

        /** A share as tenths of a percent, {@code 0..1000}. */
        public static int tenths(double share) {
            return (int) Math.round(clamp(share, 0, 1) * 1000);
        }
    }

    /** One enclosed space the server knows of. */
    static final class Room {
        final int id;
        /** Any cell of it: where measuring starts again from. */
        long seed;
        int volume, minX, minY, minZ, maxX, maxY, maxZ;
        /** Every cell it covers; {@code null} after a restart until it is measured again. */
        LongOpenHashSet cells;
        Found found = Found.NONE;
        /** The oxygen and carbon dioxide it holds, in blocks' worth. */
        double oxygen, co2;
        /** A measurement of it is queued but not yet finished. */
        boolean queued;
        /** Whether its air has ever been breathable; its flames are only snuffed once it has. */
        boolean aired;
        /** The game time at which it is next measured again. */
        long nextCheck;

        Room(int id) { this.id = id; }

        Rules.Air air() { return new Rules.Air(oxygen, co2); }

        void set(Rules.Air air) { oxygen = air.oxygen(); co2 = air.co2(); }

        boolean inBox(int x, int y, int z) {
            return x >= minX && x <= maxX && y >= minY && y <= maxY && z >= minZ && z <= maxZ;
        }

        /** Whether it covers this cell; with no cells known it claims its whole box. */
        boolean holds(int x, int y, int z) {
            if (!inBox(x, y, z)) return false;
            return cells == null || cells.contains(Rules.pack(x, y, z));
        }

        void box(int[] box) {
            minX = box[0]; minY = box[1]; minZ = box[2];
            maxX = box[3]; maxY = box[4]; maxZ = box[5];
        }

        AABB aabb() { return new AABB(minX, minY, minZ, maxX + 1, maxY + 1, maxZ + 1); }
    }

    /** What a sweep found, gathered while it walked and kept with the room when it sealed. */
    record Found(int grass, int plants, int ponds, long[] distributors, long[] doors, boolean[] doorsOpen,
                 long[] flames) {
        static final Found NONE = new Found(0, 0, 0, new long[0], new long[0], new boolean[0], new long[0]);
    }

    // ---- what survives a restart -----------------------------------------------------------------------------------------

    /** One dimension's rooms, with the number the next one will take. */
    public static final class Saved extends SavedData {
        static final String NAME = "teldavo_realm_expansion_air_rooms";
        static final int VERSION = 1;

        final LinkedHashMap<Integer, Room> rooms = new LinkedHashMap<>();
        int nextId = 1;

        static Saved load(CompoundTag tag) {
            Saved saved = new Saved();
            saved.nextId = Math.max(1, tag.m_128451_("next"));
            ListTag list = tag.m_128437_("rooms", 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag one = list.m_128728_(i);
                Room room = new Room(one.m_128451_("id"));
                room.seed = one.m_128454_("seed");
                room.volume = one.m_128451_("volume");
                room.oxygen = one.m_128459_("oxygen");
                room.co2 = one.m_128459_("co2");
                room.aired = one.m_128471_("aired");
                int[] box = one.m_128465_("box");
                if (room.id <= 0 || room.volume <= 0 || box.length != 6) continue; // not a room
                room.box(box);
                saved.rooms.put(room.id, room);
                saved.nextId = Math.max(saved.nextId, room.id + 1);
            }
            return saved;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            tag.m_128405_("version", VERSION);
            tag.m_128405_("next", nextId);
            ListTag list = new ListTag();
            for (Room room : rooms.values()) {
                CompoundTag one = new CompoundTag();
                one.m_128405_("id", room.id);
                one.m_128356_("seed", room.seed);
                one.m_128405_("volume", room.volume);
                one.m_128347_("oxygen", room.oxygen);
                one.m_128347_("co2", room.co2);
                one.m_128379_("aired", room.aired);
                one.m_128385_("box", new int[]{room.minX, room.minY, room.minZ, room.maxX, room.maxY, room.maxZ});
                list.add(one);
            }
            tag.m_128365_("rooms", list);
            return tag;
        }
    }

    // ---- one sweep, as moving parts --------------------------------------------------------------------------------------

    /** One sweep in flight, with the grid it reads the world through. */
    static final class Job {
        final Rules.Flood flood;
        final LevelGrid grid;
        /** The room being measured again, or 0 for a space that is not yet a room. */
        final int roomId;
        /** Air cut off from a room that shrank, given to the new room this sweep makes; otherwise null. */
        final Rules.Air carried;

        Job(Rules.Flood flood, LevelGrid grid, int roomId, Rules.Air carried) {
            this.flood = flood;
            this.grid = grid;
            this.roomId = roomId;
            this.carried = carried;
        }
    }

    /** One dimension's rooms, and the sweeps working through them. */
    static final class World {
        final ServerLevel level;
        final Saved saved;
        final ArrayDeque<Job> jobs = new ArrayDeque<>();
        Job running;
        final Map<UUID, Long> nextLook = new HashMap<>();
        /** Where each player stood when last looked at, as x and z. */
        final Map<UUID, double[]> lastSeen = new HashMap<>();

        World(ServerLevel level, Saved saved) {
            this.level = level;
            this.saved = saved;
        }

        Collection<Room> rooms() { return saved.rooms.values(); }

        /** The room that holds this cell, if any. */
        Room at(int x, int y, int z) {
            for (Room room : saved.rooms.values()) if (room.holds(x, y, z)) return room;
            return null;
        }

        /** Sweeps for spaces that are not yet rooms, running or waiting. */
        int looks() {
            int n = running != null && running.roomId == 0 ? 1 : 0;
            for (Job job : jobs) if (job.roomId == 0) n++;
            return n;
        }
    }

    private static final Map<ResourceKey<Level>, World> WORLDS = new HashMap<>();
    private static final Set<UUID> SHOWN = new HashSet<>();

    /** This level's rooms, loaded on first use; null where air rooms do not apply. */
    static World world(ServerLevel level) {
        if (!inScope(level)) return null;
        World world = WORLDS.get(level.m_46472_());
        if (world == null || world.level != level) {
            Saved saved = level.m_8895_().m_164861_(Saved::load, Saved::new, Saved.NAME);
            world = new World(level, saved);
            WORLDS.put(level.m_46472_(), world);
        }
        return world;
    }

    static World existing(Level level) {
        World world = WORLDS.get(level.m_46472_());
        return world != null && world.level == level ? world : null;
    }

    /** The dimensions named in Ad Astra's planet files, as read by {@link PlanetFiles}. Empty until it has run. */
    private static volatile Set<String> AD_ASTRA_WORLDS = Set.of();

    /** Whether this level measures enclosed spaces at all. */
    public static boolean inScope(Level level) {
        if (level == null) return false;
        String id = Universe.idOf(level.m_46472_());
        return Rules.inScope(
                UniverseNumbers.airRooms, id, Universe.hasAir(id), Rules.adAstraWorld(id, AD_ASTRA_WORLDS));
    }

    // ---- what a breather is drawing from its room ---------------------------------------------------------------------------

    /** Whether {@code who}'s head is inside a measured room whose air is breathable. */
    public static boolean breathes(LivingEntity who, ServerLevel level) {
        if (!UniverseNumbers.airRooms || who == null) return false;
        World world = existing(level);
        if (world == null || !inScope(level)) return false;
        Room room = roomOfHead(world, who);
        return room != null && Rules.breathable(Rules.share(room.oxygen, room.volume),
                Rules.share(room.co2, room.volume), UniverseNumbers.airLowOxygen, UniverseNumbers.airHighCo2);
    }

    /** The room holding the block at this entity's eyes. */
    static Room roomOfHead(World world, LivingEntity who) {
        BlockPos head = BlockPos.m_274561_(who.m_20185_(), who.m_20188_(), who.m_20189_());
        return world.at(head.m_123341_(), head.m_123342_(), head.m_123343_());
    }

    /** A measured room on any side of {@code pos}, if one is there. */
    static Room roomBeside(ServerLevel level, BlockPos pos) {
        World world = existing(level);
        if (world == null) return null;
        for (Direction side : Direction.values()) {
            BlockPos next = pos.m_121945_(side);
            Room room = world.at(next.m_123341_(), next.m_123342_(), next.m_123343_());
            if (room != null) return room;
        }
        return null;
    }

    /**
     * Look for a room on each side of {@code pos}, stopping at the first side a known room already
     * covers.
     */
    static void lookBeside(ServerLevel level, BlockPos pos) {
        World world = world(level);
        if (world == null) return;
        for (Direction side : Direction.values()) {
            BlockPos next = pos.m_121945_(side);
            if (world.at(next.m_123341_(), next.m_123342_(), next.m_123343_()) != null) return;
            look(world, next, null);
        }
    }

    /** Add oxygen made and carbon dioxide scrubbed by a machine to a room, up to its whole volume. */
    static void supply(ServerLevel level, Room room, double made, double scrubbed) {
        World world = existing(level);
        if (world == null || room == null) return;
        Rules.Air after = Rules.second(room.volume, room.air(), 0, made, 0, scrubbed, Double.MAX_VALUE);
        room.set(after);
        world.saved.m_77762_();
    }

    // ---- walking a space, by budget ------------------------------------------------------------------------------------------------

    /**
     * Queue a sweep from {@code from} to find out whether it lies in an enclosed space. Skipped when the
     * room limit is reached, or, for a plain look with no carried air, when enough looks are queued.
     */
    static void look(World world, BlockPos from, Rules.Air carried) {
        if (world.saved.rooms.size() >= MOST_ROOMS || (carried == null && world.looks() >= MOST_LOOKS)) return;
        if (world.at(from.m_123341_(), from.m_123342_(), from.m_123343_()) != null) return; // known already
        long seed = Rules.pack(from.m_123341_(), from.m_123342_(), from.m_123343_());
        // A cell another look has already walked into is not looked at twice.
        Job running = world.running;
        if (running != null && running.roomId == 0 && running.flood.cells().contains(seed)) return;
        for (Job job : world.jobs) if (job.roomId == 0 && job.flood.cells().contains(seed)) return;

        LevelGrid grid = new LevelGrid(world, 0);
        int cell = grid.cell(from.m_123341_(), from.m_123342_(), from.m_123343_());
        if (cell == Rules.SOLID || cell == Rules.OUTSIDE || cell == Rules.UNKNOWN) return;
        world.jobs.add(new Job(new Rules.Flood(from.m_123341_(), from.m_123342_(), from.m_123343_(), cell,
                UniverseNumbers.airRoomCap), grid, 0, carried));
    }

    /** Queue a fresh measurement of a room, from its seed or, if that is blocked, another of its cells. */
    static void remeasure(World world, Room room) {
        if (room.queued) return;
        LevelGrid grid = new LevelGrid(world, room.id);
        int x = Rules.x(room.seed), y = Rules.y(room.seed), z = Rules.z(room.seed);
        int cell = grid.cell(x, y, z);
        // The seed cell may have been built over; try up to 64 of the room's other cells for open air.
        if (cell < 0 && cell != Rules.UNKNOWN) {
            int tries = 0;
            for (long other : room.cells != null ? room.cells.toLongArray() : besideSeed(room)) {
                if (++tries > 64) break;
                int c = grid.cell(Rules.x(other), Rules.y(other), Rules.z(other));
                if (c >= 0) {
                    x = Rules.x(other); y = Rules.y(other); z = Rules.z(other); cell = c; room.seed = other; break;
                }
            }
        }
        if (cell == Rules.UNKNOWN) {
            // Not loaded: try again in ten seconds.
            room.nextCheck = world.level.m_46467_() + 200;
            return;
        }

        room.queued = true;
        world.jobs.add(new Job(new Rules.Flood(x, y, z, cell, UniverseNumbers.airRoomCap), grid, room.id, null));
    }

    /** The seed's neighbours that lie inside the room's box, for a room whose cells are not known. */
    static long[] besideSeed(Room room) {
        LongArrayList out = new LongArrayList(6);
        int x = Rules.x(room.seed), y = Rules.y(room.seed), z = Rules.z(room.seed);
        for (int side = 0; side < 6; side++) {
            int nx = x + Rules.DX[side], ny = y + Rules.DY[side], nz = z + Rules.DZ[side];
            if (room.inBox(nx, ny, nz)) out.add(Rules.pack(nx, ny, nz));
        }
        return out.toLongArray();
    }

    /** Spend a tick's budget of cells on the running sweep and then on those queued after it. */
    static void measure(World world) {
        int budget = Math.max(64, UniverseNumbers.airCellsPerTick);
        while (budget > 0) {
            Job job = world.running;
            if (job == null) {
                job = world.jobs.poll();
                if (job == null) return;
                world.running = job;
            }
            job.grid.fresh();
            budget = job.flood.step(job.grid, budget);
            if (job.flood.done()) {
                world.running = null;
                finish(world, job);
            }
        }
    }

    static void finish(World world, Job job) {
        Room room = job.roomId == 0 ? null : world.saved.rooms.get(job.roomId);
        if (room != null) {
            room.queued = false;
            room.nextCheck = world.level.m_46467_()
                    + Math.max(5, UniverseNumbers.airRecheckSeconds) * (long) SECOND;
        }
        Rules.Flood flood = job.flood;
        switch (flood.result()) {
            case SEALED -> sealed(world, job, room);
            case UNKNOWN -> {
                // An unloaded chunk says nothing about the room: keep it and ask again in ten seconds.
                if (room != null) room.nextCheck = world.level.m_46467_() + 200;
            }
            default -> {
                if (room != null) forget(world, room);
            }
        }
    }

    /**
     * Turn a sealed sweep into a room: a new one, or the room it re-measured. Rooms it ran into are
     * merged into it, and if a re-measured room shrank, the air of the part cut off goes with a look
     * from a cell of that part.
     */
    static void sealed(World world, Job job, Room room) {
        Rules.Flood flood = job.flood;
        LongOpenHashSet cells = flood.cells();
        int volume = cells.size();
        if (volume <= 0) {
            if (room != null) forget(world, room);
            return;
        }

        double oxygen = 0;
        double co2 = 0;
        Rules.Air cutOff = null;
        long cutAt = 0L;
        if (room != null) {
            oxygen = room.oxygen;
            co2 = room.co2;
            if (room.cells != null && volume < room.volume) {
                // The room keeps its share of the air by volume; the rest goes with the part cut off.
                double keep = (double) volume / Math.max(1, room.volume);
                LongIterator iterator = room.cells.iterator();
                while (iterator.hasNext()) {
                    long old = iterator.nextLong();
                    if (!cells.contains(old) && job.grid.cell(Rules.x(old), Rules.y(old), Rules.z(old)) >= 0) {
                        cutOff = new Rules.Air(oxygen * (1 - keep), co2 * (1 - keep));
                        cutAt = old;
                        break;
                    }
                }
                oxygen *= keep;
                co2 *= keep;
            }
        } else if (job.carried != null) {
            oxygen = job.carried.oxygen();
            co2 = job.carried.co2();
        }

        // Rooms the sweep ran into are one space with it now: their air is added and they are dropped.
        for (int other : job.grid.overlapped) {
            Room joined = world.saved.rooms.get(other);
            if (joined == null || joined == room) continue;
            oxygen += joined.oxygen;
            co2 += joined.co2;
            world.saved.rooms.remove(other);
        }

        if (room == null) {
            if (world.saved.rooms.size() >= MOST_ROOMS) return;
            room = new Room(world.saved.nextId++);
            world.saved.rooms.put(room.id, room);
            room.nextCheck = world.level.m_46467_()
                    + Math.max(5, UniverseNumbers.airRecheckSeconds) * (long) SECOND;
        }
        room.cells = cells;
        room.volume = volume;
        room.seed = flood.seed();
        room.box(flood.box());
        room.found = job.grid.found();
        // Only clamps the air to the new volume.
        room.set(Rules.second(volume, new Rules.Air(oxygen, co2), 0, 0, 0, 0, 100));
        world.saved.m_77762_();

        if (cutOff != null) {
            look(world, new BlockPos(Rules.x(cutAt), Rules.y(cutAt), Rules.z(cutAt)), cutOff);
        }
    }

    static void forget(World world, Room room) {
        world.saved.rooms.remove(room.id);
        world.saved.m_77762_();
    }

    // ---- the world changing under them ----------------------------------------------------------------------------------------------------

    /**
     * A block changed: rooms holding it or touching it are due a recheck, and players within 32 blocks
     * may be looked at again straight away.
     */
    static void touched(Level level, BlockPos pos) {
        if (!(level instanceof ServerLevel server)) return;
        World world = existing(server);
        if (world == null) return;
        int x = pos.m_123341_(), y = pos.m_123342_(), z = pos.m_123343_();
        for (Room room : world.rooms()) {
            if (x < room.minX - 1 || x > room.maxX + 1 || y < room.minY - 1 || y > room.maxY + 1
                    || z < room.minZ - 1 || z > room.maxZ + 1) continue;
            // Within the box is not enough: the block must be one of its cells or beside one.
            boolean near = room.cells == null || room.cells.contains(Rules.pack(x, y, z));
            for (int side = 0; side < 6 && !near; side++) {
                near |= room.cells.contains(Rules.pack(x + Rules.DX[side], y + Rules.DY[side], z + Rules.DZ[side]));
            }
            if (near) room.nextCheck = 0;
        }
        for (ServerPlayer player : server.m_6907_()) {
            if (player.m_20275_(x + 0.5, y + 0.5, z + 0.5) <= 32 * 32) world.nextLook.remove(player.m_20148_());
        }
    }

    // ---- what a block is, reduced to a number -----------------------------------------------------------------------------

    /** Each block's kind, worked out once. */
    private static final Map<Block, Integer> KINDS = new IdentityHashMap<>();

    static final int PLAIN = 0, PANE = 1, PLANT = 2, GRASS = 3, DISTRIBUTOR_KIND = 4, DOOR = 5,
            TORCH = 6, FURNACE = 7, CAMPFIRE = 8, FIRE = 9, LAVA = 10;

    /** How many burning blocks a room keeps track of. */
    static final int MOST_FLAMES = 256;

    static int kindOf(BlockState state) {
        Block block = state.m_60734_();
        Integer known = KINDS.get(block);
        if (known != null) return known;

        int kind = PLAIN;
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(block);
        String ns = id == null ? "" : id.m_135827_();
        String path = id == null ? "" : id.m_135815_();
        if (block instanceof IronBarsBlock && path.contains("pane")) kind = PANE;
        else if (block instanceof DoorBlock || block instanceof TrapDoorBlock
                || block instanceof FenceGateBlock) kind = DOOR;
        else if (id != null && DISTRIBUTOR.equals(id.toString())) kind = DISTRIBUTOR_KIND;
        // Any torch but a redstone one.
        else if (block instanceof TorchBlock && !(block instanceof RedstoneTorchBlock)) kind = TORCH;
        else if (block instanceof AbstractFurnaceBlock) kind = FURNACE;
        else if (block instanceof CampfireBlock) kind = CAMPFIRE;
        else if (block instanceof BaseFireBlock) kind = FIRE;
        else if (block instanceof LiquidBlock && state.m_60819_().m_205070_(FluidTags.f_13132_)) kind = LAVA;
        // Demonic spiritual grass gives no oxygen.
        else if (block instanceof SpiritualLand.LandGrass grass) kind = grass.demonic() ? PLAIN : GRASS;
        else if (block instanceof LevitatingGrass.GrassBlock) kind = GRASS;
        // Only this mod's own bushes, leaves and growing plants count as plants.
        else if ("teldavo_realm_expansion".equals(ns) && (block instanceof BushBlock || block instanceof LeavesBlock
                || block instanceof GrowingPlantBlock)) kind = PLANT;

        KINDS.put(block, kind);
        return kind;
    }

    /**
     * The cell code for a block: 0 for open air, {@link Rules#SOLID} for a block air cannot enter,
     * otherwise the flags of its full faces.
     */
    static int code(BlockState state, BlockGetter level, BlockPos pos) {
        if (state.m_60795_()) return 0;
        FluidState fluid = state.m_60819_();
        if (!fluid.m_76178_() && fluid.m_76170_()) return Rules.SOLID; // a fluid source fills the cell
        // Glass panes seal like full blocks.
        if (kindOf(state) == PANE) return Rules.SOLID;
        if (state.m_60838_(level, pos)) return Rules.SOLID;
        VoxelShape shape = state.m_60812_(level, pos);
        if (shape.m_83281_()) return 0;
        int shut = 0;
        for (Direction side : Direction.values()) {
            if (Block.m_49918_(shape, side)) shut |= 1 << side.m_122411_();
        }
        return shut == (1 << 6) - 1 ? Rules.SOLID : shut;
    }

    /** The world as a sweep reads it, noting what it finds on the way. */
    static final class LevelGrid implements Rules.Grid {
        final World world;
        final ServerLevel level;
        /** The room being measured again, or 0; it is never counted as overlapped. */
        final int self;
        final int minY, maxY;
        final BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();

        LevelChunk chunk;
        int chunkX = Integer.MIN_VALUE, chunkZ = Integer.MIN_VALUE;
        long lastCell = Long.MIN_VALUE;
        BlockState lastState;

        /** Rooms this sweep walked into, to be merged if it seals. */
        final Set<Integer> overlapped = new HashSet<>();
        final LongOpenHashSet seen = new LongOpenHashSet();
        final LongArrayList distributors = new LongArrayList();
        final LongArrayList doors = new LongArrayList();
        final List<Boolean> doorsOpen = new ArrayList<>();
        final LongArrayList ponds = new LongArrayList();
        final LongArrayList flames = new LongArrayList();
        int grass, plants;

        LevelGrid(World world, int self) {
            this.world = world;
            this.level = world.level;
            this.self = self;
            this.minY = level.m_141937_();
            this.maxY = level.m_151558_();
        }

        /** Drop the cached chunk and cell; the world may have changed since the last tick. */
        void fresh() {
            chunkX = Integer.MIN_VALUE;
            chunkZ = Integer.MIN_VALUE;
            chunk = null;
            lastCell = Long.MIN_VALUE;
            lastState = null;
        }

        LevelChunk chunk(int cx, int cz) {
            // getChunkNow never loads or generates a chunk; null when it is not loaded.
            if (cx != chunkX || cz != chunkZ) {
                chunkX = cx; chunkZ = cz;
                chunk = level.m_7726_().m_7131_(cx, cz);
            }
            return chunk;
        }

        BlockState state(int x, int y, int z) {
            long p = Rules.pack(x, y, z);
            if (p == lastCell) return lastState;
            LevelChunk c = chunk(x >> 4, z >> 4);
            return c == null ? null : c.m_8055_(at.m_122178_(x, y, z));
        }

        @Override
        public int cell(int x, int y, int z) {
            // Outside the build height counts as open sky.
            if (y < minY || y >= maxY) return Rules.OUTSIDE;
            LevelChunk c = chunk(x >> 4, z >> 4);
            if (c == null) return Rules.UNKNOWN;
            // Above the highest block is open sky.
            if (y > c.m_5885_(Heightmap.Types.WORLD_SURFACE, x & 15, z & 15)) return Rules.OUTSIDE;
            at.m_122178_(x, y, z);
            BlockState state = c.m_8055_(at);
            lastCell = Rules.pack(x, y, z);
            lastState = state;
            return AirRooms.code(state, level, at);
        }

        @Override
        public void inside(int x, int y, int z, int cell) {
            long p = Rules.pack(x, y, z);
            for (Room room : world.rooms()) {
                if (room.id != self && room.inBox(x, y, z)
                        && (room.cells != null ? room.cells.contains(p) : room.seed == p)) overlapped.add(room.id);
            }

            BlockState state = state(x, y, z);
            if (state != null && !state.m_60795_()) note(state, x, y, z);
        }

        @Override
        public void wall(int x, int y, int z, int side) {
            BlockState state = state(x, y, z);
            if (state == null) return;
            // Spiritual water in the walls may belong to a pond that adds oxygen.
            FluidState fluid = state.m_60819_();
            if (!fluid.m_76178_() && ponds.size() < 16 && !fluid.m_205070_(FluidTags.f_13132_)
                    && SpiritualWater.tierOf(fluid.m_76152_()) != null) {
                long p = Rules.pack(x, y, z);
                if (!ponds.contains(p)) ponds.add(p);
            }
            note(state, x, y, z);
        }

        /** Record a block of interest, each position once. */
        void note(BlockState state, int x, int y, int z) {
            int kind = kindOf(state);
            if (kind == PLAIN || kind == PANE) return;
            long p = Rules.pack(x, y, z);
            if (!seen.add(p)) return;
            switch (kind) {
                case GRASS -> grass++;
                case PLANT -> plants++;
                case DISTRIBUTOR_KIND -> distributors.add(p);
                case DOOR -> {
                    doors.add(p);
                    boolean open = state.m_61138_(BlockStateProperties.f_61446_)
                            && state.m_61143_(BlockStateProperties.f_61446_);
                    doorsOpen.add(open);
                }
                case TORCH, FURNACE, CAMPFIRE, FIRE, LAVA -> {
                    if (flames.size() < MOST_FLAMES) flames.add(p);
                }
                default -> {}
            }
        }

        /** What the sweep found; ponds count once per pond core, and only where the pond projects. */
        Found found() {
            Set<BlockPos> blessing = new HashSet<>();
            for (long p : ponds) {
                BlockPos input = new BlockPos(Rules.x(p), Rules.y(p), Rules.z(p));
                SpiritualWaterField.Pond pond = SpiritualWaterField.pondAt(level, input);
                if (pond != null && pond.projects()) blessing.add(pond.core());
            }
            boolean[] open = new boolean[doorsOpen.size()];
            for (int i = 0; i < open.length; i++) open[i] = doorsOpen.get(i);
            return new Found(grass, plants, blessing.size(), distributors.toLongArray(), doors.toLongArray(),
                    open, flames.toLongArray());
        }
    }

    // ---- each tick --------------------------------------------------------------------------------

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) return;
        World world = world(level);
        if (world == null) {
            // Once a second, clear the air display of players in a dimension without rooms.
            if (level.m_46467_() % SECOND == 0 && !SHOWN.isEmpty()) {
                for (ServerPlayer player : level.m_6907_()) hide(player);
            }
            return;
        }
        measure(world);

        long now = level.m_46467_();
        if (now % SECOND != 0) return; // the rest runs once a second
        for (Room room : new ArrayList<>(world.rooms())) {
            if (!world.saved.rooms.containsKey(room.id)) continue; // merged or forgotten meanwhile
            upkeep(world, room, now);
        }

        for (ServerPlayer player : level.m_6907_()) look(world, player, now);
    }

    /** Keep one room measured and run its second of air. */
    static void upkeep(World world, Room room, long now) {
        ServerLevel level = world.level;
        // A room whose seed chunk is not loaded is left as it is.
        if (level.m_7726_().m_7131_(Rules.x(room.seed) >> 4, Rules.z(room.seed) >> 4) == null) return;
        if (room.cells != null && now < room.nextCheck) {
            // Before its recheck is due, a room is measured again only when one of its doors has changed.
            Found found = room.found;
            for (int i = 0; i < found.doors().length; i++) {
                long p = found.doors()[i];
                BlockState state = level.m_8055_(new BlockPos(Rules.x(p), Rules.y(p), Rules.z(p)));
                boolean open = state.m_61138_(BlockStateProperties.f_61446_)
                        && state.m_61143_(BlockStateProperties.f_61446_);
                if (open != found.doorsOpen()[i] || kindOf(state) != DOOR) {
                    remeasure(world, room);
                    break;
                }
            }
        } else {
            remeasure(world, room);
        }

        breathe(world, room, now);
    }

    /** One second of breathing, burning and plant growth in a room, then the effects of thin air. */
    static void breathe(World world, Room room, long now) {
        ServerLevel level = world.level;
        double spend = 0;
        List<LivingEntity> breathers = new ArrayList<>();
        for (LivingEntity who : level.m_6443_(LivingEntity.class,
                room.aabb().m_82400_(1), LivingEntity::m_6084_)) {
            if (roomOfHead(world, who) != room) continue;
            double rate = breathOf(world, who);
            spend += rate;
            if (rate > 0 && (who instanceof Player || who instanceof WanderingCultivatorEntity)) breathers.add(who);
        }

        Found found = room.found;
        double make = litDistributors(level, found) * UniverseNumbers.distributorOxygen;
        double plants = found.grass() * UniverseNumbers.grassOxygen
                + found.plants() * UniverseNumbers.plantOxygen
                + found.ponds() * UniverseNumbers.pondOxygen;
        int[] burning = burning(level, found);
        spend += Rules.burn(burning[0], burning[1], burning[2], burning[3], burning[4],
                UniverseNumbers.burnTorch, UniverseNumbers.burnFurnace, UniverseNumbers.burnCampfire,
                UniverseNumbers.burnFire, UniverseNumbers.burnLava);
        Rules.Air before = room.air();
        Rules.Air after = Rules.second(room.volume, before, spend, make, plants, 0, UniverseNumbers.airFullOxygen);
        if (!after.equals(before)) { room.set(after); world.saved.m_77762_(); }
        double oxygen = Rules.share(room.oxygen, room.volume);
        double co2 = Rules.share(room.co2, room.volume);
        if (!room.aired && Rules.breathable(oxygen, co2, UniverseNumbers.airLowOxygen, UniverseNumbers.airHighCo2)) {
            room.aired = true;
            world.saved.m_77762_();
        }

        if (Rules.snuffed(room.aired, oxygen, UniverseNumbers.airLowOxygen)) putOut(level, found);

        // Thin air slows players and cultivators and makes them dizzy.
        if (Rules.thin(oxygen, co2, UniverseNumbers.airThinOxygen, UniverseNumbers.airLowOxygen,
                UniverseNumbers.airHighCo2)) {
            for (LivingEntity who : breathers) {
                who.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 0, false, false, true));
                who.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 100, 0, false, false, true));
            }
        }
    }

    /**
     * A room's burning flames as {@code torches, furnaces, campfires, fires, lava}; furnaces and
     * campfires count only while lit.
     */
    static int[] burning(ServerLevel level, Found found) {
        int[] out = new int[5];
        for (long p : found.flames()) {
            BlockState state = level.m_8055_(new BlockPos(Rules.x(p), Rules.y(p), Rules.z(p)));
            switch (kindOf(state)) {
                case TORCH -> out[0]++;
                case FURNACE -> out[1] += lit(state) ? 1 : 0;
                case CAMPFIRE -> out[2] += lit(state) ? 1 : 0;
                case FIRE -> out[3]++;
                case LAVA -> out[4]++;
                default -> {}
            }
        }
        return out;
    }

    static boolean lit(BlockState state) {
        return state.m_61138_(BlockStateProperties.f_61443_) && state.m_61143_(BlockStateProperties.f_61443_);
    }

    /**
     * Put out a room's flames: torches are broken and dropped, campfires go out and fires are removed.
     * Furnaces and lava are left alone.
     */
    static void putOut(ServerLevel level, Found found) {
        for (long p : found.flames()) {
            BlockPos pos = new BlockPos(Rules.x(p), Rules.y(p), Rules.z(p));
            BlockState state = level.m_8055_(pos);
            switch (kindOf(state)) {
                case TORCH -> level.m_46961_(pos, true);
                case CAMPFIRE -> {
                    if (lit(state)) {
                        level.m_7731_(pos, state.m_61124_(CampfireBlock.f_51227_, false), 3);
                        level.m_5594_(null, pos, SoundEvents.f_11937_, SoundSource.BLOCKS, .5F, 1);
                    }
                }
                case FIRE -> {
                    level.m_7471_(pos, false);
                    level.m_5594_(null, pos, SoundEvents.f_11937_, SoundSource.BLOCKS, .5F, 1);
                }
                default -> {}
            }
        }
    }

    /** How many of a room's distributors are still there and lit. */
    static int litDistributors(ServerLevel level, Found found) {
        int lit = 0;
        for (long p : found.distributors()) {
            // Read again: the block may have changed since the room was measured.
            BlockState state = level.m_8055_(new BlockPos(Rules.x(p), Rules.y(p), Rules.z(p)));
            if (kindOf(state) != DISTRIBUTOR_KIND) continue;
            if (state.m_61138_(BlockStateProperties.f_61443_) && state.m_61143_(BlockStateProperties.f_61443_)) lit++;
        }
        return lit;
    }

    /** Oxygen this entity uses in a second, by what it is and what it is doing. */
    static double breathOf(World world, LivingEntity who) {
        boolean player = who instanceof Player;
        // Armour stands, the undead, entities with an unending qi shield and creative or spectating
        // players do not breathe.
        boolean breathes = !(who instanceof ArmorStand) && who.m_6336_() != MobType.f_21641_
                && !QiShield.Rules.unending(QiShield.capacityOf(who))
                && !(who instanceof Player p && (p.m_7500_() || p.m_5833_()));
        // Only players are tracked for movement.
        boolean moving = false;
        if (player) {
            double[] last = world.lastSeen.get(who.m_20148_());
            if (last != null) {
                double dx = who.m_20185_() - last[0];
                double dz = who.m_20189_() - last[1];
                moving = Rules.moving(Math.sqrt(dx * dx + dz * dz));
            }
        }
        return Rules.breath(breathes, player, who.m_20142_(), moving,
                UniverseNumbers.breathRest, UniverseNumbers.breathWalk,
                UniverseNumbers.breathSprint, UniverseNumbers.breathCreature);
    }

    /**
     * Tell one player what air their head is in; outside any room, look for one from there at most once
     * every {@link UniverseNumbers#airProbeSeconds}.
     */
    static void look(World world, ServerPlayer player, long now) {
        world.lastSeen.put(player.m_20148_(), new double[]{player.m_20185_(), player.m_20189_()});

        if (player.m_5833_()) { hide(player); return; }

        Room room = roomOfHead(world, player);
        if (room != null) {
            double oxygen = Rules.share(room.oxygen, room.volume);
            double co2 = Rules.share(room.co2, room.volume);
            byte state;
            if (!Rules.breathable(oxygen, co2, UniverseNumbers.airLowOxygen, UniverseNumbers.airHighCo2)) {
                state = 4;
            } else if (Rules.thin(oxygen, co2, UniverseNumbers.airThinOxygen,
                    UniverseNumbers.airLowOxygen, UniverseNumbers.airHighCo2)) {
                state = 3;
            } else {
                state = 2;
            }
            show(player, new AirRoomPacket(state, room.volume,
                    Rules.tenths(oxygen), Rules.tenths(co2)));
            return;
        }

        show(player, new AirRoomPacket((byte) 1, 0, 0, 0));
        Long next = world.nextLook.get(player.m_20148_());
        if (next != null && now < next) return;
        world.nextLook.put(player.m_20148_(), now + Math.max(1, UniverseNumbers.airProbeSeconds) * (long) SECOND);
        BlockPos head = BlockPos.m_274561_(player.m_20185_(), player.m_20188_(), player.m_20189_());
        look(world, head, null);
    }

    static void show(ServerPlayer player, AirRoomPacket message) {
        SHOWN.add(player.m_20148_());
        RealmExpansionNetwork.sendTo(player, message);
    }

    static void hide(ServerPlayer player) {
        if (!SHOWN.remove(player.m_20148_())) return;
        RealmExpansionNetwork.sendTo(player, new AirRoomPacket((byte) 0, 0, 0, 0));
    }

    // ---- the block changing under them ------------------------------------------------------------------------------------------------------

    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        if (event.getLevel() instanceof Level level) touched(level, event.getPos());
    }

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (event.getLevel() instanceof Level level) touched(level, event.getPos());
    }

    @SubscribeEvent
    public static void onExplosion(ExplosionEvent.Detonate event) {
        Level level = event.getLevel();
        if (!(level instanceof ServerLevel server) || existing(server) == null) return;
        for (BlockPos pos : event.getAffectedBlocks()) touched(level, pos);
    }

    /** Right-clicking a door, trapdoor or gate may open or shut it, which can unseal a room. */
    @SubscribeEvent
    public static void onUse(PlayerInteractEvent.RightClickBlock event) {
        Level level = event.getLevel();
        if (level.m_5776_() || !(level instanceof ServerLevel server) || existing(server) == null) return;
        if (kindOf(level.m_8055_(event.getPos())) != DOOR) return;
        touched(level, event.getPos());
    }

    // ---- leaving the world as one finds it ----------------------------------------------------------------------------------------------------

    @SubscribeEvent
    public static void onUnload(LevelEvent.Unload event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        World world = WORLDS.get(level.m_46472_());
        if (world != null && world.level == level) WORLDS.remove(level.m_46472_());
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().m_20148_();
        SHOWN.remove(id);
        for (World world : WORLDS.values()) {
            world.nextLook.remove(id);
            world.lastSeen.remove(id);
        }
    }

    // ---- finding the planets ------------------------------------------------------------------------------------------------------
    /** Reads the {@code planets} data files to learn which dimensions are Ad Astra planets and orbits. */
    private static final Gson GSON = new GsonBuilder().setLenient().create();

    @SubscribeEvent
    public static void onAddReloadListeners(final AddReloadListenerEvent event) {
        event.addListener(new PlanetFiles());
    }

    static final class PlanetFiles extends SimpleJsonResourceReloadListener {
        PlanetFiles() { super(GSON, "planets"); }

        @Override
        protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
            Set<String> worlds = new HashSet<>();
            for (JsonElement file : files.values()) {
                if (!file.isJsonObject()) continue;
                JsonObject planet = file.getAsJsonObject();
                // Both the planet's own dimension and its orbit dimension.
                for (String key : new String[]{"dimension", "orbit"}) {
                    if (!planet.has(key) || !planet.get(key).isJsonPrimitive()) continue;
                    String id = Universe.Rules.id(planet.get(key).getAsString());
                    if (id != null) worlds.add(id);
                }
            }
            AD_ASTRA_WORLDS = Set.copyOf(worlds);
        }
    }

    /** Sets the Ad Astra dimensions directly. */
    static void adAstraWorlds(Collection<String> worlds) {
        AD_ASTRA_WORLDS = worlds == null ? Set.of() : Set.copyOf(worlds);
    }
}
