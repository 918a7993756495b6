/*
 * Grows, one second per call to split, a web of cracking lines outward from a dropped stone,
 * keeping all progress in the item entity's persistent data under TAG. Each call rebuilds every
 * line's cells from a seed made of the entity's UUID and the anchor, works out from tier and
 * config how far lines may have reached, and hands each newly reached cell to open. open finds the
 * surface near the line's last height, checks PondClaims, and cracks through UnstableStones; its
 * outcome decides whether the line advances, waits for a loaded chunk, or ends. Notices to the
 * thrower go out at most once each, tracked by bits in TOLD.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.realmexpansion.config.StoneConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.SplittableRandom;
import java.util.UUID;
import java.util.function.IntPredicate;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;

/**
 * While it rests on the ground a stone cracks outward — lines in the earth that lengthen from the
 * anchor over the seconds the stone lies there — and where each line reaches, the ground cracks.
 * A stone moved more than a block starts its web over from where it now rests.
 *
 * <p>The block under the stone itself is never opened by a line.</p>
 *
 * <p>A line that reaches spawn or claimed ground stops there, and the owner is told once.</p>
 *
 * <p>Each line's bearing and wander are read from the dropped stack's own {@link UUID} and the
 * stone's resting block, never stored, so two stones crack different webs.</p>
 *
 * <p>A line waits while the ground ahead of it is in an unloaded chunk.</p>
 *
 * <p>The numbers are worked out by {@link Rules}.</p>
 */
public final class StoneFissures {
    private StoneFissures() {
    }

    /** The game-free truth of the web: how much of it opens, and along whose ground. */
    public static final class Rules {
        /** Lines a stone throws. */
        public static final int COUNT = 10;

        /**
         * Bounds for the configured number of lines; 0 lets a stone throw none.
         */
        public static final int LEAST_COUNT = 0;
        public static final int MOST_COUNT = 30;

        /** Tenths of a block a line lengthens each second at full strength. */
        public static final int PACE = 10;

        /**
         * Bounds for the configured pace, in tenths of a block per second.
         */
        public static final int LEAST_PACE = 10;
        public static final int MOST_PACE = 100;

        /** The share of the reach, in percent, a line runs. */
        public static final int RUN = 100;

        /**
         * Bounds for the configured run percent, so a line always runs at least a tenth of the
         * reach.
         */
        public static final int LEAST_RUN = 10;
        public static final int MOST_RUN = 100;

        /**
         * The configured reach is held between LEAST_REACH and MOST_REACH blocks before any
         * scaling.
         */
        public static final int LEAST_REACH = 0;

        public static final int MOST_REACH = 30;

        public static final int PACE_SECONDS = 10;
        public static final int STEP = 1;

        /** The most, in degrees, a line may wander from its heading. */
        public static final int WANDER_DEGREES = 30;

        /** No surface was found. */
        public static final int NONE = Integer.MIN_VALUE;

        private Rules() {
        }

        /**
         * Clamps written into [least, most]: held(50, 0, 30) is 30 and held(-5, 0, 30) is 0.
         */
        static int held(int written, int least, int most) {
            return Math.max(least, Math.min(most, written));
        }

        public static int count(int written) {
            return held(written, LEAST_COUNT, MOST_COUNT);
        }

        public static int pace(int written) {
            return held(written, LEAST_PACE, MOST_PACE);
        }

        /** The strength of a tier in percent of tier 3's; a stable tier has none. */
        public static int strength(int tier) {
            // Only a tier that UnstableStones counts as unstable gets a strength, and TIER_PERCENT
            // is indexed only after that check.
            if (!UnstableStones.Rules.unstable(tier)) {
                return 0;
            }
            // Integer division truncates; tier 3 itself comes out at 100.
            return UnstableStones.Rules.TIER_PERCENT[tier] * 100
                / UnstableStones.Rules.TIER_PERCENT[3];
        }

        /**
         * How far each line may reach at last: the reach, scaled by the run percent and the tier's
         * strength, never past the reach itself.
         */
        public static int run(int tier, int reach, int runPercent) {
            // Long arithmetic in this order, truncating at each division: reach 20, run 50 and
            // strength 100 give 20 * 50 / 100 = 10, then 10 * 100 / 100 = 10; strength 200 would
            // give 20. A reach above 30 is first held at 30.
            long run = (long) held(reach, LEAST_REACH, MOST_REACH)
                * held(runPercent, LEAST_RUN, MOST_RUN) / 100L * strength(tier) / 100L;
            // A strength above 100 cannot push the run past the held reach, and a stable tier
            // gives 0.
            return (int) Math.max(0, Math.min(held(reach, LEAST_REACH, MOST_REACH), run));
        }

