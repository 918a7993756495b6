/*
 * Tracks pond breaches per server level. changedBeside and blasted call breach, which walks the
 * connected sources of one grade from the water beside the hole and, if the body is smaller than
 * the walk cap, records a Breach in the saved Ledger and keeps its packed source set in
 * State.waiting. At the END phase of each tick, onLevelTick runs evaporate for condemned ponds,
 * and every VERDICT_PACE ticks it runs judge, which warns while the timer runs and, once it is
 * due, either drops the breach or queues its sources in State.going. fed mends a waiting breach by
 * filling its hole. Runtime State is rebuilt lazily from the Ledger and discarded on level unload,
 * so ponds are walked again after a restart.
 */
package com.teldavo.realmexpansion.content;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Pond breaches: when a pond's lining stops holding, the breach is recorded
 * and the pond warns while its timer runs. Mending the hole in time forgives
 * it; otherwise, once the timer is due, the pond either lives (sealed and not
 * exposed) or evaporates block by block.
 */
public final class PondBreach {
    private PondBreach() {}

    /** Players within this many blocks of a hole are told about it. */
    public static final int TELL_RANGE = 30;

    /**
     * Prefix for translation keys; breached, mended, lives, gone and time.<unit> are appended to
     * it.
     */
    private static final String KEY = "message.teldavo_realm_expansion.pond_breach.";

    // ─────────────────────────── Rules ─────────────────────────────

    public static final class Rules {
        private Rules() {}

        /** Whether a cell is a source of the pond's water. */
        public interface Body {
            /**
             * walk calls this once for the seed and once per unseen neighbour, so it alone decides
             * which blocks count as the pond.
             */
            boolean isSource(PondCatalyst.Rules.Cell cell);
        }

        public static final int TICKS_PER_SECOND = 20;

        /** Ticks between verdict passes. */
        public static final int VERDICT_PACE = 20;

        /** Most blocks evaporated per breach per tick. */
        public static final int EVAPORATE_PER_TICK = 100;

        /** Scale of the spent percentage. */
        public static final int KEPT = 100;

        /** Most surface blocks marked per warning. */
        public static final int FOAM_SOURCES = 20;

        /** A non-positive timer disables breaches. */
        public static boolean judged(int breachSeconds) {
            return breachSeconds > 0;
        }

        /** The timer length in ticks. */
        public static long ticks(int breachSeconds) {
            // Widened to long before multiplying, so large second counts cannot overflow int; 90
            // seconds gives 1800 ticks.
            return judged(breachSeconds) ? (long) breachSeconds * TICKS_PER_SECOND : 0L;
        }

        /** Percent of the timer elapsed since the breach opened. */
        public static int spent(long openedAt, long now, int breachSeconds) {
            long total = ticks(breachSeconds);
            // Guards the division below; a disabled timer reports 0 percent.
            if (total <= 0) return 0;
            // If now is earlier than openedAt, elapsed is clamped to 0 rather than going negative.
            long elapsed = Math.max(0L, now - openedAt);
            // Example: 300 ticks into a 600-tick timer gives 300*100/600 = 50; anything past the
            // end is capped at 100.
            return (int) Math.min((long) KEPT, elapsed * KEPT / total);
        }

        /** The hiss plays every other second until half spent, then every second. */
        public static boolean hisses(int spent, long seconds) {
            // Callers pass the count of verdict passes, so below 50 percent only even passes hiss,
            // and from 50 on every pass does.
            return spent >= KEPT / 2 || seconds % 2 == 0;
        }

        /** Hiss volume in percent. */
        public static int hissLoud(int spent) {
            // Spent 50 gives 40 + 50*60/100 = 70, which warn turns into volume 0.7.
            return 40 + Math.max(0, Math.min(100, spent))
                    * 60 / 100; // 40 → 100
        }

        /** Hiss pitch in percent. */
        public static int hissPitch(int spent) {
            // Spent 50 gives 80 + 30 = 110, which warn plays as pitch 1.1.
            return 80 + Math.max(0, Math.min(100, spent))
                    * 60 / 100; // 80 → 140
        }

        /** Particles per marked surface block. */
        public static int foam(int spent) {
            // Integer division makes this step: spent 33 gives 1 + 990/1000 = 1, spent 34 gives 2,
            // spent 67 gives 3 and spent 100 gives 4.
            return 1 + Math.max(0, Math.min(100, spent))
                    * 30 / 1000; // 1 → 4
        }

