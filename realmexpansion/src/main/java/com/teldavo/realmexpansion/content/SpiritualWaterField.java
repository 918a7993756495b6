/*
 * Finds and remembers the spiritual-water ponds of a level. A pond is the water of one grade
 * joined face to face to a block; its size is the count of its source blocks, which gives it a
 * size Grade (a seep, a pool, a spring, a wellspring, a blessed land). A pool or larger, or water
 * of a grade that reaches alone, projects: it blesses everything within its reach of its bank, the
 * reach being the same past the shore for a puddle and a lake of one grade and growing by the
 * grade's reach step. The field remembers, per level, the water cells it has heard of (notice) or
 * found by scanning loaded chunk sections, and the pond each walked cell belongs to for a few
 * seconds; forget drops what a removal made stale.
 */
package com.teldavo.realmexpansion.content;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;

/**
 * The spiritual water field: which ponds there are, how big, of what grade, and how far they reach.
 */
public final class SpiritualWaterField {

    private SpiritualWaterField() {}

    /** How far a projecting pond reaches past its bank at the base grade, in blocks. */
    public static final int REACH = 30;
    /** Contact qi a second for each block of a size grade's side, before the water grade's multiplier. */
    public static final int QI_PER_SIDE = 5;
    /** Game ticks a walked pond is trusted before it is walked again. */
    public static final int POND_TICKS = 100;
    /** Game ticks a scanned chunk column is trusted before it is scanned again. */
    public static final int SCAN_TICKS = 100;
    /** One doorway mote for every this many blocks round the ring, within the bounds below. */
    public static final double MOTE_SPACING = 4.0;
    public static final int LEAST_MOTES = 8;
    public static final int MOST_MOTES = 64;

    // ----- size grade ----------------------------------------------------------------------

    /** A pond's size: one block a seep, three by three a pool, up to nine by nine a blessed land. */
    public enum Grade {
        NONE(0), SEEP(1), POOL(3), SPRING(5), WELLSPRING(7), BLESSED_LAND(9);

        private final int side;

        Grade(int side) {
            this.side = side;
        }

        /** Source blocks a pond needs for this grade: the square of its side. */
        public int blocks() {
            return side * side;
        }

        /** Qi a second for standing in the water, before the water grade's multiplier. */
        public int contactQi() {
            return QI_PER_SIDE * side;
        }

        /** Effect levels the size adds: none for a seep, one for a pool or spring, two above. */
        public int amplifier() {
            return ordinal() / 2;
        }

        public String nameKey() {
            return "spiritual_water.teldavo_realm_expansion.grade." + name().toLowerCase(Locale.ROOT);
        }
    }

    /** The size grade of a pond of this many source blocks; NONE for none. */
    public static Grade of(int blocks) {
        Grade[] all = Grade.values();
        for (int i = all.length - 1; i > 0; i--) {
            if (blocks >= all[i].blocks()) return all[i];
        }
        return Grade.NONE;
    }

    // ----- geometry ------------------------------------------------------------------------

