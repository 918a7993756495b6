/*
 * Watches dropped items on the server while they float in spiritual source water and, after they
 * have soaked long enough, either grows the pond with them or banks them as pieces toward its next
 * expansion. Join and leave events keep a per-level map of watched item ids with soak counters,
 * each level tick advances them, and an item that acts goes either to the growth path or to feed.
 * Feed walks the connected water through the pure Rules, gathers the saved tally onto the walk's
 * lowest cell, adds the item's piece and compares the sum with the size-based requirement. When
 * the sum is enough, it turns one lining cell into a cracking meal with fresh stone beyond it.
 * LevelPond is the only bridge from Rules to real blocks.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.realmexpansion.network.PondShapeSync;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * The pond catalyst. Lying afloat in a pond of spiritual source water, it soaks for a while
 * and then either feeds the pond's tally or grows the pond: when the tally reaches the pond's
 * requirement, one spirit-obsidian lining cell is eaten and the cells beyond it turn to
 * lining, so the pond widens one step at a time.
 *
 * <p>The growth procedure is one pure core, {@link Rules}, written against the
 * {@link Rules.Pond} seam so it can be read and tested apart from a world; the
 * {@link LevelPond} adapter wires it to real blocks, and the event driver below turns
 * floating catalysts into its ledger.
 */
public final class PondCatalyst {
    private PondCatalyst() {}

    /** The pond-catalyst item tag. */
    public static final TagKey<Item> CATALYSTS = ItemTags.create(
            new ResourceLocation("teldavo_realm_expansion", "pond_catalysts"));

    /** The catalyst's name. */
    public static final String NAME = "pond_catalyst";

    /** Translation keys for the pond feedback chat lines; {@code <key><reason>}. */
    private static final String MESSAGE_KEY = "message.teldavo_realm_expansion.pond_catalyst.";

    /** Ticks between stir particles while a catalyst soaks. */
    public static final int PULSE_TICKS = 10;

    /** How far (in blocks) the tally chat line reaches. */
    public static final int TELL_RANGE = 20;

    /** Block-update flags for reshaping the pond: notify clients + neighbours. */
    private static final int PLACE_FLAGS = 3;

    /** Is this stack a pond catalyst? */
    public static boolean is(ItemStack stack) {
        return !stack.m_41619_() && stack.m_204117_(CATALYSTS);
    }

    /**
     * The pond-catalyst growth rules, kept apart from any world so they can be tested in
     * isolation. Written side-blind against a {@link Pond} seam.
     */
    public static final class Rules {
        /** Ticks a catalyst must soak before it acts. */
        public static final int PACE_TICKS = 20;
        /** Most water cells one walk visits. */
        public static final int WALK_BLOCKS = 1000;
        /** Most catalysts watched per level. */
        public static final int WATCH_CAP = 256;
        /** Pieces one catalyst item gives. */
        public static final int LEAST_PIECES = 1;
        /**
         * Floating-point slack. In requirement it stops an exact product such as 6.0000000001 from
         * rounding up to 7, and in better it makes a candidate count as nearer only when it is
         * nearer by more than rounding noise.
         */
        private static final double HAIR = 1e-09;
        /**
         * Side indices run 0 to 3 for the horizontal sides, then 4 for down and 5 for up, so a
         * loop to DOWN visits only horizontal neighbours and a loop to UP visits every side but
         * up.
         */
        public static final int SIDES = 6;
        public static final int DOWN = 4;
        public static final int UP = 5;

        private Rules() {}

        /** One block position, side-blind. */
        public record Cell(int x, int y, int z) {
            /**
             * Adds the offsets for this side from the DX/DY/DZ tables, so side must be 0 to 5. For
             * example, (3,7,2).step(DOWN) gives (3,6,2).
             */
            public Cell step(int side) {
                return new Cell(x + Rules.DX[side], y + Rules.DY[side], z + Rules.DZ[side]);
            }
        }

        /**
         * Per side: 0 is -z, 1 is +z, 2 is -x, 3 is +x, 4 is -y and 5 is +y. The three tables must
         * stay in step with each other and with DOWN and UP.
         */
        private static final int[] DX = {0, 0, -1, 1, 0, 0};
        private static final int[] DY = {0, 0, 0, 0, -1, 1};
        private static final int[] DZ = {-1, 1, 0, 0, 0, 0};

        /** Most open gaps one walk collects for mending. */
        public static final int MEND_CAP = 100;

        /** How many lining cells {@link #between} looks past before giving up. */
        public static final int BETWEEN_MOST = 10;

        /** The seam between the pure rules and a world — what one cell is, side-blind. */
        public interface Pond {
            /** Source water of the pond's grade. */
            boolean isSource(Cell at);

            /** Spirit obsidian lining the pond. */
            boolean isLining(Cell at);

            /** Could a meal legally turn this cell to spirit obsidian? */
            boolean canTurnToStone(Cell at);

            /** Does this water cell touch hardened spirit obsidian? */
            boolean touchesHardened(Cell at);

            /** Either a lining cell or a source — anything a meal need not fill. */
            default boolean holds(Cell at) {
                // LevelPond overrides this with holdsAt, which also counts any-shape spirit
                // obsidian, hardened lining, water of other grades, block entities and unbreakable
                // blocks.
                return isLining(at) || isSource(at);
            }

