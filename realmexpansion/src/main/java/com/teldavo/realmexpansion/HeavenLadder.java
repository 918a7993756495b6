/*
 * Computes the immortal ladder that sits above tribulation transcendence: fifteen realms of 13
 * layers, grouped by rank into 12 steps. Rules holds the arithmetic. It covers promotion along
 * roads and the daluo fork, each rung's bar and fill count, tribulation waves and bolt damage from
 * a modeled body health, and the mapping of retired stored realms. The outer methods bind this to
 * a CultivationData. climbing() checks that the body implements IHeavenState with a matching realm
 * and a layer of at least 1. requirement() and fills() then index Rules' tables with per-physique
 * measures, cached for a second, and the configured growth rates.
 */
package com.teldavo.realmexpansion;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.CultivationProgressionRules;
import com.teldavo.cultivation.cultivation.Physique;
import com.teldavo.cultivation.cultivation.race.RaceBonusHelper;
import com.teldavo.cultivation.cultivation.race.RaceForm;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.realmexpansion.config.HeavenConfig;
import com.teldavo.realmexpansion.config.MonotonicLayerCalculator;
import com.teldavo.realmexpansion.config.RealmExpansionConfig;
import com.teldavo.realmexpansion.config.RealmTotalScaler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class HeavenLadder {
    /**
     * Current keys, all under one prefix; the retired OLD_ set below has no counterpart for
     * TAG_FILLS.
     */
    public static final String TAG_REALM = "teldavo_realm_expansion.immortal_realm", TAG_LAYER = "teldavo_realm_expansion.immortal_layer", TAG_PROGRESS = "teldavo_realm_expansion.immortal_progress", TAG_WAIT = "teldavo_realm_expansion.immortal_wait", TAG_FILLS = "teldavo_realm_expansion.immortal_fills";

    /** Retired storage keys. */
    public static final String OLD_TAG_REALM = "teldavo_realm_expansion.heaven_realm", OLD_TAG_LAYER = "teldavo_realm_expansion.heaven_layer", OLD_TAG_PROGRESS = "teldavo_realm_expansion.heaven_progress", OLD_TAG_WAIT = "teldavo_realm_expansion.heaven_wait";

    /**
     * Static holder only; never instantiated.
     */
    private HeavenLadder() {}

    // lower-case keys of the immortal realms, in ladder order
    public static final String[] KEYS = keys();
    /**
     * Built from Rules.NAMES so KEYS[i] always matches NAMES[i]; Locale.ROOT keeps the
     * lower-casing independent of the default locale.
     */
    private static String[] keys() {
        String[] out = new String[Rules.NAMES.length];
        for (int i = 0; i < out.length; i++) out[i] = Rules.NAMES[i].toLowerCase(Locale.ROOT);
        return out;
    }

    /** Whether a player holds the breakthrough key; set from outside, answers false by default. */
    public static volatile Predicate<Object> breakthroughKey = player -> false;

    /** Every number the immortal ladder answers to, in one place. */
    public static final class Rules {
        private Rules() {}

        /**
         * NAMES, RANKS and ROADS are parallel arrays read by the same index, so a realm added here
         * must be added to all three. The four hunyuan realms follow DAO_ANCESTOR in order, but
         * their ranks restart at 18.
         */
        public static final String[] NAMES = {
            "TRUE_IMMORTAL", "EARTH_IMMORTAL", "CELESTIAL_IMMORTAL", "PERFECTED_IMMORTAL",
            "MYSTIC_IMMORTAL", "GOLDEN_IMMORTAL", "TAIYI_GOLDEN_IMMORTAL", "DALUO_GOLDEN_IMMORTAL",
            "QUASI_SAINT", "SAINT", "DAO_ANCESTOR",
            /* hunyuan climbs */ "HUNYUAN_GOLDEN_IMMORTAL", "HUNYUAN_DALUO_GOLDEN_IMMORTAL",
            "HUNYUAN_WUJI_DALUO_GOLDEN_IMMORTAL", "GREAT_DAO_SAINT" };
        /**
         * Step = rank − RANK_BEFORE_CLIMB, so ranks 10..21 become steps 1..12. QUASI_SAINT and
         * HUNYUAN_GOLDEN_IMMORTAL both have rank 18, so they share step 9 and the same bars.
         */
        public static final int[] RANKS = { 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 18, 19, 20, 21 };
        /** which road a realm walks on: the common climb, the heavenly dao or the great dao. */
        public enum Road { COMMON, HEAVENLY_DAO, GREAT_DAO }
        /**
         * next() and onTheWay() compare these entries; only a COMMON realm may step onto a
         * different road.
         */
        public static final Road[] ROADS = { Road.COMMON, Road.COMMON, Road.COMMON, Road.COMMON,
            Road.COMMON, Road.COMMON, Road.COMMON, Road.COMMON, Road.HEAVENLY_DAO, Road.HEAVENLY_DAO,
            Road.HEAVENLY_DAO, Road.GREAT_DAO, Road.GREAT_DAO, Road.GREAT_DAO, Road.GREAT_DAO };
        /**
         * FORK is the one realm where next() chooses between roads; migrate() uses DAO_ANCESTOR.
         */
        public static final String LOOSE_IMMORTAL = "LOOSE_IMMORTAL", FORK = "DALUO_GOLDEN_IMMORTAL",
            DAO_ANCESTOR = "DAO_ANCESTOR", BELOW_DAO_ANCESTOR = "SAINT";

        /**
         * STEPS × LAYERS = 156 rungs form the flat tables that index() addresses; BEFORE_PEAK
         * bounds the sub-stage boost in shape().
         */
        public static final int REALMS = NAMES.length, LAYERS = 13, BEFORE_PEAK = 9, RANK_BEFORE_CLIMB = 9, STEPS = 12;
        /**
         * REALM_STEP is the ×10 lift between step bases, LEAST_STEP the unit every bar rounds to,
         * FILL_STEP the factor fill counts grow by, and MOST_FILLS (10^18) the largest fill count.
         */
        public static final long REALM_STEP = 10L, LEAST_STEP = 10L, FILL_STEP = 10L,
            REAL_STEP_PARTS = 20L, MOST_FILLS = 1_000_000_000_000_000_000L;
        /**
         * Just below Long.MAX_VALUE (about 9.22e18), so a capped bar always fits a long.
         */
        public static final long CAP = 9_000_000_000_000_000_000L;
        /**
         * durationTicks() uses the two tick figures; readyHealth() adds PLAYER_HEALTH as the base.
         */
        public static final int BOLT_EVERY_TICKS = 10, WAVE_GAP_TICKS = 20, PLAYER_HEALTH = 20;

        /**
         * Case-insensitive linear scan; null or an unknown name gives -1, which every caller
         * treats as off the ladder.
         */
        public static int indexOf(String realm) {
            if (realm == null) return -1;
            for (int i = 0; i < NAMES.length; i++) if (NAMES[i].equalsIgnoreCase(realm)) return i;
            return -1;
        }
        public static boolean layered(String realm) { return indexOf(realm) >= 0; }
        /**
         * For example, "saint" has rank 19 and gives step 10; an unknown realm gives 0, which
         * callers raise to step 1 through Math.max.
         */
        public static int stepOf(String realm) { int at = indexOf(realm); return at < 0 ? 0 : RANKS[at] - RANK_BEFORE_CLIMB; }
        public static int clampLayer(int layer) { return Math.max(1, Math.min(LAYERS, layer)); }
        public static int clampStep(int step) { return Math.max(1, Math.min(STEPS, step)); }
        /**
         * Row-major index: step 2, layer 1 → 13. Both inputs are clamped, so the result always
         * lies in 0..155.
         */
        public static int index(int step, int layer) {
            return (clampStep(step) - 1) * LAYERS + (clampLayer(layer) - 1);
        }

        // ===== layer promotion =====

        /** the road's next realm: the daluo golden immortal forks into the hunyuan
         *  climb or quasi saint; other realms step to the next one on their road. */
        public static String next(String realm, boolean greatDao) {
            // The fork is tested first because the array entry after DALUO is always QUASI_SAINT.
            // Otherwise a COMMON realm steps to the next entry, and any other realm only stays on
            // its own road. SAINT → DAO_ANCESTOR works, but DAO_ANCESTOR → HUNYUAN_GOLDEN_IMMORTAL
            // changes road, so it returns null, as it does after GREAT_DAO_SAINT.
            int at = indexOf(realm); if (at < 0) return null;
            if (FORK.equals(NAMES[at]))
                return greatDao ? "HUNYUAN_GOLDEN_IMMORTAL" : "QUASI_SAINT";
            if (at + 1 < NAMES.length && (ROADS[at + 1] == ROADS[at] || ROADS[at] == Road.COMMON))
                return NAMES[at + 1];
            return null;
        }

        /** Whether a layered realm has no next realm on its road. */
        public static boolean summitRealm(String realm) {
            // The summits are DAO_ANCESTOR and GREAT_DAO_SAINT. Passing false is enough because
            // greatDao only matters at FORK, which is never a summit.
            return layered(realm) && next(realm, false) == null;
        }

        /** Whether the body stands on the last layer of a summit realm. */
        public static boolean atSummit(String realm, int layer) {
            return summitRealm(realm) && layer >= LAYERS;
        }

        /** may a body at from/fromLayer enter realm `to`: only the road's own
         *  next realm, from the last layer. */
        public static boolean mayEnter(String from, int fromLayer, String to) {
            // The body must stand on layer 13 of a ladder realm; a null target never enters.
            if (!layered(from) || to == null || fromLayer < LAYERS) return false;
            // Both branches are checked, so DALUO may enter either QUASI_SAINT or
            // HUNYUAN_GOLDEN_IMMORTAL.
            return to.equals(next(from, false)) || to.equals(next(from, true));
        }

        /** whether `to` lies ahead of `from`: never a lower rank, and off the
         *  common road only on the same road. */
        public static boolean onTheWay(String from, String to) {
            // GOLDEN (rank 15, COMMON) → HUNYUAN_GOLDEN_IMMORTAL (18, GREAT_DAO) is true.
            // QUASI_SAINT (18, HEAVENLY_DAO) → HUNYUAN_GOLDEN_IMMORTAL is false by road. A realm
            // is always on its own way.
            int f = indexOf(from), t = indexOf(to);
            if (f < 0 || t < 0) return false;
            if (RANKS[t] < RANKS[f]) return false;
            return ROADS[f] == Road.COMMON || ROADS[f] == ROADS[t];
        }

        /** the fixed fallback figure of a rank's peak. */
        public static long ownFigure(int rank) {
            // Ranks up to 10 share one fixed figure; above that the result is in whole tens. Rank
            // 11: 3090·23/23 = 3090 → 30900. Rank 12: 3090·34/23 ≈ 4567.8 → 4568 → 45680.
            if (rank <= 10) return 20900L;
            return Math.round(3090.0 * immortalFactor(rank) / 23.0) * REALM_STEP;
        }
        /** the immortal load factor of a rank, clamped to ranks 11..21. */
        public static double immortalFactor(int rank) {
            // Out-of-range ranks clamp, so a rank below 11 reads 23 and a rank above 21 reads
            // 5600.
            switch (Math.max(11, Math.min(21, rank))) {
                case 11: return 23;   case 12: return 34;   case 13: return 51;
                case 14: return 76;   case 15: return 114;  case 16: return 171;
                case 17: return 340;  case 18: return 700;  case 19: return 1400;
                case 20: return 2800; default: return 5600;
            }
        }
        /** every step's fallback own-figure. */
        public static long[] ownFigures() {
            // Step s pairs with rank s+9, so slot 0 holds the rank-10 figure 20900.
            long[] out = new long[STEPS];
            for (int s = 1; s <= STEPS; s++) out[s - 1] = ownFigure(s + RANK_BEFORE_CLIMB);
            return out;
        }
        /** the anchor — the last layer below the ladder, at least 1. */
        public static long anchor(long lastLayerBelow) { return Math.max(1L, lastLayerBelow); }
        /** the relative cost of each of the 13 layers inside a step: layers grow by
         *  the layer rate, and every third layer up to the ninth by the sub-stage rate. */
        public static double[] shape(double layerRate, double subStageRate) {
            // Rates that are non-finite or below 1 become 1, and keep is never below rate, so the
            // shape never falls. With rate 1.5 and keep 2: 1, 1.5, 2.25, then 4.5 at index 3. The
            // boost falls at 0-based indices 3, 6 and 9, which are layers 4, 7 and 10.
            double rate = Math.max(1, finite(layerRate, 1)), keep = Math.max(rate, finite(subStageRate, rate));
            final int SUB = BEFORE_PEAK;
            double[] out = new double[LAYERS]; out[0] = 1;
            for (int l = 1; l < LAYERS; l++)
                out[l] = out[l - 1] * ((l <= SUB && l % 3 == 0) ? keep : rate);
            return out;
        }
        private static double finite(double value, double fallback) { return Double.isFinite(value) ? value : fallback; }
        /** each step's base = the base below ×10, or the step's own figure if that is higher. */
        public static double[] bases(long anchor, long[] own) {
            // Example: anchor 1000 with own[0] = 20900 gives a lift of 10000, so step 1 = 20900.
            // Step 2 then gets 209000 against own 30900, so it keeps the lift. A missing or
            // negative own entry counts as 0, and an anchor below 1 counts as 1.
            double[] out = new double[STEPS]; double below = Math.max(1L, anchor);
            for (int s = 1; s <= STEPS; s++) {
                double ladder = below * (double) REALM_STEP;
                double master = own != null && own.length >= s
                        ? Math.max(0, own[s - 1])
                        : 0;
                out[s - 1] = Math.max(ladder, master);
                below = out[s - 1];
            }
            return out;
        }
        /** does the base of step s come from its own figure rather than the ×10 lift? */
        public static boolean startsFromOwn(long anchor, long[] own, int step) {
            // Rebuilds every base; step 1 is compared with anchor ×10. The test is strict, so a
            // tie counts as the lift.
            double[] bs = bases(anchor, own); int s = clampStep(step);
            double below = s == 1 ? Math.max(1, anchor) : bs[s - 2];
            return bs[s - 1] > below * (double) REALM_STEP;
        }
        /** the bar of every rung. */
        public static long[] ladder(long anchor, double layerRate, double subStageRate, long[] own) {
            // ladder() and fills() each rebuild the whole table through climb() and keep one half.
            return climb(anchor, layerRate, subStageRate, own)[0];
        }

        /** how many fills of its bar every rung needs. */
        public static long[] fills(long anchor, double layerRate, double subStageRate, long[] own) {
            return climb(anchor, layerRate, subStageRate, own)[1];
        }

        /**
         * Bars and fill counts of every rung. Each rung costs at least 5% more than
         * the one before; the cost is split into fills so each bar fits a long, bars
         * are whole tens, and a bar never stands at or below the last one at the
         * same fill count.
         */
        public static long[][] climb(long anchor, double layerRate, double subStageRate, long[] own) {
            double[] natural = natural(anchor, layerRate, subStageRate, own);
            int n = natural.length;
            long[] bars = new long[n], fills = new long[n];
            // most = 9e18 × 10^18, the largest cost that still splits into MOST_FILLS bars of at
            // most 9e18 each.
            double most = 9.0e36, before = 0;
            long lastBar = 0, lastFills = 1;
            for (int i = 0; i < n; i++) {
                // A non-finite natural cost becomes the least step.
                double cost = finite(natural[i], LEAST_STEP);
                // The floor uses the previous clamped cost, so flat shapes still rise: 100 → 105 →
                // 110.25.
                if (i > 0) cost = Math.max(cost, before * 1.05);
                cost = Math.min(Math.max(cost, LEAST_STEP), most);
                // For a cost of 2e19, fillsFor gives 10, so the bar is toTens(2e18).
                long times = fillsFor(cost);
                long bar = toTens(cost / times);
                // Rounding to tens can erase the 5% rise at small costs: 10 and 10.5 both round to
                // 10, so the second bar is bumped to 20.
                if (times == lastFills && bar <= lastBar) {
                    bar = lastBar + LEAST_STEP;
                    // If the bump would pass CAP, the fill count rises tenfold and the bar is
                    // recomputed. The fill count then differs from the last rung, so the order
                    // rule no longer applies.
                    if (bar > CAP && times < MOST_FILLS) {
                        times *= FILL_STEP;
                        bar = Math.max(LEAST_STEP, toTens(cost / times));
                    }
                    bar = Math.min(bar, CAP);
                }
                bars[i] = bar;
                fills[i] = times;
                // before keeps the real cost, not bar × fills, so the next rung's 5% floor follows
                // the unrounded climb.
                before = cost;
                lastBar = bar;
                lastFills = times;
            }
            return new long[][] {bars, fills};
        }

        /** how many fills a cost needs so each fill fits a long; raised in ×10 steps. */
        public static long fillsFor(double raw) {
            // Zero, negative or NaN costs need one fill. For 5e19: 5e19 > 9e18 → 10 fills, and
            // 5e18 fits.
            long f = 1;
            if (!(raw > 0)) return f;
            while (raw / f > 9.0e18 && f < MOST_FILLS) f *= 10;
            return f;
        }

        /** the real price of (bar, fills): bar × fills. */
        public static double cost(long bar, long fills) { return (double) bar * Math.max(1, fills); }

        /** inside a layer — does another fill remain before the layer's last one? */
        public static boolean moreFills(long banked, long fills) {
            // banked counts finished fills. With 3 fills, banked 0 or 1 gives true and banked 2
            // gives false, because the third fill is the last. Negative banked counts as 0 and
            // fills below 1 count as 1.
            long have = Math.max(0, banked);
            return have + 1 < Math.max(1, fills);
        }

        /** the unrounded cost of every rung; climb() reads this. */
        static double[] natural(long anchor, double layerRate, double subStageRate, long[] own) {
            // Each rung is its step's base times its layer's shape; step 1, layer 1 with base
            // 20900 gives 20900.
            double[] shape = shape(layerRate, subStageRate), bases = bases(anchor, own);
            double[] out = new double[STEPS * LAYERS];
            for (int s = 1; s <= STEPS; s++) for (int l = 1; l <= LAYERS; l++)
                out[index(s, l)] = bases[s - 1] * shape[l - 1];
            return out;
        }

        /** a positive real number → positive whole tens (cap on overflow). */
        static long toTens(double raw) {
            // NaN and non-positive values give 10; 9e18 or more gives CAP. Otherwise the value
            // rounds half-up to the nearest ten: 34 → 30, 35 → 40, and 3.5 → 0, which is raised to
            // 10.
            if (!(raw > 0)) return LEAST_STEP;
            if (raw >= 9.0e18) return CAP;
            long t = Math.round(raw / LEAST_STEP);
            return Math.max(LEAST_STEP, Math.min(CAP, t * LEAST_STEP));
        }

        /** the ladder bar of a rung, the realm's step read through stepOf. */
        public static long requirement(long anchor, String realm, int layer,
                                       double layerRate, double subStageRate, long[] own) {
            // An unknown realm reads step 1; the layer is clamped inside index().
            long[] t = ladder(anchor, layerRate, subStageRate, own);
            return t[index(Math.max(1, stepOf(realm)), layer)];
        }

        /** the fills a rung needs. */
        public static long fillsNeeded(long anchor, String realm, int layer,
                                       double layerRate, double subStageRate, long[] own) {
            // Uses the same lookup as requirement(), so a bar and its fill count always come from
            // the same rung.
            long[] f = fills(anchor, layerRate, subStageRate, own);
            return f[index(Math.max(1, stepOf(realm)), layer)];
        }

        /** does the progress fill a positive requirement. */
        public static boolean full(long progress, long requirement) {
            // A zero or negative requirement is never full, so a bad bar blocks progress rather
            // than passing it.
            return requirement > 0 && progress >= requirement;
        }

        // ===== breakthrough chain =====

        /** what happens when a layer is full: a layer up, the tribulation, or the summit. */
        public enum Step { LAYER_UP, TRIBULATION, SUMMIT }

        /** layer 13 below the summit faces the heaven tribulation; the summit
         *  keeps waiting inside. */
        public static Step stepFrom(String realm, int layer) {
            // The summit is checked first, so DAO_ANCESTOR on layer 13 gives SUMMIT, not
            // TRIBULATION. The layer is clamped, so layer 0 gives LAYER_UP and anything from 13 up
            // gives TRIBULATION.
            if (atSummit(realm, layer)) return Step.SUMMIT;
            return clampLayer(layer) < LAYERS ? Step.LAYER_UP : Step.TRIBULATION;
        }

        /**
         * Never passes layer 13; fallen() below never drops under layer 1.
         */
        public static int layerUp(int layer) { return Math.min(LAYERS, clampLayer(layer) + 1); }

        public static int fallen(int layer) { return Math.max(1, clampLayer(layer) - 1); }

        public static int waves(int step, int first, int stepBy) {
            // first is at least 1 and stepBy at least 0; step 3, first 2, stepBy 1 → 4 waves. The
            // sum is computed in a long and capped at Integer.MAX_VALUE.
            long w = Math.max(1, first) + (long) Math.max(0, stepBy) * (clampStep(step) - 1);
            return (int) Math.min(Integer.MAX_VALUE, w);
        }

        // ===== body health =====

        static final int[] REALM_HEALTH = {1660, 2450, 3300, 4280, 6000};
        /**
         * Rank 10 reads entry 0 of REALM_HEALTH.
         */
        static final int REALM_HEALTH_FROM = 10;
        /**
         * Equals immortalFactor(14), so the square-root scaling in realmHealth gives exactly 1 at
         * rank 14.
         */
        public static final double MYSTIC_FACTOR = 76.0;
        public static final int HEALTH_PER_CONSTITUTION = 2;
        public static final double BODY_HALF = 200.0;
        /**
         * True selects the linear rule in constitutionHealthByRule; BODY_HALF only matters in the
         * saturating branch.
         */
        public static final boolean BODY_WHOLE = true;
        /**
         * Starting points that readyHealth adds before any points paid on the climb.
         */
        public static final int TRUE_IMMORTAL_POINTS = 86;
        /** the tenths of a bolt the shield holds back. */
        public static final int SHIELD_HOLDS_TENTHS = 6;
        /**
         * Bolts are whole multiples of this and never smaller.
         */
        public static final int LEAST_BOLT = 10;
        public static final int THEIR_BOLT_MOST_PERCENT = 45;

        /** the realm's own health: listed up to the mystic immortal, then the mystic
         *  figure scaled by the square root of the immortal factor. */
        public static double realmHealth(int rank) {
            // Ranks 10..13 (and anything lower) read the table directly. From rank 14 up, 6000
            // scales by √(factor/76): rank 18 → 6000·√(700/76) ≈ 18209. The last table entry is
            // only reached through that scaling, where it gives the same 6000.
            int at = Math.max(REALM_HEALTH_FROM, rank) - REALM_HEALTH_FROM;
            if (at < REALM_HEALTH.length - 1) return REALM_HEALTH[at];
            double mystic = REALM_HEALTH[REALM_HEALTH.length - 1];
            return mystic * Math.sqrt(immortalFactor(Math.max(rank, REALM_HEALTH_FROM + REALM_HEALTH.length - 1)) / MYSTIC_FACTOR);
        }

        /** health from constitution points, by the race helper when it answers. */
        public static double constitutionHealth(double points) {
            // NaN, zero or negative points give no health.
            if (!(points > 0)) return 0;
            try {
                // Points are rounded and capped to the int range, and always read through the
                // HUMAN form.
                return RaceBonusHelper.constitutionHpBonus(RaceForm.HUMAN,
                        (int) Math.min(2.147483647E09, Math.rint(points)));
            } catch (Throwable unanswered) {
                // Any throwable from the helper, including a missing class, falls back to the
                // local rule.
                return constitutionHealthByRule(points, BODY_WHOLE);
            }
        }

        public static double constitutionHealthByRule(double points, boolean whole) {
            if (!(points > 0)) return 0;
            // The whole rule gives 2 per point. The other rule saturates: 2·200·p/(200+p), so p =
            // 200 gives 200 and large p approaches 400.
            return whole ? HEALTH_PER_CONSTITUTION * points : 2 * BODY_HALF * points / (BODY_HALF + points);
        }

        /** attribute points paid across the climb up to (step, layer); the very
         *  first layer pays nothing. */
        public static long pointsPaid(int step, int layer, int lastGain, int gainBelowIt) {
            // Steps below the current one pay all 13 layers, and the current step pays up to its
            // layer; step 1 pays one layer fewer. With lastGain 5 and gainBelowIt 3, step 2 layer
            // 3 pays 12·7 + 3·9 = 111.
            int whole = clampStep(step);
            long pts = 0;
            for (int s = 1; s <= whole; s++) {
                int layers = (s < whole ? LAYERS : clampLayer(layer)) - (s == 1 ? 1 : 0);
                pts += (long) attributeGain(lastGain, gainBelowIt, s) * layers;
            }
            return pts;
        }

        /** the health of a body at (step, layer): player health + realm health + the
         *  constitution of the points it holds. */
        public static double readyHealth(int step, int layer, int lastGain, int gainBelowIt) {
            // Example: the 111 points above make 197 points, which are passed to
            // constitutionHealth.
            double points = TRUE_IMMORTAL_POINTS + pointsPaid(step, layer, lastGain, gainBelowIt);
            return PLAYER_HEALTH + realmHealth(clampStep(step) + RANK_BEFORE_CLIMB)
                    + constitutionHealth(points);
        }

        /** one tribulation bolt: the share of a ready body's health, raised by the
         *  part the shield lets through, spread over every bolt. */
        public static int boltDamage(int step, int lastGain, int gainBelowIt,
                                     int waves, int perWave, int sharePercent) {
            // Health is taken as if the body stood on layer 13 of the step. The share is divided
            // by 0.4, because the shield lets 4 tenths through, and then spread over every strike.
            // With h 10000, share 50%, 3 waves × 5: 5000 / 0.4 / 15 ≈ 833.3.
            double h = readyHealth(step, LAYERS, lastGain, gainBelowIt);
            double cap = h * Math.max(0, sharePercent) / 100.0;
            double strikes = (double) Math.max(1, waves) * Math.max(1, perWave);
            return boltFor(cap * (double) 10 / (10 - SHIELD_HOLDS_TENTHS) / strikes, h, strikes);
        }

        /** whole tens of a raw bolt; a deadly ask stays deadly after rounding. */
        public static int boltFor(double raw, double h, double strikes) {
            // Values that are not below the int maximum, including NaN and infinity, give
            // Integer.MAX_VALUE − 7.
            if (!(raw < Integer.MAX_VALUE)) return Integer.MAX_VALUE - 7;
            // Floors to tens, at least 10: 833.3 → 830.
            long min = Math.max(LEAST_BOLT, (long) Math.floor(raw / LEAST_BOLT) * LEAST_BOLT);
            boolean deadlyAsAsked = raw * strikes > h;
            // If the unrounded bolts together exceed health but the rounded ones no longer do, 10
            // is added back. With h 1000 and 3 strikes, raw 335 totals 1005, but 330 totals only
            // 990, so the bolt becomes 340.
            if (deadlyAsAsked && !(min * strikes > h)) min += LEAST_BOLT;
            return (int) Math.min(min, Integer.MAX_VALUE - 7);
        }

        public static double landedThroughShield(int damage, int waves, int perWave) {
            // Reverses the boost in boltDamage: 830 × 15 × 0.4 = 4980, just under the asked 5000.
            return (double) damage * Math.max(1, waves) * Math.max(1, perWave) * (10 - SHIELD_HOLDS_TENTHS) / 10.0;
        }

        public static int durationTicks(int waves, int perWave) {
            // Each wave takes perWave bolts 10 ticks apart plus a 20-tick gap; 3 waves of 5 → (50
            // + 20) × 3 = 210 ticks.
            long per = Math.max(1, perWave) * (long) BOLT_EVERY_TICKS + WAVE_GAP_TICKS;
            return (int) Math.min(Integer.MAX_VALUE, per * Math.max(1, waves));
        }

        /** attribute points of a layer at a step: the last gain plus the slope per step. */
        public static int attributeGain(int lastGain, int gainBelowIt, int step) {
            // The slope never goes negative. lastGain 5, gainBelowIt 3, step 2 → 5 + 2·2 = 9.
            int slope = Math.max(0, lastGain - gainBelowIt);
            long gain = Math.max(0, lastGain) + (long) slope * clampStep(step);
            return (int) Math.min(Integer.MAX_VALUE, gain);
        }

        /** whole seconds left until waitUntil, both in ticks. */
        public static long secondsLeft(long now, long waitUntil) {
            if (waitUntil <= now) return 0;
            // 20 ticks per second, rounded up: 21 ticks left → 2 seconds.
            return (waitUntil - now + 19) / 20;   // ceil
        }

        public static boolean leavingFalls(boolean serverStopping) {
            return !serverStopping;
        }

        /**
         * The ascension gate only applies when ascensionOn is set; heavenOn and a ladder realm are
         * always required.
         */
        public static boolean mayClimb(String realm, boolean heavenOn, boolean ascensionOn, boolean ascended) {
            if (!heavenOn || !layered(realm)) return false;
            return !ascensionOn || ascended;
        }

        /** a first layer is set only when the body is not already placed on its realm. */
        public static boolean mayBegin(String realm, String layerRealm, int layer,
                                       boolean heavenOn, boolean ascensionOn, boolean ascended) {
            // Placement compares realms case-insensitively. A layer of 0 or a differing layerRealm
            // lets a first layer be set.
            boolean placed = layer >= 1 && realm != null && realm.equalsIgnoreCase(layerRealm);
            return !placed && mayClimb(realm, heavenOn, ascensionOn, ascended);
        }

        // ===== migration =====

        /** the retired realm keys (1..9, in order). */
        public static final String[] OLD_KEYS = { "heaven_immortal", "mystic_immortal",
            "golden_immortal", "taiyi_golden_immortal", "daluo_golden_immortal",
            "immortal_venerable", "immortal_king", "immortal_emperor", "dao_ancestor" };

        /** one retired realm/layer → {realm, layer}, or null if the old realm is out of range. */
        public static String[] migrate(int oldRealm, int oldLayer, boolean daoAncestorAdmitted) {
            // Only old realms 1..9 map. The old layer is clamped, so (5, 20) becomes
            // DALUO_GOLDEN_IMMORTAL on layer 13.
            if (oldRealm < 1 || oldRealm > OLD_KEYS.length) return null;
            int layer = clampLayer(oldLayer);
            String key;
            switch (oldRealm) {
                case 1: key = "CELESTIAL_IMMORTAL"; break;
                case 2: key = "MYSTIC_IMMORTAL"; break;
                case 3: key = "GOLDEN_IMMORTAL"; break;
                case 4: key = "TAIYI_GOLDEN_IMMORTAL"; break;
                case 5: key = "DALUO_GOLDEN_IMMORTAL"; break;
                case 6: key = "QUASI_SAINT"; break;
                case 7: key = "SAINT"; break;
                // Old realm 8 always lands on layer 13 of SAINT, whatever its stored layer.
                case 8: key = "SAINT"; layer = LAYERS; break;   // saint peak
                default:
                    // a retired dao ancestor stays one only when admitted; else saint peak
                    if (daoAncestorAdmitted) { key = DAO_ANCESTOR; break; }
                    key = "SAINT"; layer = LAYERS; break;
            }
            // The layer is returned as decimal text next to the realm key.
            return new String[] { key, String.valueOf(layer) };
        }

        /** does the retired realm ask for admission to the dao ancestor? */
        public static boolean asksForDaoAncestor(int oldRealm) { return oldRealm == OLD_KEYS.length; }

        // ===== the raise =====

        /** the realm index of each rung stepped through, in order, from the rung after
         *  (fromRealm, fromLayer) up to and including (toRealm, toLayer); empty when the
         *  target is not reachable forward on the road. */
        public static int[] raisePays(String fromRealm, int fromLayer, String toRealm, int toLayer) {
            // Same-road and rank checks come first, so a backward or cross-road target gives an
            // empty array.
            if (!onTheWay(fromRealm, toRealm)) return new int[0];
            // The fork is taken toward the destination's road, so a GREAT_DAO target leads through
            // HUNYUAN at DALUO.
            boolean greatDao = ROADS[indexOf(toRealm)] == Road.GREAT_DAO;   // the destination's own road
            List<Integer> out = new ArrayList<>();
            String realm = NAMES[indexOf(fromRealm)];
            int layer = clampLayer(fromLayer);
            int ceiling = clampLayer(toLayer);
            // The guard caps the walk at 15 × 13 steps. Example: GOLDEN 12 → TAIYI 2 steps to
            // GOLDEN 13, TAIYI 1 and TAIYI 2, giving {5, 6, 6}.
            for (int guard = 0;
                 guard < REALMS * LAYERS && !(realm.equals(NAMES[indexOf(toRealm)]) && layer >= ceiling);
                 guard++) {
                if (layer < LAYERS) layer++;
                else {
                    String next = next(realm, greatDao);
                    if (next == null) break;
                    realm = next;
                    layer = 1;
                }
                out.add(indexOf(realm));
            }
            // Rejects walks that stopped at a summit, or that began past the target layer in the
            // same realm, where the loop ends at once with layer above ceiling.
            if (!(realm.equals(NAMES[indexOf(toRealm)]) && layer == ceiling)) return new int[0];
            int[] arr = new int[out.size()];
            for (int i = 0; i < arr.length; i++) arr[i] = out.get(i);
            return arr;
        }
    }

    // ===== behavior =====

    /** is this body on the heaven ladder right now. */
    public static boolean climbing(CultivationData data) {
        // Needs the config enabled, an IHeavenState with layer ≥ 1, and a stored heaven realm
        // exactly equal to the enum name. This comparison is case-sensitive, unlike Rules.indexOf.
        if (data == null || !HeavenConfig.enabled || data.getRealm() == null) return false;
        if (!(data instanceof IHeavenState s) || s.realmexp$heavenLayer() < 1) return false;
        String realm = data.getRealm().name();
        return Rules.layered(realm) && realm.equals(s.realmexp$heavenRealm());
    }

    /** heaven layer, 0 when not climbing. */
    public static int layerOf(CultivationData d) {
        // Reads the stored layer only after climbing() has confirmed the cast.
        return climbing(d) ? ((IHeavenState) d).realmexp$heavenLayer() : 0;
    }

    public static int realmOf(CultivationData d) {
        // Returns the 1-based ladder place that realm(int) and realmName(int) accept.
        return climbing(d) ? Rules.indexOf(d.getRealm().name()) + 1 : 0;
    }

    /** the realm enum behind a ladder place (1-based), or null if absent. */
    public static Realm realm(int rank) {
        if (rank < 1 || rank > Rules.NAMES.length) return null;
        // valueOf throws for a name the Realm enum lacks, which is returned as null.
        try { return Realm.valueOf(Rules.NAMES[rank - 1]); }
        catch (IllegalArgumentException ignored) { return null; }
    }

    /** translated realm name by ladder place (numeric fallback if the realm is absent). */
    public static MutableComponent realmName(int rank) {
        Realm r = realm(rank);
        // A place with no Realm falls back to the number itself as text.
        return r == null ? Component.m_237113_(String.valueOf(rank)) : r.displayName().m_6881_();
    }

    /** the realm name with its layer. */
    public static MutableComponent name(int rank, int layer) {
        // The translation takes the realm name and the clamped layer as arguments.
        return Component.m_237110_("realm.teldavo_realm_expansion.heaven.layer",
                realmName(rank), Rules.clampLayer(layer));
    }

    /** the full display name of a climbing body. */
    public static MutableComponent name(CultivationData d) {
        // layerOf gives 0 when not climbing, which the clamp shows as layer 1.
        return Component.m_237110_("realm.teldavo_realm_expansion.heaven.layer",
                d.realmDisplayName(), Rules.clampLayer(layerOf(d)));
    }

    /** progress-bar name: the layered name while climbing, else the realm's own name. */
    public static Component displayName(Realm realm, CultivationData fallback) {
        // A climbing body takes priority, then the body's own name, then the realm; with both null
        // the text is empty.
        if (fallback != null && climbing(fallback)) return name(fallback);
        if (fallback != null) return fallback.realmDisplayName();
        return realm == null ? Component.m_237113_("") : realm.displayName();
    }

    // ===== requirement() integration =====

    /** the body's own bar at its current layer. */
    public static long requirement(CultivationData d) {
        // d must implement IHeavenState; the stored layer is read directly, without the climbing()
        // checks.
        return requirement(d.getRealm(), ((IHeavenState) d).realmexp$heavenLayer(),
                d.getPhysique());
    }

    /** the ladder's bar at a given realm and layer for a physique. */
    public static long requirement(Realm realm, int heavenLayer, Physique physique) {
        // measures[0] is the anchor and measures[1..12] the step figures; they are copied into
        // own, so Rules never sees the anchor slot.
        long[] measures = measures(physique), own = new long[Rules.STEPS];
        System.arraycopy(measures, 1, own, 0, Rules.STEPS);
        // A null realm becomes the empty name, which reads step 1.
        return Rules.requirement(measures[0], realm == null ? "" : realm.name(), heavenLayer,
                layerRate(), subStageRate(), own);
    }

    /** the fill count of the body's current layer. */
    public static long fills(CultivationData d) {
        // Same precondition as requirement(CultivationData): d must implement IHeavenState.
        return fills(d.getRealm(), ((IHeavenState) d).realmexp$heavenLayer(), d.getPhysique());
    }

    public static long fills(Realm realm, int heavenLayer, Physique physique) {
        // Same split of measures as requirement(), so a bar and its fill count use the same anchor
        // and figures.
        long[] measures = measures(physique), own = new long[Rules.STEPS];
        System.arraycopy(measures, 1, own, 0, Rules.STEPS);
        return Rules.fillsNeeded(measures[0], realm == null ? "" : realm.name(), heavenLayer,
                layerRate(), subStageRate(), own);
    }

    /** Per physique: the anchor, then each step's own peak figure; cached for FRESH_NANOS. */
    private static final Map<Physique, long[]> MEASURES = new HashMap<>();
    /**
     * Time of each physique's last measurement, compared with System.nanoTime.
     */
    private static final Map<Physique, Long> MEASURED_AT = new HashMap<>();

    /**
     * One second.
     */
    private static final long FRESH_NANOS = 1_000_000_000L;
    /**
     * Synchronized because both maps are plain HashMaps shared across callers. The cached array is
     * returned as-is, so callers must not write to it. The nanoTime difference stays correct
     * across wrap-around.
     */
    public static synchronized long[] measures(Physique physique) {
        long now = System.nanoTime();
        long[] kept = MEASURES.get(physique);
        Long and = MEASURED_AT.get(physique);
        if (kept != null && and != null && now - and < FRESH_NANOS) return kept;
        long[] fresh = new long[Rules.STEPS + 1];
        // Slot 0 holds the anchor, never below 1; slots 1..12 hold the step figures.
        fresh[0] = Rules.anchor(lastLayerBelow(physique));
        for (int s = 1; s <= Rules.STEPS; s++) fresh[s] = ownBar(s, physique);
        MEASURES.put(physique, fresh);
        MEASURED_AT.put(physique, now);
        return fresh;
    }
    public static long anchor(Physique physique) {
        return measures(physique)[0];
    }

    /** own-figure = the first realm of the step at its peak stage for this
     *  physique, else the fixed figure. */
    private static long ownBar(int step, Physique physique) {
        // Takes the first realm in ladder order whose step matches, so step 9 reads QUASI_SAINT
        // rather than HUNYUAN_GOLDEN_IMMORTAL.
        for (int i = 0; i < Rules.NAMES.length; i++) {
            if (Rules.RANKS[i] - Rules.RANK_BEFORE_CLIMB != step) continue;
            Realm peak = realm(i + 1);
            // A realm the enum lacks, or a throwing lookup, falls through to the fixed figure.
            if (peak != null) try {
                return CultivationProgressionRules.maxCultivation(peak, SubStage.PEAK, physique);
            } catch (Throwable classAbsentOrTooEarly) {
                // fall back to the fixed figure
            }
            return Rules.ownFigure(step + Rules.RANK_BEFORE_CLIMB);
        }
        return Rules.ownFigure(step + Rules.RANK_BEFORE_CLIMB);
    }
    /** the cost of the last layer below the ladder: the summed peak steps of
     *  tribulation transcendence when layers are on, else its peak maximum. */
    private static long lastLayerBelow(Physique physique) {
        // Every path measures the peak of TRIBULATION_TRANSCENDENCE for this physique.
        Realm top = Realm.TRIBULATION_TRANSCENDENCE;
        try {
            // With layers off, the plain peak maximum is the anchor.
            if (!RealmExpansionConfig.ENABLE_LAYERS.get())
                return CultivationProgressionRules.maxCultivation(top, SubStage.PEAK, physique);
            long[] figures = PeakSteps.figures(top, physique);
            long highLayers = 0;
            for (long figure : figures) highLayers += figure;
            // Only a positive sum of peak figures is used; otherwise the value comes from the
            // locked preset's peak layer count, at least 1.
            if (highLayers > 0) return highLayers;
            int layers = RealmExpansionConfig.LOCKED_PRESET.layerCount();
            int peak = Math.max(1, MonotonicLayerCalculator.getLayerCountForSubStage(SubStage.PEAK, layers));
            return RealmTotalScaler.automaticLayerValue(top, SubStage.PEAK, peak, peak, layers, physique);
        } catch (Throwable classAbsentOrPostStage) {
            // Any throwable on the layered path falls back to the plain peak maximum.
            return CultivationProgressionRules.maxCultivation(top, SubStage.PEAK, physique);
        }
    }

    /** A failing config read falls back to the default curve. */
    public static double layerRate() {
        // The rate is taken from auto-scaling only when it is enabled; shape() still replaces
        // values that are non-finite or below 1.
        try {
            return RealmExpansionConfig.ENABLE_AUTO_SCALING.get()
                    ? RealmExpansionConfig.AUTO_SCALING_LAYER_STEP_RATE.get()
                    : RealmExpansionConfig.DEFAULT_CURVE.layerRate;
        } catch (Throwable config) {
            return RealmExpansionConfig.DEFAULT_CURVE.layerRate;
        }
    }

    /**
     * Reads the sub-stage rate the same way as layerRate(), and also falls back to the default
     * curve on any failing config read.
     */
    public static double subStageRate() {
        try {
            return RealmExpansionConfig.ENABLE_AUTO_SCALING.get()
                    ? RealmExpansionConfig.AUTO_SCALING_SUBSTAGE_STEP_RATE.get()
                    : RealmExpansionConfig.DEFAULT_CURVE.subStageRate;
        } catch (Throwable config) {
            return RealmExpansionConfig.DEFAULT_CURVE.subStageRate;
        }
    }
}