        /** Has the timer come due for a breach opened at {@code openedAt}? */
        public static boolean due(long openedAt, long now, int breachSeconds) {
            // Uses raw elapsed ticks rather than the clamped percentage; for a 30-second timer, a
            // breach becomes due exactly 600 ticks after opening, and a disabled timer is never
            // due.
            return judged(breachSeconds) && now - openedAt >= ticks(breachSeconds);
        }

        /**
         * Breadth-first walk over the sources connected to {@code seed},
         * stopping once one more than the cap has been found. Empty when the
         * seed itself is not a source.
         */
        public static List<PondCatalyst.Rules.Cell> walk(Body body, PondCatalyst.Rules.Cell seed, int cap) {
            // Cells come out in breadth-first order with the seed first; evaporate later removes
            // them in this same order.
            List<PondCatalyst.Rules.Cell> found = new ArrayList<>();
            if (!body.isSource(seed)) {
                return found;
            }
            // Collecting cap + 1 cells is enough for isSea to tell a pond from sea without walking
            // the whole sea. With cap 500 the walk stops at 501 cells, and a cap of 0 or less is
            // treated as 1.
            int limit = Math.max(1, cap) + 1;
            var queue = new ArrayDeque<PondCatalyst.Rules.Cell>();
            Set<PondCatalyst.Rules.Cell> seen = new HashSet<>();
            queue.add(seed);
            // Cells are marked seen when they are queued, not when they are polled, so no cell is
            // queued twice.
            seen.add(seed);
            while (!queue.isEmpty() && found.size() < limit) {
                PondCatalyst.Rules.Cell cell = queue.poll();
                found.add(cell);
                // Neighbours come from Cell.step with indices 0 to 5.
                for (int direction = 0; direction < 6; direction++) {
                    PondCatalyst.Rules.Cell next = cell.step(direction);
                    if (!seen.contains(next) && body.isSource(next)) {
                        seen.add(next);
                        queue.add(next);
                    }
                }
            }
            return found;
        }

        /** A walk larger than the cap is open sea, never a pond. */
        public static boolean isSea(int walkSize, int cap) {
            // Uses the same max(1, cap) as walk, so the two agree: with cap 500, a walk of 501 is
            // sea and a walk of 500 is a pond.
            return walkSize > Math.max(1, cap);
        }

        /** A breach needs a former lining that no longer holds. */
        public static boolean breaches(boolean wasLining, boolean nowHolds) {
            return wasLining && !nowHolds;
        }

        /** The pond lives if the hole holds and no member is exposed. */
        public static boolean lives(boolean holds, boolean anyExposed) {
            return holds && !anyExposed;
        }

        /** How many blocks one evaporation batch touches. */
        public static int batch(int remaining) {
            // Clamped at 0 for negative input; with 250 remaining, successive ticks take 100, 100
            // and then 50.
            return Math.max(0, Math.min(remaining, EVAPORATE_PER_TICK));
        }

        /** Translation suffix for the timer's unit. */
        public static String timeWord(int breachSeconds) {
            // Exactly 60 seconds reads as one minute, and other whole minutes use the plural.
            // Everything else stays in seconds, including 0, negatives and 90.
            if (breachSeconds == 60) return "minute";
            if (breachSeconds > 0 && breachSeconds % 60 == 0) return "minutes";
            return "seconds";
        }

        /** The number shown beside the unit. */
        public static int timeFigure(int breachSeconds) {
            // Works with timeWord: 120 gives 2 (minutes), 90 gives 90 (seconds), and a negative
            // value shows 0.
            return breachSeconds > 0 && breachSeconds % 60 == 0
                    ? breachSeconds / 60 : Math.max(0, breachSeconds);
        }
    }

    // ─────────────────────────── the ledger ───────────────────────────

    /** One breach: the hole, the seed source, the grade ordinal and the opening tick. */
    static final class Breach {
        /**
         * hole and seed are packed BlockPos longs: hole is the position breach receives as marked,
         * and seed is the water position its walk starts from. Breach defines no equals or
         * hashCode, so the ledger list and the State maps match entries by identity.
         */
        final long hole;
        final long seed;
        /**
         * WaterGrade ordinal, read back through gradeOf, which gives null for a value out of
         * range.
         */
        final int grade;
        /**
         * Game time when the breach opened; both due and spent measure from it.
         */
        final long at;