            /** Is this lining currently cracking? */
            default boolean cracking(Cell at) {
                return false;
            }

            /** Is this cell open — a gap a mend may fill? */
            default boolean isOpen(Cell at) {
                return false;
            }

            /** Is the pond shape round? Defaults to {@code false}, which keeps the slab rules. */
            default boolean round() {
                return false;
            }
        }

        /**
         * One legal next meal: lining cell {@code lining} beside source cell {@code from}, with
         * {@code outward} the cell beyond it and {@code line} the cells that turn to stone.
         */
        public record Meal(Cell lining, Cell from, Cell outward, List<Cell> line) {
            /** A single-cell meal. */
            public Meal(Cell lining, Cell from, Cell outward) {
                // Used when only the cell beyond the lining turns to stone.
                this(lining, from, outward, List.of(outward));
            }
        }

        /**
         * One breadth-first look at the pond around a catalyst: the best meal, how many cells
         * were walked, whether any lining was met, the lowest walked cell, the walked cells and
         * the open gaps to mend.
         */
        public record Walk(Meal meal, int size, boolean stone, Cell anchor, List<Cell> walked, List<Cell> mend) {
            /** A walk with nothing to mend. */
            public Walk(Meal meal, int size, boolean stone, Cell anchor, List<Cell> walked) {
                this(meal, size, stone, anchor, walked, List.of());
            }
        }

        /** Where the pieces fed to a pond are banked, per cell. */
        public interface Ledger {
            long get(Cell at);

            void set(Cell at, long pieces);
        }

        /**
         * The cells that turn to stone when {@code lining} is eaten from {@code from}, or
         * {@code null} when one of them may not.
         */
        public static List<Cell> toLine(Pond pond, Cell lining, Cell from) {
            // Beyond is the eaten cell's mirror of from. The meal counts as within when beyond
            // can't be stoned but a run of lining leads to water, or when a round pond's lining is
            // backed. Otherwise beyond itself must become the new wall. Then every other side of
            // the lining except up and from must already hold or be stoneable. For example, lining
            // (1,0,0) eaten from (0,0,0) looks at beyond (2,0,0) plus (1,0,±1) and (1,-1,0).
            Cell beyond = outward(lining, from);
            List<Cell> out = new ArrayList<>();
            boolean within = !pond.canTurnToStone(beyond) && between(pond, lining, from);
            if (!within && backed(pond, lining, from)) {
                within = true;
            }
            if (!within) {
                if (!pond.canTurnToStone(beyond)) {
                    return null;
                }
                out.add(beyond);
            }
            // Every side but up must be held or turn to stone.
            for (int side = 0; side < UP; side++) {
                Cell next = lining.step(side);
                // When within, beyond is checked like any other side. When not, it was already
                // added above and is skipped here, so it is never listed twice.
                if (!next.equals(from) && (within || !next.equals(beyond)) && !pond.holds(next)) {
                    if (!pond.canTurnToStone(next)) {
                        return null;
                    }
                    out.add(next);
                }
            }
            return out;
        }

        /**
         * Does a straight run of lining, level with {@code from}, lead from {@code lining} to
         * source water within {@link #BETWEEN_MOST} cells?
         */
        public static boolean between(Pond pond, Cell lining, Cell from) {
            // Only a horizontal meal can qualify. The step (dx,dz) is the unit offset from from to
            // lining, so from (0,0,0) with lining (1,0,0) it probes (2,0,0) through (11,0,0). The
            // first source found returns true, and the first cell that is not lining returns
            // false.
            if (lining.y() != from.y() || !pond.isLining(lining)) {
                return false;
            }
            int dx = lining.x() - from.x();
            int dz = lining.z() - from.z();
            Cell cur = lining;
            for (int step = 1; step <= BETWEEN_MOST; step++) {
                cur = new Cell(cur.x() + dx, cur.y(), cur.z() + dz);
                if (pond.isSource(cur)) {
                    return true;
                }
                if (!pond.isLining(cur)) {
                    return false;
                }
            }
            return false;
        }

        /** On a round pond, is the cell one step outward of {@code lining} lining too? */
        public static boolean backed(Pond pond, Cell lining, Cell from) {
            // Holds only on round ponds and only for level meals, where the cell outward of the
            // lining is more lining.
            return pond.round() && lining.y() == from.y()
                    && pond.isLining(outward(lining, from));
        }

        /**
         * Is a candidate better than the best so far? Inside meals first, then higher ones,
         * then those nearer the middle.
         */
        public static boolean better(boolean had, boolean hadIn, int hadY, double hadFar, boolean in, int y, double far) {
            // The first candidate always wins. After that an inside meal beats an outside one, and
            // a higher y beats a lower one. Last comes squared horizontal distance to the middle,
            // which must be smaller by more than HAIR, so exact ties keep the earlier candidate.
            if (!had) {
                return true;
            }
            if (in != hadIn) {
                return in;
            }
            if (y != hadY) {
                return y > hadY;
            }
            return far < hadFar - HAIR;
        }