        /**
         * How far each line has reached after resting {@code seconds}: pace times strength, in
         * thousandths of a block per second, rounded up and held at the run.
         */
        public static int length(int tier, int seconds, int pace, int run) {
            // No time rested or no room to run means nothing has been reached yet.
            if (seconds <= 0 || run <= 0) {
                return 0;
            }
            // Pace in tenths times strength in percent gives thousandths of a block per second:
            // pace 10 at strength 100 is 1000, one block a second.
            long pacePerSecond = (long) pace(pace) * strength(tier);
            // Adding 999 rounds up: pace 15 at strength 50 is 750 a second, so 2 seconds give
            // (1500 + 999) / 1000 = 2 rather than 1.5.
            long reached = (seconds * pacePerSecond + 999) / 1000;
            return (int) Math.min((long) run, reached);
        }

        /** Only a stone on the ground and out of any fluid grows its web. */
        public static boolean rests(boolean onGround, boolean inWater) {
            // split passes the entity's m_20069_ or m_20077_ reading as inWater.
            return onGround && !inWater;
        }

        /** A stone moved more than a block starts its web over. */
        public static boolean moved(int dx, int dy, int dz) {
            // Each axis is checked alone: a shift of one block on every axis keeps the web, two on
            // any single axis restarts it.
            return Math.abs(dx) > 1 || Math.abs(dy) > 1 || Math.abs(dz) > 1;
        }

        /** The block under the stone, which no line opens. */
        public static boolean underStone(int dx, int dz) {
            // Offsets are relative to the anchor, so only the stone's own column matches.
            return dx == 0 && dz == 0;
        }

        /**
         * Stateless and deterministic: each round xors the high bits into the low ones and
         * multiplies, so neighbouring inputs such as seed + 1 and seed + 2 give unrelated outputs.
         */
        static long mix(long z) {
            z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
            z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
            return z ^ (z >>> 31);
        }

        /** One stone's whole web hangs on the dropped stack's own {@link UUID} and its anchor. */
        public static long seed(long mostBits, long leastBits, long anchor) {
            // Rotating the low half by 32 before the xor keeps the two UUID halves from lining up
            // bit for bit; the anchor joins after one mix, so moving the stone gives a different
            // web.
            return mix(mix(mostBits ^ Long.rotateLeft(leastBits, 32)) ^ anchor);
        }

        /**
         * The bearing of one line of the web, in degrees: the web splits the full circle evenly
         * among its lines, each nudged by up to a quarter of a gap.
         */
        public static double heading(int index, int count, long seed) {
            if (count <= 0) {
                return 0D;
            }
            double gap = 360D / count;
            // Seeded only from seed and index, so every call gets the same bearing for the same
            // line.
            SplittableRandom random = new SplittableRandom(mix(seed + index));
            return index * gap + (random.nextDouble() * 2D - 1D) * gap / 4D;
        }

        /** Whether a cell lies inside the circle of radius {@code run}, plus half a block. */
        public static boolean within(int dx, int dz, int run) {
            if (run <= 0) {
                return false;
            }
            // Compares squares to avoid roots: distance <= run + 0.5 becomes 4 * (dx² + dz²) <=
            // (2run + 1)². For run 2 the bound is 25, so (2, 1) at 20 is inside and (2, 2) at 32
            // is outside.
            long diameter = 2L * run + 1L;
            return 4L * ((long) dx * dx + (long) dz * dz) <= diameter * diameter;
        }