    /** Whole-block bounds, inclusive; the box's faces lie at min and at max + 1. */
    public record Box(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {

        /** The one block holding the point. */
        public static Box around(double x, double y, double z) {
            int bx = (int) Math.floor(x), by = (int) Math.floor(y), bz = (int) Math.floor(z);
            return new Box(bx, by, bz, bx, by, bz);
        }

        public double midX() {
            return (minX + maxX + 1) / 2.0;
        }

        public double midY() {
            return (minY + maxY + 1) / 2.0;
        }

        public double midZ() {
            return (minZ + maxZ + 1) / 2.0;
        }

        /** Squared distance from the point to the box; 0 inside it. */
        public double distSqr(double x, double y, double z) {
            double dx = Math.max(0, Math.max(minX - x, x - (maxX + 1)));
            double dy = Math.max(0, Math.max(minY - y, y - (maxY + 1)));
            double dz = Math.max(0, Math.max(minZ - z, z - (maxZ + 1)));
            return dx * dx + dy * dy + dz * dz;
        }

        /**
         * The point of the shell radius away from the box whose outward direction is the unit
         * (dx, dy, dz): the matching face, edge or corner pushed out along it. A zero component
         * keeps the middle of that axis.
         */
        public double[] surface(double radius, double dx, double dy, double dz) {
            return new double[] {
                    side(minX, maxX, midX(), dx) + radius * dx,
                    side(minY, maxY, midY(), dy) + radius * dy,
                    side(minZ, maxZ, midZ(), dz) + radius * dz};
        }

        private static double side(int min, int max, double mid, double d) {
            if (Math.abs(d) < 1.0E-9) return mid;
            return d > 0 ? max + 1 : min;
        }
    }

    /**
     * Grid point i of lon round and j of lat from the bottom pole to the top of the membrane over
     * the box, radius from it.
     */
    public static double[] membranePoint(Box box, double radius, int i, int lon, int j, int lat) {
        double theta = Math.PI * 2 * i / Math.max(1, lon);
        double phi = -Math.PI / 2 + Math.PI * j / Math.max(1, lat);
        double across = Math.cos(phi);
        return box.surface(radius, across * Math.cos(theta), Math.sin(phi), across * Math.sin(theta));
    }

    /** How many motes the ring round a shell of this radius holds. */
    public static int ringMotes(double radius) {
        if (!(radius > 0)) return 0;
        int motes = (int) Math.ceil(Math.PI * 2 * radius / MOTE_SPACING);
        return Math.max(LEAST_MOTES, Math.min(MOST_MOTES, motes));
    }

    /** How far to look for ponds that may reach a spot: the best grade's reach. */
    public static int searchRadius() {
        return WaterGrade.maxReach(REACH);
    }

    // ----- ponds ---------------------------------------------------------------------------

    /** One pond as the field last walked it. */
    public static final class Pond {
        private final WaterGrade tier;
        private final Grade grade;
        private final int blocks;
        private final boolean capped;
        private final BlockPos core;
        private final Box box;
        /** Every joined water block, packed. */
        private final long[] cells;
        private final long madeAt;

        Pond(WaterGrade tier, int blocks, boolean capped, BlockPos core, Box box, long[] cells, long madeAt) {
            this.tier = tier;
            this.grade = tier == null ? Grade.NONE : of(blocks);
            this.blocks = blocks;
            this.capped = capped;
            this.core = core;
            this.box = box;
            this.cells = cells;
            this.madeAt = madeAt;
        }

        /** What stands at a spot with no spiritual water: no grade, no reach. */
        static Pond dry(BlockPos pos) {
            return new Pond(null, 0, false, pos.m_7949_(),
                    new Box(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(),
                            pos.m_123341_(), pos.m_123342_(), pos.m_123343_()),
                    new long[0], 0L);
        }

        /** The water grade, or null where there is no spiritual water. */
        public WaterGrade tier() {
            return tier;
        }

        public Grade grade() {
            return grade;
        }

        /** Source blocks, up to the walk's cap. */
        public int blocks() {
            return blocks;
        }

        /** The middle source block of the surface; the same for every block of one pond. */
        public BlockPos core() {
            return core;
        }

        /** The bounds of the pond's source blocks. */
        public Box box() {
            return box;
        }

        /** How far past the bank the pond reaches; 0 when it does not project. */
        public int reach() {
            if (tier == null || blocks <= 0) return 0;
            if (blocks < Grade.POOL.blocks() && !tier.reachesAlone()) return 0;
            return tier.scaleReach(REACH);
        }

        public boolean projects() {
            return reach() > 0;
        }

        /** Whether the point lies within the pond's reach of its bank. */
        public boolean covers(double x, double y, double z) {
            int reach = reach();
            return reach > 0 && box.distSqr(x, y, z) <= (double) reach * reach;
        }

        /** The effect amplifier the pond gives, past a blessed land growing with its blocks. */
        public int amplifier() {
            if (tier == null || grade == Grade.NONE) return 0;
            return tier.extendedAmplifier(grade.amplifier(), blocks, Grade.BLESSED_LAND.blocks());
        }

        /** Qi a second for standing in the water. */
        public int contactQi() {
            return tier == null ? 0 : tier.scaleQi(grade.contactQi());
        }

        /** Qi a second in the air at the bank: half the water's own, and only where it projects. */
        public int auraQi() {
            int contact = contactQi();
            return projects() && contact > 0 ? Math.max(1, contact / 2) : 0;
        }

        /** The aura at a point: the bank's figure thinning with the square of the way out. */
        public int auraQiAt(double x, double y, double z) {
            if (!covers(x, y, z)) return 0;
            double out = 1.0 - Math.sqrt(box.distSqr(x, y, z)) / reach();
            return (int) Math.round(auraQi() * out * out);
        }
    }

    /** What the readout over the water shows. */
    public record Readout(WaterGrade tier, Grade grade, int amplifier, int blocks, boolean capped,
                          int contactQi, int auraQi, int reach) {}

    // ----- memory --------------------------------------------------------------------------

    /** What the field remembers of one level. */
    private static final class Memory {
        /** Spiritual water cells heard of or found, by chunk column. */
        final Map<Long, Set<Long>> known = new HashMap<>();
        /** When each chunk column was last scanned. */
        final Map<Long, Long> scanned = new HashMap<>();
        /** The pond each walked cell belongs to. */
        final Map<Long, Pond> ponds = new HashMap<>();

        /** The key of a chunk column. */
        static long column(int chunkX, int chunkZ) {
            return ((long) chunkX << 32) ^ (chunkZ & 0xFFFFFFFFL);
        }

        void remember(Pond pond) {
            for (long cell : pond.cells) drop(ponds.get(cell));
            for (long cell : pond.cells) ponds.put(cell, pond);
        }

        void drop(Pond pond) {
            if (pond == null) return;
            for (long cell : pond.cells) ponds.remove(cell, pond);
        }
    }

    private static final Map<Level, Memory> MEMORY = new WeakHashMap<>();

    private static Memory memory(Level level) {
        synchronized (MEMORY) {
            return MEMORY.computeIfAbsent(level, l -> new Memory());
        }
    }

    private static boolean fresh(long then, long now, int ticks) {
        return now >= then && now - then < ticks;
    }

    /** Drops every remembered pond shape, so the next asking walks the water again. */
    public static void forget() {
        synchronized (MEMORY) {
            for (Memory m : MEMORY.values()) {
                synchronized (m) {
                    m.ponds.clear();
                }
            }
        }
    }

    /** Drops everything remembered of the client's levels (true) or the server's (false). */
    public static void forget(boolean client) {
        synchronized (MEMORY) {
            MEMORY.keySet().removeIf(level -> level.f_46443_ == client);
        }
    }

    /** Hears of spiritual water at a spot; a new block or a changed grade reshapes the ponds it joins. */
    public static void notice(Level level, BlockPos pos) {
        WaterGrade tier = tierAt(level, pos);
        if (tier == null) return;
        Memory m = memory(level);
        long at = pos.m_121878_();
        synchronized (m) {
            m.known.computeIfAbsent(Memory.column(pos.m_123341_() >> 4, pos.m_123343_() >> 4),
                    k -> new HashSet<>()).add(at);
            Pond had = m.ponds.get(at);
            if (had != null && had.tier == tier) return;
            m.drop(had);
            for (Direction side : Direction.values()) m.drop(m.ponds.get(pos.m_121945_(side).m_121878_()));
        }
    }

    // ----- single blocks -------------------------------------------------------------------

    /** Whether the block can be read without loading anything. */
    public static boolean ready(Level level, BlockPos pos) {
        return level != null && pos != null && level.m_46749_(pos);
    }

    /** The grade of the spiritual water at a loaded spot, source or flowing; null for none. */
    public static WaterGrade tierAt(Level level, BlockPos pos) {
        return ready(level, pos) ? SpiritualWater.tierOf(level.m_6425_(pos).m_76152_()) : null;
    }

    public static boolean isSpiritual(Level level, BlockPos pos) {
        return tierAt(level, pos) != null;
    }

    // ----- ponds by spot -------------------------------------------------------------------

    /** The pond the spot's water belongs to; a dry pond with no grade where there is none. */
    public static Pond pondAt(Level level, BlockPos pos) {
        WaterGrade tier = tierAt(level, pos);
        if (tier == null) return Pond.dry(pos);
        Memory m = memory(level);
        long now = level.m_46467_();
        synchronized (m) {
            Pond had = m.ponds.get(pos.m_121878_());
            if (had != null && had.tier == tier && fresh(had.madeAt, now, POND_TICKS)) return had;
        }
        Pond made = walk(level, pos, tier, now);
        synchronized (m) {
            m.remember(made);
        }
        return made;
    }

    /** Every water block of the spot's grade joined to it face to face, walked afresh. */
    public static Iterable<BlockPos> joinedBlocks(Level level, BlockPos pos) {
        WaterGrade tier = tierAt(level, pos);
        if (tier == null) return List.of();
        Pond made = walk(level, pos, tier, level.m_46467_());
        Memory m = memory(level);
        synchronized (m) {
            m.remember(made);
        }
        List<BlockPos> out = new ArrayList<>(made.cells.length);
        for (long cell : made.cells) out.add(BlockPos.m_122022_(cell));
        return out;
    }

    public static Readout readoutAt(Level level, BlockPos pos) {
        Pond pond = pondAt(level, pos);
        return new Readout(pond.tier(), pond.grade(), pond.amplifier(), pond.blocks(), pond.capped,
                pond.contactQi(), pond.auraQi(), pond.reach());
    }

    /**
     * Breadth-first over face-joined water of one grade, up to WaterNumbers.pondWalkBlocks blocks;
     * a walk that stops there with more water beside it is capped.
     */
    private static Pond walk(Level level, BlockPos start, WaterGrade tier, long now) {
        int most = Math.max(1, WaterNumbers.pondWalkBlocks);
        Set<Long> seen = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        List<BlockPos> cells = new ArrayList<>();
        List<BlockPos> sources = new ArrayList<>();
        BlockPos first = start.m_7949_();
        seen.add(first.m_121878_());
        queue.add(first);
        boolean capped = false;
        while (!queue.isEmpty()) {
            BlockPos here = queue.poll();
            cells.add(here);
            if (level.m_6425_(here).m_76170_()) sources.add(here);
            for (Direction side : Direction.values()) {
                BlockPos next = here.m_121945_(side);
                if (seen.contains(next.m_121878_()) || tierAt(level, next) != tier) continue;
                if (seen.size() >= most) {
                    capped = true;
                    continue;
                }
                seen.add(next.m_121878_());
                queue.add(next);
            }
        }
        List<BlockPos> body = sources.isEmpty() ? cells : sources;
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
        for (BlockPos p : body) {
            minX = Math.min(minX, p.m_123341_());
            minY = Math.min(minY, p.m_123342_());
            minZ = Math.min(minZ, p.m_123343_());
            maxX = Math.max(maxX, p.m_123341_());
            maxY = Math.max(maxY, p.m_123342_());
            maxZ = Math.max(maxZ, p.m_123343_());
        }
        Box box = new Box(minX, minY, minZ, maxX, maxY, maxZ);
        // The core is the surface block nearest the middle, ties going to the lower x, then z, so
        // every walk of the same water names the same core.
        BlockPos core = null;
        double best = Double.MAX_VALUE;
        for (BlockPos p : body) {
            if (p.m_123342_() != maxY) continue;
            double dx = p.m_123341_() + 0.5 - box.midX(), dz = p.m_123343_() + 0.5 - box.midZ();
            double d = dx * dx + dz * dz;
            if (core == null || d < best || d == best && (p.m_123341_() < core.m_123341_()
                    || p.m_123341_() == core.m_123341_() && p.m_123343_() < core.m_123343_())) {
                core = p;
                best = d;
            }
        }
        long[] packed = new long[cells.size()];
        for (int i = 0; i < packed.length; i++) packed[i] = cells.get(i).m_121878_();
        return new Pond(tier, sources.size(), capped, core, box, packed, now);
    }

    // ----- ponds by area -------------------------------------------------------------------

    /** The projecting ponds whose bounds lie within radius of the spot. */
    public static List<Pond> projectingNear(Level level, BlockPos at, int radius) {
        int r = Math.max(0, radius);
        double x = at.m_123341_() + 0.5, y = at.m_123342_() + 0.5, z = at.m_123343_() + 0.5;
        Set<Pond> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        List<Pond> out = new ArrayList<>();
        Memory m = memory(level);
        for (long cell : cellsNear(level, at, r)) {
            // A block of a pond already weighed needs no second reading.
            Pond had;
            synchronized (m) {
                had = m.ponds.get(cell);
            }
            if (had != null && seen.contains(had)) continue;
            Pond pond = pondAt(level, BlockPos.m_122022_(cell));
            if (pond.tier() == null || !seen.add(pond)) continue;
            if (pond.projects() && pond.box().distSqr(x, y, z) <= (double) r * r) out.add(pond);
        }
        return out;
    }

    /** The spiritual water blocks the field knows of within radius of the spot. */
    public static Iterable<BlockPos> known(Level level, BlockPos at, int radius) {
        int r = Math.max(0, radius);
        List<BlockPos> out = new ArrayList<>();
        for (long cell : cellsNear(level, at, r)) {
            BlockPos p = BlockPos.m_122022_(cell);
            if (p.m_123331_(at) <= (double) r * r && tierAt(level, p) != null) out.add(p);
        }
        return out;
    }

    /** Known cells in the cube of radius r round the spot, after scanning the columns gone stale. */
    private static List<Long> cellsNear(Level level, BlockPos at, int r) {
        Memory m = memory(level);
        long now = level.m_46467_();
        int ax = at.m_123341_(), ay = at.m_123342_(), az = at.m_123343_();
        List<Long> out = new ArrayList<>();
        synchronized (m) {
            for (int cx = (ax - r) >> 4; cx <= (ax + r) >> 4; cx++) {
                for (int cz = (az - r) >> 4; cz <= (az + r) >> 4; cz++) {
                    long column = Memory.column(cx, cz);
                    Long when = m.scanned.get(column);
                    if (when == null || !fresh(when, now, SCAN_TICKS)) scan(level, m, cx, cz, column, now);
                    Set<Long> cells = m.known.get(column);
                    if (cells == null) continue;
                    for (long cell : cells) {
                        BlockPos p = BlockPos.m_122022_(cell);
                        if (Math.abs(p.m_123341_() - ax) <= r && Math.abs(p.m_123342_() - ay) <= r
                                && Math.abs(p.m_123343_() - az) <= r) {
                            out.add(cell);
                        }
                    }
                }
            }
        }
        return out;
    }

    /** Reads one loaded chunk column afresh, looking only into sections that may hold our water. */
    private static void scan(Level level, Memory m, int cx, int cz, long column, long now) {
        // An unloaded column keeps what was known of it.
        if (!level.m_7232_(cx, cz)) return;
        LevelChunk chunk = level.m_6325_(cx, cz);
        Set<Long> found = new HashSet<>();
        LevelChunkSection[] sections = chunk.m_7103_();
        int bottom = level.m_141937_();
        for (int i = 0; i < sections.length; i++) {
            LevelChunkSection section = sections[i];
            if (section == null || section.m_188008_()
                    || !section.m_63002_(state -> SpiritualWater.tierOf(state) != null)) {
                continue;
            }
            int y0 = bottom + (i << 4);
            for (int dy = 0; dy < 16; dy++) {
                for (int dx = 0; dx < 16; dx++) {
                    for (int dz = 0; dz < 16; dz++) {
                        if (SpiritualWater.tierOf(section.m_62982_(dx, dy, dz)) != null) {
                            found.add(new BlockPos((cx << 4) + dx, y0 + dy, (cz << 4) + dz).m_121878_());
                        }
                    }
                }
            }
        }
        m.known.put(column, found);
        m.scanned.put(column, now);
    }
}