        /** The cell one step outward of {@code lining} (from {@code from}). */
        public static Cell outward(Cell lining, Cell from) {
            // Mirrors from through lining. A side meal with lining (1,5,0) and from (0,5,0) gives
            // (2,5,0). A floor meal with lining (0,4,0) and from (0,5,0) gives (0,3,0).
            return new Cell(2 * lining.x() - from.x(), 2 * lining.y() - from.y(), 2 * lining.z() - from.z());
        }

        /** The lower of two cells, {@code a} winning ties ({@code null} loses). */
        public static Cell lower(Cell a, Cell b) {
            // Orders by y, then x, then z. This makes the anchor the same cell whatever order the
            // walk visits cells in, which keeps the ledger key stable between calls.
            if (a == null) {
                return b;
            }
            if (b == null) {
                return a;
            }
            if (a.y() != b.y()) {
                return a.y() < b.y() ? a : b;
            }
            if (a.x() != b.x()) {
                return a.x() < b.x() ? a : b;
            }
            return a.z() <= b.z() ? a : b;
        }

        public static Walk walk(Pond pond, Cell start) {
            return walk(pond, start, true);
        }

        public static Walk walk(Pond pond, Cell start, boolean deepens) {
            return walk(pond, start, deepens, false);
        }

        /**
         * Walks the connected source water from {@code start} and picks the next meal, sideways
         * ones before floor ones. Floor meals are only offered when {@code deepens}; cracking
         * lining is skipped when {@code passCracking}.
         */
        public static Walk walk(Pond pond, Cell start, boolean deepens, boolean passCracking) {
            // A start that is not source water of this grade, or that touches hardened spirit
            // obsidian, yields an empty walk of size 0 with no meal, anchor or stone.
            List<Cell> walked = new ArrayList<>();
            if (pond.isSource(start) && !pond.touchesHardened(start)) {
                ArrayDeque<Cell> queue = new ArrayDeque<>();
                Set<Cell> seen = new HashSet<>();
                queue.add(start);
                seen.add(start);
                boolean stone = false;
                Cell anchor = null;
                Set<Cell> gaps = new LinkedHashSet<>();
                List<Cell[]> sides = new ArrayList<>();
                List<Cell[]> floors = new ArrayList<>();
                Set<Cell> offered = new HashSet<>();
                int top = Integer.MIN_VALUE;
                while (!queue.isEmpty()) {
                    Cell here = queue.poll();
                    walked.add(here);
                    anchor = lower(anchor, here);
                    top = Math.max(top, here.y());
                    // Cells touching hardened lining are still walked and counted, but offer no
                    // meals.
                    boolean still = pond.touchesHardened(here);
                    for (int side = 0; side < SIDES; side++) {
                        Cell next = here.step(side);
                        if (pond.isSource(next)) {
                            // The size check comes before the add and seen already holds start, so
                            // a walk never visits more than WALK_BLOCKS cells. The dedup by seen
                            // keeps each cell queued once.
                            if (seen.size() < WALK_BLOCKS && seen.add(next)) {
                                queue.add(next);
                            }
                        } else if (!pond.isLining(next)) {
                            // Open, stoneable neighbours are collected as gaps for mend, except
                            // the one above. The LinkedHashSet drops duplicates and keeps the
                            // order found, and MEND_CAP bounds it.
                            if (side != UP && gaps.size() < MEND_CAP && pond.isOpen(next) && pond.canTurnToStone(next)) {
                                gaps.add(next);
                            }
                        } else {
                            // Any lining neighbour marks the pond as having stone, even one above
                            // or beside a held cell. reason relies on this to tell no_stone apart
                            // from full.
                            stone = true;
                            // The lining above is never a meal, and the lining below becomes a
                            // floor meal only when deepens is set.
                            if (side != UP && !still && (side != DOWN || deepens)) {
                                (side == DOWN ? floors : sides).add(new Cell[]{next, here});
                            }
                        }
                    }
                }
                // The middle of the top layer, which meals are measured against.
                double midX = 0.0;
                double midZ = 0.0;
                int tops = 0;
                for (Cell c : walked) {
                    if (c.y() != top) {
                        continue;
                    }
                    midX += c.x();
                    midZ += c.z();
                    tops++;
                }
                if (tops > 0) {
                    midX /= tops;
                    midZ /= tops;
                }
                // A round pond takes its middle from PondShape instead. Its coordinates are halved
                // here, and a null result leaves the top-layer average in place.
                if (pond.round()) {
                    PondShape.Rules.Middle middle = PondShape.Rules.middleOf(walked);
                    if (middle != null) {
                        midX = middle.x() / 2.0;
                        midZ = middle.z() / 2.0;
                    }
                }
                Meal sideways = pick(pond, sides, offered, midX, midZ, passCracking);
                // Floor meals are considered only when no sideways meal exists, so a pond widens
                // before it deepens.
                Meal floor = sideways != null ? null : pick(pond, floors, offered, midX, midZ, passCracking);
                // gaps is copied so the Walk keeps a fixed list.
                return new Walk(sideways != null ? sideways : floor, walked.size(), stone, anchor, walked,
                        List.copyOf(gaps));
            }
            return new Walk(null, 0, false, null, walked);
        }