        Breach(long hole, long seed, int grade, long at) {
            this.hole = hole;
            this.seed = seed;
            this.grade = grade;
            this.at = at;
        }
    }

    /** The breaches saved with the level, so timers survive restarts. */
    public static final class Ledger extends SavedData {
        /**
         * Name passed with the two factories in of; the saved data is looked up under it.
         */
        static final String NAME = "teldavo_realm_expansion_pond_breaches";

        /** Past this many breaches the oldest are dropped. */
        private static final int MAX = 100;

        /**
         * Kept oldest first: add appends and trims from the front.
         */
        final List<Breach> breaches = new ArrayList<>();

        /**
         * load or the no-argument constructor supplies the instance, so a level without saved
         * breaches starts with an empty list.
         */
        static Ledger of(ServerLevel level) {
            return level.m_8895_().m_164861_(
                    Ledger::load, Ledger::new, NAME);
        }

        void add(Breach breach) {
            breaches.add(breach);
            // The 101st add drops the entry at index 0. judge iterates only the ledger, so a
            // trimmed breach is never judged again.
            while (breaches.size() > MAX) {
                breaches.remove(0);
            }
            m_77762_();
        }

        void remove(Breach breach) {
            // List.remove matches by identity here, so only the exact stored instance is removed,
            // and the following call happens only when something was removed.
            if (breaches.remove(breach)) {
                m_77762_();
            }
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            ListTag list = new ListTag();
            for (Breach breach : breaches) {
                CompoundTag entry = new CompoundTag();
                entry.m_128356_("h", breach.hole);
                entry.m_128356_("s", breach.seed);
                entry.m_128405_("g", breach.grade);
                entry.m_128356_("t", breach.at);
                list.add(entry);
            }
            tag.m_128365_("breaches", list);
            return tag;
        }

        static Ledger load(CompoundTag tag) {
            Ledger ledger = new Ledger();
            // 10 is the compound tag type
            for (Tag raw : tag.m_128437_("breaches", 10)) {
                CompoundTag entry = (CompoundTag) raw;
                // Loaded breaches have no waiting set yet; judge walks them again once their
                // chunks are loaded.
                ledger.breaches.add(new Breach(
                        entry.m_128454_("h"), entry.m_128454_("s"),
                        entry.m_128451_("g"), entry.m_128454_("t")));
            }
            return ledger;
        }
    }

    /** Per-level runtime state over the ledger. */
    static final class State {
        final Ledger ledger;
        /** Breach → its pond as packed source positions. */
        final Map<Breach, Set<Long>> waiting = new HashMap<>();
        /** Breach → the positions still owed an eviction, walk order. */
        final Map<Breach, ArrayDeque<Long>> going = new HashMap<>();

        State(Ledger ledger) {
            this.ledger = ledger;
        }

        /** True when no breach is recorded or evaporating. */
        boolean quiet() {
            return ledger.breaches.isEmpty() && going.isEmpty();
        }
    }

    /**
     * Keyed by dimension. Entries are created lazily by state and removed in onLevelUnload. waits
     * and fed only read this map, so they report nothing for a level until state has been called
     * for it.
     */
    private static final Map<ResourceKey<Level>, State> STATES = new HashMap<>();

    /** Particles per evaporated block. */
    static final int PUFF = 4;

    private static State state(ServerLevel level) {
        // Building a State loads the ledger, so after a restart breaches resume with empty waiting
        // and going maps.
        return STATES.computeIfAbsent(level.m_46472_(),
                key -> new State(Ledger.of(level)));
    }

    private static BlockPos at(PondCatalyst.Rules.Cell cell) {
        return new BlockPos(cell.x(), cell.y(), cell.z());
    }