        /**
         * Every cell one line crosses, in order from the stone outward, wandering up to
         * {@link #WANDER_DEGREES} from its heading and stopping where it leaves the circle of
         * {@link #within}.
         */
        public static int[][] path(int index, int count, long seed, int run) {
            List<int[]> cells = new ArrayList<>();
            // No lines or no run yields no cells.
            if (run <= 0 || count <= 0) {
                return new int[0][];
            }
            double heading = Math.toRadians(heading(index, count, seed));
            double deflection = Math.toRadians(WANDER_DEGREES);
            // Seeded from seed and index, so a line always wanders the same way; split depends on
            // this because its stored counts index into a path rebuilt on every call.
            SplittableRandom purse =
                new SplittableRandom(mix(seed ^ mix(index + 1L)));
            double wander = 0D;
            double x = 0D;
            double z = 0D;
            int lastX = 0;
            int lastZ = 0;
            // Each pass moves one block along heading plus wander; run * 4 passes bound the loop
            // even when rounding keeps landing on the same cell.
            for (int moved = 0; moved < run * 4; moved++) {
                // The wander drifts by up to half the limit per step, ±15 degrees, and is held
                // within ±30.
                wander = Math.max(-deflection, Math.min(deflection,
                    wander + (purse.nextDouble() * 2D - 1D) * deflection / 2D));
                x += Math.cos(heading + wander);
                z += Math.sin(heading + wander);
                // Each move is one block long, so between passes the rounded cell changes by at
                // most one on each axis.
                int cx = (int) Math.round(x);
                int cz = (int) Math.round(z);
                // Repeats of the last cell and the stone's own cell are skipped without ending the
                // line.
                if (cx == lastX && cz == lastZ || underStone(cx, cz)) {
                    continue;
                }
                // The first cell outside the circle ends the whole path, even if the wander would
                // bring it back inside.
                if (!within(cx, cz, run)) {
                    break;
                }
                cells.add(new int[]{ cx, cz });
                lastX = cx;
                lastZ = cz;
            }
            return cells.toArray(new int[0][]);
        }

        /** How many leading cells of the path lie within {@code length}. */
        public static int reached(int[][] path, int length) {
            // Stops at the first cell outside length, so a cell counts only when all cells before
            // it do; length 0 counts nothing because within rejects a run of 0.
            int done = 0;
            while (done < path.length && within(path[done][0], path[done][1], length)) {
                done++;
            }
            return done;
        }

        /** The two cells beside {@code to}, square to the step from {@code from}. */
        public static int[][] sides(int[] from, int[] to) {
            // Turns the step a quarter turn each way: from (2, 2) to (3, 2) the step is (1, 0),
            // giving (3, 3) and (3, 1).
            int dx = to[0] - from[0];
            int dz = to[1] - from[1];
            return new int[][]{
                { to[0] - dz, to[1] + dx },
                { to[0] + dz, to[1] - dx }
            };
        }

        /**
         * The surface near {@code lastY}: a solid block with open room above it, searched from one
         * above to one below; {@link #NONE} when there is none.
         */
        public static int ground(int lastY, IntPredicate solid, IntPredicate open) {
            // Tries one above, level, then one below, so the highest match wins and a line climbs
            // or drops at most one block per cell.
            for (int y = lastY + 1; y >= lastY - 1; y--) {
                if (solid.test(y) && open.test(y + 1)) {
                    return y;
                }
            }
            return NONE;
        }
    }

    /** How opening one cell came out. */
    private enum Outcome { OPENED, WAIT, ENDED, SPAWN, CLAIMED }

    /** The outcome of one cell, and the height the line stands at after it. */
    private record Step(Outcome outcome, int y) {
    }

