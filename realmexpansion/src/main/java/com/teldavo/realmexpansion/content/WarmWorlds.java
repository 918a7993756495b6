/*
 * Loads the chunks round every arrival point of the map once the server has started. arrivals
 * gathers planet spawns and the arrival columns of doors, spheres and edges. Rules.plan turns
 * these into regions of unique chunk columns. A Run then walks the regions in order on the server
 * tick: it adds WARM tickets a slice per tick, waits until every chunk of the region is loaded or
 * patience runs out, removes the tickets and moves on. RUN is the only shared state; it is set at
 * start and cleared when all regions are done or the server stops.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.realmexpansion.TeldavoRealmExpansion;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Makes the worlds of the map ready at server start: the chunks round every arrival
 * (planet spawns, door, sphere and edge arrivals in spaces) are asked with a ticket,
 * one region at a time, a few chunks a tick. A region is done once all its chunks are
 * loaded, or let go after {@link Rules#PATIENCE} ticks; its tickets are then removed.
 *
 * Stands down while {@link SpaceSwitch} is dormant, and when the map is not charted.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class WarmWorlds {
    private WarmWorlds() {
    }

    /** The chunk arithmetic of the warming. Pure, no minecraft behind it. */
    public static final class Rules {
        /** The ring warmed round a planet's spawn chunk. */
        public static final int PLANET_RING = 2;

        /** The ring warmed round an arrival in a space: its own chunk only. */
        public static final int SPACE_RING = 0;

        /** Ticks a region may take before it is let go: two minutes. */
        public static final int PATIENCE = 40 * 60;

        /** A region is done once it is whole, or once its patience has run out. */
        public static boolean done(boolean whole, long now, long since, int patience) {
            // since is the server tick of the region's first slice, so patience includes the ticks
            // spent asking. Example: since 1000, now 3400 and patience 2400 count as done even
            // when the region is not whole.
            return whole || now - since >= patience;
        }

        /** A chunk column of a world, by world id. */
        public record Spot(String world, int chunkX, int chunkZ) {
        }

        /** An arrival column and how deep a ring round it is warmed. */
        public record Arrival(Spot middle, int ring) {
        }

        /** The chunk a block coordinate stands in. */
        public static int chunkOf(double coordinate) {
            // Flooring before the shift keeps negative coordinates right: -0.5 floors to -1 and
            // lies in chunk -1, while 17.9 lies in chunk 1.
            return (int) Math.floor(coordinate) >> 4;
        }

        /** The columns round the middle, rings deepening (the middle first): (2r+1)^2 of them. */
        public static List<Spot> square(Spot middle, int ring) {
            List<Spot> out = new ArrayList<>();
            int deep = Math.max(0, ring);
            for (int r = 0; r <= deep; r++) {
                for (int dx = -r; dx <= r; dx++) {
                    for (int dz = -r; dz <= r; dz++) {
                        // Only cells on the border of ring r are kept, so each column appears
                        // once. Example: ring 2 yields the middle, then the 8 cells of ring 1,
                        // then the 16 of ring 2, 25 in all. A negative ring counts as 0.
                        if (Math.max(Math.abs(dx), Math.abs(dz)) == r) {
                            out.add(new Spot(middle.world(), middle.chunkX() + dx, middle.chunkZ() + dz));
                        }
                    }
                }
            }
            return out;
        }

        /**
         * Arrivals into regions, in arrival order: each column is planned only once,
         * and an arrival whose columns are all planned already adds no region.
         */
        public static List<List<Spot>> plan(List<Arrival> arrivals) {
            List<List<Spot>> out = new ArrayList<>();
            if (arrivals == null) {
                return out;
            }
            Set<Spot> planned = new HashSet<>();
            for (Arrival arrival : arrivals) {
                List<Spot> region = new ArrayList<>();
                for (Spot spot : square(arrival.middle(), arrival.ring())) {
                    // Set.add returns false for a column an earlier arrival already claimed, so an
                    // overlap belongs to the first region only and later regions shrink.
                    if (planned.add(spot)) {
                        region.add(spot);
                    }
                }
                // An empty region is never kept, so every region has a first spot whose world
                // names the whole region; all spots of one region share the arrival's world.
                if (!region.isEmpty()) {
                    out.add(List.copyOf(region));
                }
            }
            return out;
        }

        /** Columns a plan warms. */
        public static int size(List<List<Spot>> plan) {
            int n = 0;
            for (List<Spot> region : plan) {
                n += region.size();
            }
            return n;
        }

        /**
         * The slice one server tick asks: {@code [from, to)} within a region of {@code size}
         * columns. Clamped and ascending: the tick that crosses the region edge asks only its
         * rest, and the region is exactly covered by its slices.
         */
        public static int[] slice(int size, int next, int perTick) {
            // Example: a region of 25 with next 20 and 8 a tick gives [20, 25). A perTick of zero
            // or less still asks one column, so the walk always advances.
            int from = Math.max(0, Math.min(size, next));
            return new int[]{from, Math.min(size, from + Math.max(1, perTick))};
        }

        /** Ticks the asking takes: each region starts on a tick of its own. */
        public static int ticks(List<List<Spot>> plan, int perTick) {
            int each = Math.max(1, perTick);
            int n = 0;
            for (List<Spot> region : plan) {
                // Division is rounded up for each region. Example: 25 columns at 8 a tick take 4
                // ticks, and two such regions take 8 ticks rather than 7 because regions never
                // share a tick.
                n += (region.size() + each - 1) / each;
            }
            return n;
        }
    }

    /** Ticket that holds a region's chunks while it is being warmed. */
    static final TicketType<ChunkPos> WARM = TicketType.m_9462_(
            "teldavo_realm_expansion:warm", Comparator.comparingLong(ChunkPos::m_45588_));

    /**
     * Null when no warming runs. The tick handler reads it once into a local and sets it back to
     * null after the last region.
     */
    private static Run RUN;

    /** The warming in motion, across ticks. */
    static final class Run {
        final List<List<Rules.Spot>> plan;
        final long startedAt = System.nanoTime();
        final Map<String, int[]> worlds = new LinkedHashMap<>(); // id -> [total, ready]
        /**
         * Index in plan of the region being warmed; it only grows.
         */
        int region;
        /**
         * Index of the next column of that region to ask for; reset to 0 for each region.
         */
        int next;
        long since = -1; // server tick the current region started at

        Run(List<List<Rules.Spot>> plan) {
            this.plan = plan;
            for (List<Rules.Spot> spots : plan) {
                for (Rules.Spot spot : spots) {
                    // Slot 0 counts the planned columns of each world. Slot 1 later counts the
                    // columns of regions let go, and the world is reported ready when slot 1
                    // reaches slot 0.
                    worlds.computeIfAbsent(spot.world(), w -> new int[2])[0]++;
                }
            }
        }
    }

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        if (SpaceSwitch.dormant()) return;
        // Cleared before the switches are checked, so a start with warming off or an uncharted map
        // leaves no run behind.
        RUN = null;
        if (!UniverseNumbers.warmWorldsAtStart || !Universe.charted()) {
            return;
        }
        MinecraftServer server = event.getServer();
        java.util.List<String> missing = new java.util.ArrayList<>();
        // missing is filled as a side effect of arrivals, and only logged here.
        List<List<Rules.Spot>> plan = Rules.plan(arrivals(server, missing));
        if (!missing.isEmpty()) {
            TeldavoRealmExpansion.LOGGER.info("[{}] On the map, but no world of the game: {} - never made ready; a door into one holds whatever reaches it on the planet's outside.",
                    "teldavo_realm_expansion", String.join(", ", missing));
        }
        if (plan.isEmpty()) {
            return; // nothing to warm
        }
        RUN = new Run(plan);
        int each = Math.max(1, UniverseNumbers.warmChunksPerTick);
        TeldavoRealmExpansion.LOGGER.info("[{}] Making {} worlds ready: {} chunks round their arrivals in {} regions, one region at a time, {} chunks asked a tick.",
                "teldavo_realm_expansion", RUN.worlds.size(), Rules.size(plan), plan.size(), each);
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        RUN = null;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (SpaceSwitch.dormant()) return;
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Run run = RUN;
        if (run == null) {
            return;
        }
        MinecraftServer server = event.getServer();
        // run.region is always in range here, because RUN is cleared as soon as the last region
        // has been let go.
        List<Rules.Spot> region = run.plan.get(run.region);
        long now = server.m_129921_();
        if (run.since < 0) {
            run.since = now;
        }
        // Ask this tick's slice of the region.
        int[] slice = Rules.slice(region.size(), run.next, UniverseNumbers.warmChunksPerTick);
        // A world the server does not have is skipped here, in the loaded check and at release, so
        // its columns never hold a region back.
        for (int i = slice[0]; i < slice[1]; i++) {
            Rules.Spot spot = region.get(i);
            ServerLevel level = UniverseDoors.levelOf(server, spot.world());
            if (level == null) {
                continue;
            }
            ChunkPos at = new ChunkPos(spot.chunkX(), spot.chunkZ());
            // The ticket covers only the chunk itself. The removal below uses the same ticket
            // type, position and level, which it must for the ticket to be dropped.
            level.m_7726_().m_8387_(WARM, at, 0, at);
        }
        run.next = slice[1];
        // The loaded check waits until the last slice has been asked, one slice a tick.
        if (run.next < region.size()) {
            return;
        }

        // Every column asked: the region is whole once each of its chunks is loaded.
        boolean whole = true;
        for (Rules.Spot spot : region) {
            ServerLevel level = UniverseDoors.levelOf(server, spot.world());
            if (level == null) {
                continue;
            }
            // A null answer means the chunk is not loaded yet. The check repeats every tick until
            // the region is whole or its patience runs out.
            if (level.m_7726_().m_7131_(spot.chunkX(), spot.chunkZ()) == null) {
                whole = false;
            }
        }
        if (!Rules.done(whole, now, run.since, Rules.PATIENCE)) {
            return;
        }
        if (!whole) {
            TeldavoRealmExpansion.LOGGER.info("[{}] {}: ground not made within two minutes; let go - its doors make it on arrival.",
                    "teldavo_realm_expansion", region.get(0).world());
        }
        for (Rules.Spot spot : region) {
            ServerLevel level = UniverseDoors.levelOf(server, spot.world());
            if (level == null) {
                continue;
            }
            ChunkPos at = new ChunkPos(spot.chunkX(), spot.chunkZ());
            // Tickets are removed whether or not the region became whole, so a let-go region does
            // not keep holding chunks.
            level.m_7726_().m_8438_(WARM, at, 0, at);
        }
        long ms = (System.nanoTime() - run.startedAt) / 1_000_000L;
        String world = region.get(0).world();
        int[] counts = run.worlds.get(world);
        // Counts are added only when a region is let go, so the ready line follows a world's last
        // region, whole or not.
        if (counts != null && (counts[1] += region.size()) >= counts[0]) {
            TeldavoRealmExpansion.LOGGER.info("[{}] {} is ready: {} chunks, {} ms into the start.",
                    "teldavo_realm_expansion", world, counts[0], ms);
        }
        // The next region starts on the next tick with a fresh patience clock, because since is
        // reset to -1.
        run.region++;
        run.next = 0;
        run.since = -1;
        if (run.region >= run.plan.size()) {
            TeldavoRealmExpansion.LOGGER.info("[{}] Every world is ready: {} chunks in {} ms.",
                    "teldavo_realm_expansion", Rules.size(run.plan), ms);
            RUN = null;
        }
    }

    /**
     * The arrivals the map leads to: the spawn of every planet but the overworld,
     * then the arrivals in spaces through doors, spheres and edges. Worlds of the map
     * the game does not have are added to {@code missing}.
     */
    static List<Rules.Arrival> arrivals(MinecraftServer server, java.util.List<String> missing) {
        Universe.Chart map = Universe.map();
        // One overworld spawn serves every door below as the place the rising is computed from.
        BlockPos spawn = server.m_129783_().m_220360_();
        List<Rules.Arrival> out = new ArrayList<>();
        for (Universe.World world : map.worlds().values()) {
            ServerLevel level = UniverseDoors.levelOf(server, world.id());
            // The presence check runs before the kind check, so missing spaces are reported as
            // well as missing planets.
            if (level == null) {
                missing.add(world.id());
                continue;
            }
            if (world.kind() != Universe.Kind.PLANET || "minecraft:overworld".equals(world.id())) {
                continue;
            }
            BlockPos at = level.m_220360_(); // the planet's own spawn
            // Spawn block coordinates are integers, so a plain shift gives their chunk; each
            // planet gets a ring of 2, which is 25 columns.
            out.add(new Rules.Arrival(new Rules.Spot(world.id(), at.m_123341_() >> 4, at.m_123343_() >> 4), Rules.PLANET_RING));
        }
        // Doors into spaces that do not keep their column: the rising spot over the
        // overworld spawn, or the door's origin when there is none.
        for (List<Universe.Door> doors : map.doors().values()) {
            for (Universe.Door door : doors) {
                Universe.World into = map.worlds().get(door.target());
                // Only doors that do not keep their column and lead into a space the server has
                // are planned.
                if (!door.keepColumn() && into != null && into.kind() == Universe.Kind.SPACE
                        && UniverseDoors.levelOf(server, door.target()) != null) {
                    UniverseDoors.Rules.Rising rising = UniverseDoors.Rules.outOf(
                            map.spheresIn(door.target()), door.world(), door,
                            spawn.m_123341_() + 0.5, spawn.m_123343_() + 0.5, 0f, -90f,
                            UniverseNumbers.riseClearance, UniverseNumbers.sphereMargin);
                    // When outOf returns no rising, the door's origin column is used instead.
                    double x = rising != null ? rising.x() : door.originX();
                    double z = rising != null ? rising.z() : door.originZ();
                    out.add(new Rules.Arrival(new Rules.Spot(door.target(), Rules.chunkOf(x), Rules.chunkOf(z)), Rules.SPACE_RING));
                }
            }
        }
        // Spheres leading into a space: their arrival point there.
        for (List<Universe.Sphere> hung : map.spheres().values()) {
            for (Universe.Sphere sphere : hung) {
                Universe.World into = map.worlds().get(sphere.target());
                // Spheres leading into a world that is not a space, or into a world the server
                // lacks, add nothing.
                if (into == null || into.kind() != Universe.Kind.SPACE
                        || UniverseDoors.levelOf(server, sphere.target()) == null) {
                    continue;
                }
                Universe.Point at = UniverseDoors.arrivalOf(sphere);
                out.add(new Rules.Arrival(new Rules.Spot(sphere.target(), Rules.chunkOf(at.x()), Rules.chunkOf(at.z())), Rules.SPACE_RING));
            }
        }
        // Edges: their arrival columns in the target world.
        for (Universe.Edge edge : map.edges().values()) {
            // Edges are planned for any world the server has, with no check on its kind.
            if (UniverseDoors.levelOf(server, edge.target()) == null) continue;
            out.add(new Rules.Arrival(new Rules.Spot(edge.target(), Rules.chunkOf(edge.arrival().x()), Rules.chunkOf(edge.arrival().z())), Rules.SPACE_RING));
        }
        return out;
    }
}