        /**
         * offered is shared by the sideways and floor calls, so a lining cell is judged once. The
         * first way that reaches it with a legal line decides it, and later ways to the same cell
         * are skipped.
         */
        private static Meal pick(Pond pond, List<Cell[]> ways, Set<Cell> offered, double midX, double midZ,
                boolean passCracking) {
            Meal best = null;
            boolean bestIn = false;
            double bestFar = 0.0;
            for (Cell[] way : ways) {
                Cell lining = way[0];
                Cell from = way[1];
                if (offered.contains(lining) || passCracking && pond.cracking(lining)) {
                    continue;
                }
                List<Cell> line = toLine(pond, lining, from);
                if (line == null) {
                    continue;
                }
                offered.add(lining);
                // A meal is inside when it is level with from and its beyond can't be stoned. On
                // round ponds it must also have a run of lining back to water.
                boolean in = lining.y() == from.y() && !pond.canTurnToStone(outward(lining, from));
                if (in && pond.round()) {
                    in = between(pond, lining, from);
                }
                double dx = lining.x() - midX;
                double dz = lining.z() - midZ;
                double far = dx * dx + dz * dz;
                // A null best passes had as false, which makes better accept the candidate
                // whatever the placeholder y.
                if (better(best != null, bestIn, best == null ? 0 : best.lining().y(), bestFar, in, lining.y(), far)) {
                    best = new Meal(lining, from, outward(lining, from), List.copyOf(line));
                    bestIn = in;
                    bestFar = far;
                }
            }
            return best;
        }

        /** Pieces a pond of {@code size} cells needs for one meal. */
        public static int requirement(int size, double perEdge, int gradeCost) {
            // A size of 0 or less counts as 1. For example, size 16 with perEdge 1.5 and gradeCost
            // 4 gives ceil(1.5×4) = 6 edges, times 4 = 24 pieces. The result is at least 1 and
            // capped at Integer.MAX_VALUE because the product is taken as a long.
            int blocks = Math.max(1, size);
            int edge = (int) Math.ceil(Math.max(0.0, perEdge) * Math.sqrt(blocks) - HAIR);
            long pieces = (long) Math.max(0, edge) * Math.max(0, gradeCost);
            return (int) Math.min(Integer.MAX_VALUE, Math.max(1L, pieces));
        }

        /** Does this cell have lining on one of its four horizontal sides? */
        public static boolean rim(Pond pond, Cell at) {
            // Checks only sides 0 to 3, so lining above or below does not make a rim.
            for (int side = 0; side < DOWN; side++) {
                if (pond.isLining(at.step(side))) {
                    return true;
                }
            }
            return false;
        }

        /** A pond grows by itself only while it is smaller than {@link #WALK_BLOCKS}. */
        public static boolean growsAlone(int size) {
            // An empty walk (size 0) never grows alone, and neither does one that hit the
            // WALK_BLOCKS cap.
            return size > 0 && size < WALK_BLOCKS;
        }

        public static long fed(long tally, int pieces) {
            // Negative tallies and pieces both count as zero, so a bad saved value can't drag the
            // sum below the new pieces.
            return Math.max(0L, tally) + Math.max(0, pieces);
        }

        public static boolean ready(long tally, int requirement) {
            return tally >= requirement;
        }

        public static long carry(long tally, int requirement) {
            // Keeps the surplus after a meal. A tally of 30 against a need of 24 leaves 6, and a
            // short tally clamps to 0.
            return Math.max(0L, tally - requirement);
        }

        /** Moves every banked piece of the walked cells onto {@code anchor} and returns the sum. */
        public static long gather(Ledger ledger, List<Cell> walked, Cell anchor) {
            // With no anchor nothing moves, which is the case for an empty walk.
            if (anchor == null) {
                return 0L;
            }
            long sum = 0L;
            // For example, 5 pieces at A and 3 at B with anchor A leave A = 8 and B = 0. The
            // anchor is written even when the sum is 0, and it is not cleared inside the loop, so
            // its own pieces are counted once and then overwritten by the sum.
            for (Cell at : walked) {
                long there = ledger.get(at);
                if (there <= 0L) {
                    continue;
                }
                sum += there;
                if (!at.equals(anchor)) {
                    ledger.set(at, 0L);
                }
            }
            ledger.set(anchor, sum);
            return sum;
        }

        public static boolean acts(int ticksSoaked) {
            return ticksSoaked >= PACE_TICKS;
        }

        public static int spent(int inStack) {
            // One piece per act, and none from an empty stack, however many items the stack holds.
            return inStack >= LEAST_PIECES ? 1 : 0;
        }

        public static boolean pulses(int ticksSoaked) {
            // Stirs on ticks 10, 20, … before acting. With PACE_TICKS 20 only tick 10 pulses,
            // because tick 20 acts instead.
            return ticksSoaked > 0 && !acts(ticksSoaked) && ticksSoaked % PULSE_TICKS == 0;
        }
    }

    /** The world adapter for {@link Rules}: one pond of a single water grade. */
    static final class LevelPond implements Rules.Pond {
        /**
         * A pond of one grade. Water of any other grade is not a source here, so walks never cross
         * into it.
         */
        private final Level level;
        private final WaterGrade grade;

        LevelPond(Level level, WaterGrade grade) {
            this.level = level;
            this.grade = grade;
        }

        static BlockPos at(Rules.Cell cell) {
            return new BlockPos(cell.x(), cell.y(), cell.z());
        }