    /**
     * Grows the web of a resting stone by one second and opens every cell its lines have newly
     * reached. A sealed stone stays calm and only says so.
     */
    static void split(ServerLevel level, ItemEntity dart, int tier, boolean sealed, Player owner) {
        // A stone that is not resting counts no second and writes nothing.
        if (!Rules.rests(dart.m_20096_(), dart.m_20069_() || dart.m_20077_())) {
            return;
        }
        CompoundTag tag = dart.getPersistentData();
        // The sub-tag under TAG holds all progress and is written back into tag before each later
        // return.
        CompoundTag fissures = tag.m_128469_(TAG);
        // A sealed stone is handled before any anchor or time is recorded, so its web never begins
        // while sealed.
        if (sealed) {
            tellOnce(dart, fissures, TOLD_CALM, "message.teldavo_realm_expansion.unstable_stone.calm",
                ChatFormatting.LIGHT_PURPLE);
            tag.m_128365_(TAG, fissures);
            return;
        }
        BlockPos standing = dart.m_20183_();
        // 4: a long tag
        BlockPos anchor = fissures.m_128425_(ANCHOR, 4) ? BlockPos.m_122022_(fissures.m_128454_(ANCHOR)) : null;
        // No stored anchor, or a move of more than a block, restarts the web where the stone now
        // stands.
        if (anchor == null || Rules.moved(
            standing.m_123341_() - anchor.m_123341_(), standing.m_123342_() - anchor.m_123342_(),
            standing.m_123343_() - anchor.m_123343_()
        )) {
            // Only the TOLD bits survive a restart, so notices already sent are not repeated;
            // seconds, opened counts and heights are dropped.
            int told = fissures.m_128451_(TOLD);
            fissures = new CompoundTag();
            fissures.m_128405_(TOLD, told);
            anchor = standing;
            fissures.m_128356_(ANCHOR, anchor.m_121878_());
        }
        // Seconds stop at Integer.MAX_VALUE instead of wrapping negative.
        int seconds = fissures.m_128451_(SECONDS);
        if (seconds < Integer.MAX_VALUE) {
            seconds++;
        }
        fissures.m_128405_(SECONDS, seconds);
        int count = Rules.count(StoneConfig.fissures());
        int[] opened = fissures.m_128465_(OPENED);
        int[] ground = fissures.m_128465_(GROUND);
        // Fresh lines, or a configured count that no longer matches the stored arrays, start every
        // line over at zero cells opened.
        if (opened.length != count || ground.length != count) {
            opened = new int[count];
            ground = new int[count];
            // Lines start at the level of the block the stone rests on.
            Arrays.fill(ground, anchor.m_123342_() - 1);
        }
        // Despite the name, reach holds the run from Rules.run, the farthest any line may go.
        int reach = Rules.run(tier, StoneConfig.unstableReach(), StoneConfig.fissureRun());
        int length = Rules.length(tier, seconds, StoneConfig.fissurePace(), reach);
        UUID identity = dart.m_20148_();
        // The same UUID and anchor rebuild the same web each second, which keeps the stored cell
        // counts pointing at the same cells.
        long seed = Rules.seed(
            identity.getMostSignificantBits(), identity.getLeastSignificantBits(), anchor.m_121878_()
        );
        boolean lengthened = false;
        Outcome held = null;
        for (int index = 0; index < count; index++) {
            // An ENDED line is not reopened until the web restarts.
            if (opened[index] == ENDED) {
                continue;
            }
            int[][] line = Rules.path(index, count, seed, reach);
            int reached = Rules.reached(line, length);
            // Opens every reached but unopened cell, several in one second if the line fell
            // behind.
            while (opened[index] != ENDED && opened[index] < reached) {
                int step = opened[index];
                // The first cell steps out from the stone's own cell.
                int[] from = step == 0 ? new int[]{ 0, 0 } : line[step - 1];
                Step stepped = open(level, anchor, from, line[step], ground[index], owner);
                // An unloaded chunk halts this line without recording anything, so the same cell
                // is tried again next second.
                if (stepped.outcome() == Outcome.WAIT) {
                    break;
                }
                // Any other outcome ends the line; spawn and claim stops are kept for the single
                // notice below, the last one seen deciding which.
                if (stepped.outcome() != Outcome.OPENED) {
                    opened[index] = ENDED;
                    if (stepped.outcome() == Outcome.SPAWN || stepped.outcome() == Outcome.CLAIMED) {
                        held = stepped.outcome();
                    }
                    break;
                }
                opened[index] = step + 1;
                // The new surface height becomes the next cell's search start, so a line follows
                // the terrain.
                ground[index] = stepped.y();
                lengthened = true;
            }
        }
        fissures.m_128385_(OPENED, opened);
        fissures.m_128385_(GROUND, ground);
        // The splitting notice goes out only once a call has actually opened a cell.
        if (lengthened) {
            tellOnce(dart, fissures, TOLD_SPLITTING, SPLITTING_KEY, ChatFormatting.DARK_PURPLE);
        }
        if (held != null) {
            tellOnce(dart, fissures, TOLD_HELD, held == Outcome.SPAWN ? HELD_SPAWN_KEY : HELD_CLAIMED_KEY,
                ChatFormatting.GRAY);
        }
        // Needed because fissures may be a new tag made on restart.
        tag.m_128365_(TAG, fissures);
    }