    private static PondCatalyst.Rules.Cell cell(BlockPos pos) {
        return new PondCatalyst.Rules.Cell(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
    }

    /**
     * The pond is every loaded source of the same grade. A cell in an unloaded chunk counts as not
     * a source, so the walk stops at the edge of loaded chunks.
     */
    private static Rules.Body body(ServerLevel level, WaterGrade grade) {
        return cell -> {
            BlockPos pos = at(cell);
            if (!level.m_46749_(pos)) return false;
            BlockState state = level.m_8055_(pos);
            return state.m_60819_().m_76170_()
                    && SpiritualWater.tierOf(state) == grade;
        };
    }

    private static WaterGrade gradeOf(int ordinal) {
        WaterGrade[] grades = WaterGrade.values();
        // judge treats a null grade as an empty walk and drops the breach.
        return ordinal >= 0 && ordinal < grades.length ? grades[ordinal] : null;
    }

    private static Set<Long> packed(List<PondCatalyst.Rules.Cell> cells) {
        Set<Long> set = new HashSet<>();
        for (PondCatalyst.Rules.Cell cell : cells) {
            // Packs with the same call that waits and fed use for their keys, so membership tests
            // agree.
            set.add(at(cell).m_121878_());
        }
        return set;
    }

    /** Whether the position belongs to a pond that is waiting on a breach. */
    public static boolean waits(Level level, BlockPos pos) {
        // Client levels never hold breach state.
        if (!(level instanceof ServerLevel server)) {
            return false;
        }
        State state = STATES.get(server.m_46472_());
        if (state == null || state.quiet()) {
            return false;
        }
        long key = pos.m_121878_();
        // Scans every waiting pond. A pond that is evaporating stays in waiting, so its positions
        // still count here.
        for (Set<Long> walk : state.waiting.values()) {
            if (walk.contains(key)) {
                return true;
            }
        }
        return false;
    }

    // ─────────────────────────── the event side ───────────────────────────

    /**
     * Called when a block beside a water source changes; a former lining that
     * no longer holds opens a breach.
     */
    public static void changedBeside(Level level, BlockPos pos, BlockState replaced,
            Block was, BlockPos source) {
        if (!(level instanceof ServerLevel server)) {
            return;
        }
        // A non-positive pondBreachSeconds turns the feature off before any world lookup.
        if (!Rules.judged(WaterNumbers.pondBreachSeconds)) {
            return;
        }
        // Goes on only when replaced is a source fluid state, since breach reads the grade from
        // it.
        if (!replaced.m_60819_().m_76170_()) return;
        boolean wasLining = LivingLining.isLining(was.m_49966_());
        // holdsAt is consulted only for a former lining; source is the position tested.
        if (wasLining && Rules.breaches(wasLining, PondCatalyst.holdsAt(server, source))) {
            // pos becomes the seed and source becomes the recorded hole.
            breach(server, pos, replaced, source);
        }
    }

    /** Opens a breach on every water source beside a blasted lining. */
    public static void blasted(ServerLevel level, BlockPos lining) {
        if (!Rules.judged(WaterNumbers.pondBreachSeconds)) {
            return;
        }
        // Each of the six neighbours holding a source calls breach. Once the first neighbour has
        // recorded the pond, later neighbours in the same pond are turned away by waits.
        for (Direction side : Direction.values()) {
            BlockPos pos = lining.m_121945_(side);
            BlockState state = level.m_8055_(pos);
            if (state.m_60819_().m_76170_()) {
                breach(level, pos, state, lining);
            }
        }
    }

    /** Records a breach for the pond around {@code pos}, unless it is sea or already tracked. */
    private static void breach(ServerLevel server, BlockPos pos, BlockState replaced, BlockPos marked) {
        WaterGrade grade = SpiritualWater.tierOf(replaced);
        // Water with no grade, and water that ExposedWater.ownSea reports, opens no breach.
        if (grade == null || ExposedWater.ownSea(server, pos, replaced)) {
            return;
        }
        if (waits(server, pos)) {
            return; // this pond is already waiting on a breach
        }
        // Walk is empty when pos is no longer a source of this grade.
        List<PondCatalyst.Rules.Cell> walk = Rules.walk(
                body(server, grade), cell(pos), WaterNumbers.pondWalkBlocks);
        // With cap 500, a walk of 501 cells is sea and nothing is recorded.
        if (walk.isEmpty() || Rules.isSea(walk.size(), WaterNumbers.pondWalkBlocks)) {
            return;
        }
        State state = state(server);
        // The hole is marked, not pos; the opening time is the current game time, which due and
        // spent measure against.
        Breach breach = new Breach(marked.m_121878_(), pos.m_121878_(), grade.ordinal(),
                server.m_46467_());
        // Only the ledger is persisted; waiting is runtime only and lets waits and fed match
        // positions to this pond.
        state.ledger.add(breach);
        state.waiting.put(breach, packed(walk));
        state.waiting.keySet().removeIf(held -> !state.going.containsKey(held)
                && !state.ledger.breaches.contains(held));

        int seconds = WaterNumbers.pondBreachSeconds;
        // The unit text goes in as an argument with its figure, so 120 seconds renders
        // time.minutes with 2. Only players within TELL_RANGE of the hole receive it.
        tellAround(server, marked, Component.m_237110_(
                KEY + "breached",
                Component.m_237110_(KEY + "time." + Rules.timeWord(seconds),
                        Rules.timeFigure(seconds))));
    }

    /**
     * Mends the waiting breach whose pond contains {@code spot}: the hole is
     * filled with spirit obsidian where possible and the breach is forgotten.
     */
    public static boolean fed(ServerLevel level, BlockPos spot) {
        // Reads STATES without creating an entry, so a level with no state mends nothing.
        State state = STATES.get(level.m_46472_());
        if (state == null || state.quiet()) {
            return false;
        }
        long key = spot.m_121878_();
        Iterator<Map.Entry<Breach, Set<Long>>> waiting = state.waiting.entrySet().iterator();
        while (waiting.hasNext()) {
            Map.Entry<Breach, Set<Long>> held = waiting.next();
            Breach breach = held.getKey();
            // A pond already evaporating cannot be mended, and only a pond whose walk contains
            // spot qualifies.
            if (state.going.containsKey(breach) || !held.getValue().contains(key)) {
                continue;
            }
            BlockPos where = BlockPos.m_122022_(breach.hole);
            // only an open, breakable hole without a block entity is filled
            if (level.m_46749_(where) && !PondCatalyst.holdsAt(level, where)
                    && PondCatalyst.openAt(level, where)
                    && level.m_8055_(where).m_60800_(level, where) >= 0.0F
                    && !level.m_8055_(where).m_155947_()) {
                level.m_7731_(where, SpiritObsidian.SPIRIT_OBSIDIAN.get()
                        .m_49966_(), 3);
            }
            // Removing through the iterator avoids a concurrent modification. The breach is
            // forgotten even if the hole was not filled, for example when it has a block entity or
            // is unbreakable.
            waiting.remove();
            state.ledger.remove(breach);
            tellAround(level, where, Component.m_237115_(KEY + "mended"));
            // At most one pond is mended per call, the first match in the map's iteration order.
            return true;
        }
        return false;
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Runs once per tick in the END phase and never on client levels.
        if (event.phase != TickEvent.Phase.END || event.level.f_46443_) {
            return;
        }
        if (!(event.level instanceof ServerLevel level)) {
            return;
        }
        // This creates the level's state, loading its ledger, on the first server tick; that is
        // what lets waits and fed see saved breaches after a restart.
        State state = state(level);
        if (state.quiet()) {
            return; // no breach exists anywhere in this level
        }
        // Evaporation runs every tick, but judging only when game time is a multiple of
        // VERDICT_PACE, once a second at 20. Because evaporate runs first, a pond condemned by
        // judge starts evaporating on the next tick.
        if (!state.going.isEmpty()) {
            evaporate(level, state);
        }
        if (level.m_46467_() % Rules.VERDICT_PACE == 0) {
            judge(level, state);
        }
    }

    /** Warns for running breaches and settles those whose timer is due. */
    private static void judge(ServerLevel level, State state) {
        long now = level.m_46467_();
        // Iterates over a copy because drop removes from the ledger during the loop.
        for (Breach breach : new ArrayList<>(state.ledger.breaches)) {
            // already evaporating
            if (state.going.containsKey(breach)) {
                continue;
            }
            // unloaded breaches wait until their chunks are loaded
            BlockPos seed = BlockPos.m_122022_(breach.seed);
            BlockPos where = BlockPos.m_122022_(breach.hole);
            if (!level.m_46749_(seed) || !level.m_46749_(where)) {
                continue;
            }
            boolean due = Rules.due(breach.at, now, WaterNumbers.pondBreachSeconds);
            if (!due) {
                // Warnings use the remembered pond; right after a restart there is none, and warn
                // stays silent until the walk below fills it in.
                warn(level, breach, state.waiting.get(breach), now);
            }
            // a known pond is only re-walked once the timer is due
            if (!due && state.waiting.containsKey(breach)) {
                continue;
            }
            WaterGrade grade = gradeOf(breach.grade);
            List<PondCatalyst.Rules.Cell> walk = grade == null
                    ? List.of() : find(level, grade, breach, state);
            if (walk.isEmpty() || Rules.isSea(walk.size(), WaterNumbers.pondWalkBlocks)) {
                // A pond that has vanished or grown into sea is forgotten without a verdict.
                drop(state, breach);
                continue;
            }
            // Refreshes the remembered shape, so waits and fed match the current pond.
            state.waiting.put(breach, packed(walk));
            if (!due) {
                continue;
            }
            boolean anyExposed = false;
            // A single exposed member is enough, so the scan stops at the first one.
            for (PondCatalyst.Rules.Cell cell : walk) {
                if (ExposedWater.exposed(level, at(cell),
                        WaterNumbers.waterMustBeLined)) {
                    anyExposed = true;
                    break;
                }
            }
            // Both conditions are required: a sealed hole with an exposed member still evaporates.
            if (Rules.lives(holeHolds(level, where), anyExposed)) {
                drop(state, breach);
                tellAround(level, where, Component.m_237115_(KEY + "lives"));
                continue;
            }
            // The queue keeps the walk's breadth-first order, starting at the walk's start and
            // spreading outward.
            ArrayDeque<Long> spentWater = new ArrayDeque<>();
            for (PondCatalyst.Rules.Cell cell : walk) {
                spentWater.add(at(cell).m_121878_());
            }
            // The breach stays in waiting and the ledger while evaporating. going is not saved, so
            // after a restart a condemned breach is due at once and is queued again from a fresh
            // walk.
            state.going.put(breach, spentWater);
            tellAround(level, where, Component.m_237115_(KEY + "gone"));
        }
    }

    // ─────────────────────────── the warning ───────────────────────────

    /** Particles and sounds over the pond while its timer runs. */
    private static void warn(ServerLevel level, Breach breach, Set<Long> waiting, long now) {
        // A null or empty set occurs for a breach loaded before its first walk.
        if (waiting == null || waiting.isEmpty()) {
            return;
        }
        int spent = Rules.spent(breach.at, now, WaterNumbers.pondBreachSeconds);
        int motes = Rules.foam(spent);
        RandomSource random = level.m_213780_();
        int sources = waiting.size();
        BlockPos heard = null;
        int marked = 0;
        for (long packed : waiting) {
            if (marked >= Rules.FOAM_SOURCES) break;
            // For ponds larger than FOAM_SOURCES, a source is tried only when the random draw
            // below sources falls under 20, so with 200 sources about one in ten is tried before
            // the surface filter.
            if (sources > Rules.FOAM_SOURCES
                    && random.m_188503_(sources) >= Rules.FOAM_SOURCES) {
                continue; // large ponds are sampled at random
            }
            BlockPos pos = BlockPos.m_122022_(packed);
            if (!level.m_46749_(pos) || !level.m_6425_(pos).m_76170_()
                    || !level.m_6425_(pos.m_7494_()).m_76178_()) {
                continue; // only loaded surface sources are marked
            }
            // Two bursts of motes particles each, just above the surface, the second slightly
            // higher.
            level.m_8767_(ParticleTypes.f_123772_,
                    pos.m_123341_() + 0.5, pos.m_123342_() + 0.95, pos.m_123343_() + 0.5,
                    motes, 0.3, 0.02, 0.3, 0.01);
            level.m_8767_(ParticleTypes.f_123796_,
                    pos.m_123341_() + 0.5, pos.m_123342_() + 0.95 + 0.1, pos.m_123343_() + 0.5,
                    motes, 0.3, 0.05, 0.3, 0.005);
            // The last marked position is where both sounds play.
            heard = pos;
            marked++;
        }
        if (heard == null) {
            heard = BlockPos.m_122022_(breach.hole); // no surface marked: sound at the hole
        }
        // now / VERDICT_PACE counts verdict passes, so the parity test in hisses alternates
        // between passes.
        if (Rules.hisses(spent, now / Rules.VERDICT_PACE)) {
            level.m_5594_(null, heard, SoundEvents.f_12031_, SoundSource.BLOCKS,
                    Rules.hissLoud(spent) / 100f, Rules.hissPitch(spent) / 100f);
        }
        // This second sound plays on every pass whether or not hisses is true, at the same volume
        // and a fixed pitch of 1.0.
        level.m_5594_(null, heard, SoundEvents.f_11773_,
                SoundSource.BLOCKS, Rules.hissLoud(spent) / 100f, 1.0F);
    }

    /**
     * Re-walks the pond from its seed; if the seed is gone, from the first
     * remembered source that still stands.
     */
    private static List<PondCatalyst.Rules.Cell> find(ServerLevel level, WaterGrade grade,
            Breach breach, State state) {
        Rules.Body body = body(level, grade);
        List<PondCatalyst.Rules.Cell> walk = Rules.walk(body,
                cell(BlockPos.m_122022_(breach.seed)), WaterNumbers.pondWalkBlocks);
        if (!walk.isEmpty()) {
            return walk;
        }
        // memory is the last walk; the HashSet's iteration order decides which surviving source
        // the new walk starts from.
        Set<Long> memory = state.waiting.get(breach);
        if (memory != null) {
            for (long packed : memory) {
                PondCatalyst.Rules.Cell cell = cell(BlockPos.m_122022_(packed));
                if (body.isSource(cell)) {
                    return Rules.walk(body, cell, WaterNumbers.pondWalkBlocks);
                }
            }
        }
        // The walk is empty when nothing survives, and judge then drops the breach.
        return walk;
    }

    /**
     * Whether the hole counts as sealed: it holds, or lining is not required
     * and the hole is no longer open.
     */
    private static boolean holeHolds(ServerLevel level, BlockPos hole) {
        if (PondCatalyst.holdsAt(level, hole)) {
            return true;
        }
        // When lining is required only holdsAt counts; otherwise a hole that is no longer open
        // also seals.
        return !WaterNumbers.waterMustBeLined && !PondCatalyst.openAt(level, hole);
    }

    /**
     * Final step for every outcome: vanished, sea, lives, or fully evaporated. Each removal
     * tolerates an entry that is already missing.
     */
    private static void drop(State state, Breach breach) {
        state.waiting.remove(breach);
        state.going.remove(breach);
        state.ledger.remove(breach);
    }

    /** Removes up to one batch of each condemned pond's sources per tick. */
    private static void evaporate(ServerLevel level, State state) {
        // Copies the keys because drop removes entries mid-loop.
        for (Breach breach : new ArrayList<>(state.going.keySet())) {
            ArrayDeque<Long> remaining = state.going.get(breach);
            WaterGrade grade = gradeOf(breach.grade);
            int batch = Rules.batch(remaining.size());
            BlockPos corner = null;
            for (int i = 0; i < batch; i++) {
                // A polled position is consumed even when it is unloaded or changed, so it is
                // never retried.
                BlockPos pos = BlockPos.m_122022_(remaining.poll());
                if (!level.m_46749_(pos)) {
                    continue; // unloaded positions are skipped
                }
                BlockState state_ = level.m_8055_(pos);
                // Only sources still of this breach's grade become air; any other block that has
                // taken the spot is left alone.
                if (state_.m_60819_().m_76170_()
                        && SpiritualWater.tierOf(state_) == grade) {
                    level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                    level.m_8767_(ParticleTypes.f_123796_,
                            pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5,
                            4, 0.3, 0.3, 0.3, 0.02);
                    // corner keeps the last block removed this tick, so the sound plays once per
                    // pond rather than once per block.
                    corner = pos;
                }
            }
            if (corner != null) {
                level.m_5594_(null, corner, SoundEvents.f_11937_,
                        SoundSource.BLOCKS, 1.0F, 1.0F);
                // Called only on ticks where something actually evaporated.
                SpiritualWaterField.forget();
            }
            // 250 queued positions take three ticks (100, 100, 50) before the breach is dropped.
            if (remaining.isEmpty()) {
                drop(state, breach);
            }
        }
    }

    private static void tellAround(ServerLevel level, BlockPos hole, Component message) {
        // Distances are compared squared against 30*30 = 900, measured to the centre of the hole's
        // block.
        double r2 = (double) TELL_RANGE * TELL_RANGE;
        for (ServerPlayer player : level.m_6907_()) {
            if (player.m_20275_(hole.m_123341_() + 0.5, hole.m_123342_() + 0.5,
                    hole.m_123343_() + 0.5) <= r2) {
                player.m_5661_(message, false);
            }
        }
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level) {
            // the ledger is saved with the level; only the runtime state is dropped
            STATES.remove(level.m_46472_());
            ExposedWater.forgetSea(level.m_46472_());
        }
    }

    public static void register(IEventBus modBus) {
        MinecraftForge.EVENT_BUS.register(PondBreach.class);
    }
}