        static Rules.Cell cell(BlockPos pos) {
            return new Rules.Cell(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        }

        @Override
        public boolean isSource(Rules.Cell at) {
            BlockState state = level.m_8055_(at(at));
            // Only source fluid of exactly this grade counts, and flowing water is neither source
            // nor lining.
            return state.m_60819_().m_76170_() && SpiritualWater.tierOf(state) == grade;
        }

        @Override
        public boolean isLining(Rules.Cell at) {
            return level.m_8055_(at(at)).m_60713_(SpiritObsidian.SPIRIT_OBSIDIAN.get());
        }

        @Override
        public boolean canTurnToStone(Rules.Cell at) {
            BlockPos pos = at(at);
            if (level.m_151570_(pos)) {
                return false;
            }
            BlockState state = level.m_8055_(pos);
            if (state.m_155947_()) {
                // Beyond these guards, the pond's own source water and spirit obsidian of any
                // shape or hardened lining are never overwritten either.
                return false;          // block entities stay
            }
            if (state.m_60800_(level, pos) < 0.0F) {
                return false;          // unbreakable blocks stay
            }
            if (SpiritualWater.tierOf(state) != null && state.m_60819_().m_76170_()) {
                return false;          // the pond's own water — that is the eating, not headroom
            }
            return !state.m_204336_(SpiritObsidian.ANY_SHAPE)
                    && !state.m_204336_(HardenedSpiritObsidian.HOLDS);
        }

        @Override
        public boolean holds(Rules.Cell at) {
            return PondCatalyst.holdsAt(level, at(at));
        }

        @Override
        public boolean isOpen(Rules.Cell at) {
            return PondCatalyst.openAt(level, at(at));
        }

        @Override
        public boolean touchesHardened(Rules.Cell at) {
            return HardenedSpiritObsidian.touches(level, at(at));
        }

        @Override
        public boolean cracking(Rules.Cell at) {
            // Lining on a client level never reports cracking, because LiningCracks is asked only
            // for a ServerLevel.
            return level instanceof ServerLevel server
                    && LiningCracks.cracking(server, at(at));
        }

        @Override
        public boolean round() {
            // Reads the shape setting for this side of the level from PondShapeSync.
            return PondShapeSync.round(level.m_5776_());
        }
    }

    /**
     * Does this cell hold the pond — spirit obsidian of any shape, hardened lining, spiritual
     * source water, a block entity or an unbreakable block?
     */
    public static boolean holdsAt(Level level, BlockPos pos) {
        if (level.m_151570_(pos)) {
            return false;
        }
        BlockState state = level.m_8055_(pos);
        // Any-shape spirit obsidian and hardened lining always hold. Otherwise source water of any
        // grade, a block entity or an unbreakable block holds too.
        if (!state.m_204336_(SpiritObsidian.ANY_SHAPE) && !state.m_204336_(HardenedSpiritObsidian.HOLDS)) {
            if (SpiritualWater.tierOf(state) != null && state.m_60819_().m_76170_()) {
                return true;
            }
            if (state.m_155947_()) {
                return true;
            }
            return state.m_60800_(level, pos) < 0.0F;
        }
        return true;
    }

    /**
     * Is this cell open — air, flowing fluid, or anything water may replace that does not
     * hold the pond?
     */
    public static boolean openAt(Level level, BlockPos pos) {
        if (level.m_151570_(pos)) {
            return false;
        }
        BlockState state = level.m_8055_(pos);
        if (state.m_60795_()) {
            return true;
        }
        // Held cells are ruled out before the fluid tests, so spiritual source water never counts
        // as open.
        if (holdsAt(level, pos)) {
            return false;
        }
        // Flowing fluid, meaning a fluid that is present but not a source, is open.
        if (!state.m_60819_().m_76178_() && !state.m_60819_().m_76170_()) {
            return true;
        }
        return state.m_60722_(Fluids.f_76193_);
    }

    /** The saved ledger, keyed by packed block position. */
    private static final class LevelLedger implements Rules.Ledger {
        private final PondLedger saved;

        LevelLedger(PondLedger saved) {
            this.saved = saved;
        }

        @Override
        public long get(Rules.Cell at) {
            // Cells are stored under the packed long of their BlockPos, so every cell maps to one
            // entry in PondLedger.
            return saved.pieces(LevelPond.at(at).m_121878_());
        }

        @Override
        public void set(Rules.Cell at, long pieces) {
            saved.setPieces(LevelPond.at(at).m_121878_(), pieces);
        }
    }

    /** How long one watched item has soaked. */
    static final class Soak {
        /**
         * Counts consecutive ticks afloat. It is set back to 0 when the item leaves the water,
         * stops qualifying or acts.
         */
        int ticks;
    }

    /** Watched item entities by level key, then entity id. */
    private static final Map<String, Map<Integer, Soak>> WATCHED = new HashMap<>();

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        // Client-side levels never watch items.
        if (event.getLevel().f_46443_) {
            return;
        }
        if (event.getEntity() instanceof ItemEntity item) {
            // Only catalysts and items with a growth level are watched. Once a level watches
            // WATCH_CAP items, newcomers are skipped and are picked up only if they join a level
            // again.
            if (!is(item.m_32055_()) && PondGrowth.levelOf(item.m_32055_()) < 0) {
                return;
            }
            Map<Integer, Soak> watching = WATCHED.computeIfAbsent(key(event.getLevel()), id -> new HashMap<>());
            if (watching.size() >= Rules.WATCH_CAP) {
                return;
            }
            // putIfAbsent keeps an existing counter, so a repeated join does not reset the soak.
            watching.putIfAbsent(item.m_19879_(), new Soak());
        }
    }