    /**
     * Cracks the surface at one cell, then what crumbles there, the block beneath it, and the
     * surfaces on either side. Waits in an unloaded chunk, ends where there is no surface or the
     * crack fails, and stops at spawn or claimed ground.
     */
    private static Step open(ServerLevel level, BlockPos anchor, int[] from, int[] to, int carrier, Player owner) {
        int x = anchor.m_123341_() + to[0];
        int z = anchor.m_123343_() + to[1];
        // The loaded check uses the line's carried height; an unloaded column gives WAIT with the
        // height unchanged.
        if (!level.m_46749_(new BlockPos(x, carrier, z))) {
            return new Step(Outcome.WAIT, carrier);
        }
        // solid and open both answer false for unloaded blocks, so the surface search never reads
        // into them.
        int y = Rules.ground(carrier,
            height -> solid(level, x, height, z), height -> open(level, x, height, z)
        );
        if (y == Rules.NONE) {
            return new Step(Outcome.ENDED, carrier);
        }
        BlockPos ground = new BlockPos(x, y, z);
        // Claims are checked on the surface block before anything there is cracked.
        PondClaims.Rules.Held held = PondClaims.held(level, owner, List.of(ground));
        if (held == PondClaims.Rules.Held.SPAWN) {
            return new Step(Outcome.SPAWN, carrier);
        }
        if (held == PondClaims.Rules.Held.CLAIMED) {
            return new Step(Outcome.CLAIMED, carrier);
        }
        // A crack that reports false ends the line rather than skipping the cell.
        if (!UnstableStones.crack(level, ground, owner)) {
            return new Step(Outcome.ENDED, carrier);
        }
        // What the crack left there may crumble further.
        if (UnstableStones.crumbles(level.m_8055_(ground))) {
            UnstableStones.crack(level, ground, owner);
        }
        // The block beneath is cracked only when UnstableStones.cracked gives a result for it.
        BlockPos floor = ground.m_7495_();
        if (UnstableStones.cracked(level.m_8055_(floor)) != null) {
            UnstableStones.crack(level, floor, owner);
        }

        // The lips either side of the step are searched from the new surface height and cracked
        // under the same rule as the floor; a lip with no surface is skipped, not fatal.
        for (int[] side : Rules.sides(from, to)) {
            // A side can land on the stone's own column, which is never opened.
            if (Rules.underStone(side[0], side[1])) {
                continue;
            }
            int sx = anchor.m_123341_() + side[0];
            int sz = anchor.m_123343_() + side[1];
            int sy = Rules.ground(y,
                height -> solid(level, sx, height, sz), height -> open(level, sx, height, sz)
            );
            if (sy == Rules.NONE) {
                continue;
            }
            BlockPos lip = new BlockPos(sx, sy, sz);
            if (UnstableStones.cracked(level.m_8055_(lip)) != null) {
                UnstableStones.crack(level, lip, owner);
            }
        }
        // Only this outcome moves the line's height; every other one returns the height it was
        // given.
        return new Step(Outcome.OPENED, y);
    }

    /** A block to crack: loaded, not air, not replaceable, and holding no fluid. */
    private static boolean solid(ServerLevel level, int x, int y, int z) {
        BlockPos pos = new BlockPos(x, y, z);
        if (!level.m_46749_(pos)) {
            return false;
        }
        BlockState state = level.m_8055_(pos);
        return !state.m_60795_()
            && !state.m_247087_()
            && state.m_60819_().m_76178_();
    }

    /** Room above a surface: loaded, air or replaceable, and holding no fluid. */
    private static boolean open(ServerLevel level, int x, int y, int z) {
        BlockPos pos = new BlockPos(x, y, z);
        if (!level.m_46749_(pos)) {
            return false;
        }
        BlockState state = level.m_8055_(pos);
        return (state.m_60795_() || state.m_247087_())
            && state.m_60819_().m_76178_();
    }

    private static void tellOnce(ItemEntity dart, CompoundTag fissures, int flag, String key, ChatFormatting color) {
        // The bit is set before sending, so the notice is spent even when the entity from m_19749_
        // is not a Player.
        int told = fissures.m_128451_(TOLD);
        if ((told & flag) != 0) {
            return;
        }
        fissures.m_128405_(TOLD, told | flag);
        Entity thrower = dart.m_19749_();
        if (thrower instanceof Player player) {
            // The message carries one argument read from the stack, shown in the given colour.
            player.m_5661_(
                Component.m_237110_(key, dart.m_32055_().m_41786_()).m_130940_(color), true
            );
        }
    }

    /**
     * Key of the sub-tag that holds all web state in the entity's persistent data.
     */
    static final String TAG = "teldavo_realm_expansion.fissures";
    static final String ANCHOR = "Anchor";
    static final String SECONDS = "Seconds";
    static final String OPENED = "Opened";
    static final String GROUND = "Ground";
    static final String TOLD = "Told";
    /**
     * TOLD bits are distinct powers of two, so they combine with | in one int.
     */
    static final int TOLD_SPLITTING = 1;
    /** Told once, when a line stops at spawn or claimed ground. */
    static final int TOLD_HELD = 2;
    /** Told once, when a sealed stone rests without splitting. */
    static final int TOLD_CALM = 4;
    /** Marks a line that will open no further. */
    static final int ENDED = -1;
    /**
     * Message keys passed to tellOnce.
     */
    static final String SPLITTING_KEY = "message.teldavo_realm_expansion.unstable_stone.splitting";
    static final String HELD_SPAWN_KEY = "message.teldavo_realm_expansion.unstable_stone.held_spawn";
    static final String HELD_CLAIMED_KEY = "message.teldavo_realm_expansion.unstable_stone.held_claimed";
}