    @SubscribeEvent
    public static void onEntityLeave(EntityLeaveLevelEvent event) {
        if (event.getLevel().f_46443_) {
            return;
        }
        Map<Integer, Soak> watching = WATCHED.get(key(event.getLevel()));
        if (watching != null) {
            watching.remove(event.getEntity().m_19879_());
        }
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Runs once per tick, at the end phase, and only on server levels.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        if (event.level.f_46443_) {
            return;
        }
        if (event.level instanceof ServerLevel level) {
            Map<Integer, Soak> watching = WATCHED.get(key(level));
            if (watching != null && !watching.isEmpty()) {
                soak(level, watching);
            }
        }
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        if (event.getLevel().m_5776_()) {
            return;
        }
        // Drops the whole per-level map, so its counters don't outlive the level.
        WATCHED.remove(key(event.getLevel()));
    }

    private static String key(LevelAccessor level) {
        // Levels key by dimension id. Any other accessor falls back to its string form.
        return level instanceof Level real ? real.m_46472_().m_135782_().toString() : String.valueOf(level);
    }

    static List<Map.Entry<Integer, Soak>> candidates(Map<Integer, Soak> watching) {
        // A snapshot, so soak can remove entries from watching while it loops.
        return new ArrayList<>(watching.entrySet());
    }

    /** Advances every watched item; one that has soaked long enough grows or feeds its pond. */
    private static void soak(ServerLevel level, Map<Integer, Soak> watching) {
        for (Map.Entry<Integer, Soak> entry : candidates(watching)) {
            // Looks the item up by id on each tick. An id that no longer resolves to a live item
            // entity falls through to removal at the end of the loop.
            Entity raw = level.m_6815_(entry.getKey());
            if (raw instanceof ItemEntity item && !item.m_213877_()) {
                Soak soak = entry.getValue();
                // A stack that stopped qualifying keeps its entry with the counter reset, so it
                // resumes if it changes back.
                if (!is(item.m_32055_()) && PondGrowth.levelOf(item.m_32055_()) < 0) {
                    soak.ticks = 0;
                    continue;
                }
                BlockPos spot = spotFor(level, item);
                if (spot == null) {
                    soak.ticks = 0;
                    continue;
                }
                // ticks is cleared before acting, so an attempt that a claim or failed growth
                // blocks retries only after another PACE_TICKS.
                soak.ticks++;
                if (!Rules.acts(soak.ticks)) {
                    if (Rules.pulses(soak.ticks)) {
                        stir(level, item);
                    }
                    continue;
                }
                soak.ticks = 0;
                ItemStack stack = item.m_32055_();
                int block = PondGrowth.levelOf(stack);
                // A growth item grows rings and layers through PondGrowth. A claim or a failed
                // grow spends nothing.
                if (block >= 0) {
                    if (PondClaims.holdsGrowth(level, item, spot, PondGrowth.Rules.rings(block),
                            PondGrowth.Rules.layers(block)) || !PondGrowth.grow(level, spot, stack,
                            PondGrowth.Rules.rings(block), PondGrowth.Rules.layers(block))) {
                        continue;
                    }
                    spend(item, stack, Rules.spent(stack.m_41613_()));
                    burst(level, item, spot);
                    continue;
                }
                // A full stack of catalyst grows one ring with no layers and is used up whole.
                // Smaller stacks feed one piece at a time.
                if (PondGrowth.Rules.fullStack(stack.m_41613_(), stack.m_41741_())) {
                    if (PondClaims.holdsGrowth(level, item, spot, 1, 0) || !PondGrowth.grow(level, spot, stack, 1, 0)) {
                        continue;
                    }
                    spend(item, stack, stack.m_41613_());
                    burst(level, item, spot);
                    continue;
                }
                feed(level, item, spot);
                continue;
            }
            watching.remove(entry.getKey());
        }
    }

    /** The spiritual source water the item floats in — at its feet or just below — or {@code null}. */
    private static BlockPos spotFor(Level level, ItemEntity item) {
        // Checks the item's own block first, then the one below, for source water of any grade.
        BlockPos at = item.m_20183_();
        if (floatsIn(level, at)) {
            return at;
        }
        BlockPos below = at.m_7495_();
        return floatsIn(level, below) ? below : null;
    }

    private static boolean floatsIn(Level level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        return state.m_60819_().m_76170_() && SpiritualWater.tierOf(state) != null;
    }

    /** Feeds one piece to the pond at {@code spot}, eating a meal once the tally is ready. */
    private static void feed(ServerLevel level, ItemEntity item, BlockPos spot) {
        // The grade is taken from the spot, and walks stay within that grade.
        WaterGrade grade = SpiritualWater.tierOf(level.m_8055_(spot));
        if (grade == null) {
            return;
        }
        LevelPond pond = new LevelPond(level, grade);
        Rules.Cell start = LevelPond.cell(spot);
        // Feeding never deepens the pond, so only sideways meals are eaten here.
        Rules.Walk walk = Rules.walk(pond, start, false);
        ItemStack stack = item.m_32055_();
        // A claimed meal returns before anything is mended, banked or spent.
        if (walk.meal() != null && PondClaims.holdsMeal(level, item, spot, walk.meal())) {
            return;
        }
        // PondBreach is fed on every feed that gets this far. When there is no meal, a mend it
        // reports is still paid for with one piece.
        boolean mended = PondBreach.fed(level, spot);
        if (walk.meal() == null) {
            if (mended) {
                spend(item, stack, Rules.spent(stack.m_41613_()));
                burst(level, item, spot);
                return;
            }
            // With no meal and no mend, the nearest player hears why, and the item is kept.
            tell(level, spot, Component.m_237110_(MESSAGE_KEY + reason(pond, start, walk), stack.m_41786_()));
            return;
        }
        PondLedger saved = PondLedger.of(level);
        LevelLedger ledger = new LevelLedger(saved);
        // Gathering comes first, so pieces banked on any walked cell, including from before the
        // pond changed shape, count toward this meal.
        long tally = Rules.gather(ledger, walk.walked(), walk.anchor());
        int given = Rules.spent(stack.m_41613_());
        tally = Rules.fed(tally, given);
        int need = Rules.requirement(walk.size(), WaterNumbers.pondCatalystPerEdge, WaterNumbers.catalystCost(grade));
        // Chooses the strain message when PondGeyser says the tally shows, passing the strain and
        // 10 as extra arguments.
        tellAround(level, spot,
                PondGeyser.Rules.shows(tally, need)
                        ? Component.m_237110_(MESSAGE_KEY + "tally_strain",
                                stack.m_41786_(), tally, need, PondGeyser.Rules.strain(tally, need), 10)
                        : Component.m_237110_(MESSAGE_KEY + "tally",
                                stack.m_41786_(), tally, need));
        Rules.Cell anchor = walk.anchor();
        // Gaps are filled before the meal, whatever the tally.
        mend(level, pond, walk.mend());
        // A geyser burst takes precedence over eating and wipes the tally.
        if (PondGeyser.Rules.bursts(tally, need)) {
            PondGeyser.burst(level, item, walk.walked(), walk.meal());
            tally = 0L;
        } else if (Rules.ready(tally, need) && eat(level, grade, walk.meal())) {
            tally = Rules.carry(tally, need);
            // The eaten lining may sit below the old anchor, so the surplus moves to the lower
            // cell. The old anchor is zeroed first, and the next line then writes the tally, which
            // also holds when both are the same cell.
            anchor = Rules.lower(anchor, walk.meal().lining());
            ledger.set(walk.anchor(), 0L);
        }
        ledger.set(anchor, tally);
        // Stamps the game time of this feed at the anchor's packed position.
        saved.setFedAt(LevelPond.at(anchor).m_121878_(), level.m_46467_());
        // The piece is spent whether or not a meal was eaten, since it is banked in the tally.
        spend(item, stack, given);
        burst(level, item, spot);
    }

    /** Lets a small pond eat one meal by itself; true when it did. */
    public static boolean growsByItself(ServerLevel level, BlockPos pos) {
        BlockState water = level.m_8055_(pos);
        WaterGrade grade = SpiritualWater.tierOf(water);
        if (grade != null && water.m_60819_().m_76170_()) {
            // Only cells with lining on a horizontal side try, which keeps the walk away from
            // water deep inside a pond.
            if (!Rules.rim(new LevelPond(level, grade), LevelPond.cell(pos))) {
                return false;
            }
            LevelPond pond = new LevelPond(level, grade);
            // Walks without deepening and skips lining that is already cracking, so a pond eats at
            // most one new cell of its wall per call while cracks are pending.
            Rules.Walk walk = Rules.walk(pond, LevelPond.cell(pos), false, true);
            if (walk.meal() != null && Rules.growsAlone(walk.size())) {
                if (PondClaims.holdsAlone(level, walk.meal())) {
                    return false;
                }
                return eat(level, grade, walk.meal());
            }
            return false;
        }
        return false;
    }

    /**
     * Takes given items off the stack. A stack left with items is written back to the entity and
     * passed to SteepingKept.hold.
     */
    private static void spend(ItemEntity item, ItemStack stack, int given) {
        stack.m_41774_(given);
        if (stack.m_41619_()) {
            item.m_146870_();
        } else {
            item.m_32045_(stack);
            SteepingKept.hold(item);
        }
    }

    /** Turns the meal's line to stone and sets its lining cracking; false if the meal no longer fits. */
    private static boolean eat(ServerLevel level, WaterGrade grade, Rules.Meal meal) {
        BlockPos from = LevelPond.at(meal.from());
        BlockPos lining = LevelPond.at(meal.lining());
        BlockState state = level.m_8055_(from);
        // Rechecks the world, since the walk may be stale: from must still be this grade, and
        // lining must still be spirit obsidian that is not cracking.
        if (SpiritualWater.tierOf(state) != grade) {
            return false;
        }
        if (!level.m_8055_(lining).m_60713_(SpiritObsidian.SPIRIT_OBSIDIAN.get())) {
            return false;
        }
        if (LiningCracks.cracking(level, lining)) {
            return false;
        }
        // Places the new wall before setting the lining cracking, so the cells around the eaten
        // cell are sealed before it can turn.
        for (Rules.Cell cell : meal.line()) {
            grow(level, LevelPond.at(cell));
        }
        // LiningCracks receives the from cell's state along with the lining.
        LiningCracks.crack(level, lining, state);
        return true;
    }

    /** Replaces a cracked lining cell with {@code water}, with particles and sounds. */
    static void crumble(ServerLevel level, BlockPos lining, BlockState water) {
        if (!level.m_46749_(lining)) {
            return;
        }
        BlockState stone = level.m_8055_(lining);
        // Does nothing unless the cell is still spirit obsidian, so a lining that was mined or
        // replaced meanwhile is left alone.
        if (!stone.m_60713_(SpiritObsidian.SPIRIT_OBSIDIAN.get())) {
            return;
        }
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, stone), lining.m_123341_() + 0.5,
                lining.m_123342_() + 0.5, lining.m_123343_() + 0.5, 20, 0.3, 0.3, 0.3, 0.05);
        // The water is placed with flags 3, then the block-break effect for the water state and
        // two sounds follow.
        level.m_7731_(lining, water, PLACE_FLAGS);
        level.m_46796_(2001, lining, Block.m_49956_(water));
        level.m_5594_(null, lining, SoundEvents.f_11983_, SoundSource.BLOCKS, 1.0F, 1.0F);
        level.m_5594_(null, lining, SoundEvents.f_11998_, SoundSource.BLOCKS, 0.4F, 0.6F);
        level.m_8767_(ParticleTypes.f_123759_, lining.m_123341_() + 0.5, lining.m_123342_() + 0.8,
                lining.m_123343_() + 0.5, 10, 0.3, 0.2, 0.3, 0.01);
    }

    /** Places spirit obsidian, breaking an essence cluster there first. */
    private static void grow(ServerLevel level, BlockPos at) {
        // An essence cluster in the way is broken first, not overwritten.
        if (level.m_8055_(at).m_60713_(SpiritObsidian.ESSENCE_CLUSTER.get())) {
            level.m_46961_(at, true);
        }
        level.m_7731_(at, SpiritObsidian.SPIRIT_OBSIDIAN.get().m_49966_(), PLACE_FLAGS);
    }

    private static void mend(ServerLevel level, LevelPond pond, List<Rules.Cell> gaps) {
        for (Rules.Cell cell : gaps) {
            // Each gap is rechecked, since the world may have changed since the walk.
            if (pond.isOpen(cell) && pond.canTurnToStone(cell)) {
                grow(level, LevelPond.at(cell));
            }
        }
    }

    /** Why a walk found no meal — the suffix of the explanation's translation key. */
    static String reason(LevelPond pond, Rules.Cell start, Rules.Walk walk) {
        // Checked in order: the start touches hardened lining; no lining was met; a deepening walk
        // would find a floor meal, which feeding never takes; otherwise the pond is full.
        if (pond.touchesHardened(start)) {
            return "held";
        }
        if (!walk.stone()) {
            return "no_stone";
        }
        return Rules.walk(pond, start, true).meal() != null ? "widens_only" : "full";
    }

    private static void stir(ServerLevel level, ItemEntity item) {
        level.m_8767_(ParticleTypes.f_123789_, item.m_20185_(), item.m_20186_() + 0.2, item.m_20189_(), 10, 0.15, 0.1,
                0.15, 0.02);
    }

    private static void burst(ServerLevel level, ItemEntity item, BlockPos spot) {
        level.m_8767_(ParticleTypes.f_123789_, item.m_20185_(), item.m_20186_() + 0.3, item.m_20189_(), 20, 0.4, 0.3,
                0.4, 0.05);
        level.m_8767_(ParticleTypes.f_123810_, item.m_20185_(), item.m_20186_() + 0.4, item.m_20189_(), 10, 0.3, 0.2,
                0.3, 0.03);
        level.m_5594_(null, spot, SoundEvents.f_144243_, SoundSource.BLOCKS, 0.6F, 0.7F);
    }

    /** Shows {@code what} to the nearest player within 16 blocks. */
    private static void tell(ServerLevel level, BlockPos spot, Component what) {
        // Reaches only the single nearest player within 16 blocks of the spot's centre.
        Player near = level.m_45924_(spot.m_123341_() + 0.5, spot.m_123342_() + 0.5, spot.m_123343_() + 0.5, 16.0,
                false);
        if (near != null) {
            near.m_5661_(what, true);
        }
    }

    /** Shows {@code what} to every player within {@link #TELL_RANGE} blocks. */
    private static void tellAround(ServerLevel level, BlockPos spot, Component what) {
        // Compares squared distances, so 20 blocks becomes 400 and no square root is needed.
        double reach = (double) TELL_RANGE * TELL_RANGE;
        for (ServerPlayer player : level.m_6907_()) {
            if (player.m_20275_(spot.m_123341_() + 0.5, spot.m_123342_() + 0.5, spot.m_123343_() + 0.5) <= reach) {
                player.m_5661_(what, true);
            }
        }
    }

    public static void register(IEventBus modBus) {
        // Registers the static handlers on the Forge bus. modBus is not used.
        MinecraftForge.EVENT_BUS.register(PondCatalyst.class);
    }
}
