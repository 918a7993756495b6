/*
 * Models a ladder of fourteen realms with ten layers each, anchored on the peak requirement of
 * TRIBULATION_TRANSCENDENCE. Rules holds the pure logic: realm order, the fork after
 * DALUO_GOLDEN_IMMORTAL into a HEAVENLY_DAO or GREAT_DAO road, steps derived from ranks,
 * tribulation sizes, mapping of an older nine-realm numbering, and the 110-slot requirement ladder
 * capped at CAP. The outer class adapts CultivationData. It reads IHeavenState to decide whether a
 * player is climbing and builds display names. It feeds Rules.requirement an anchor and per-step
 * figures cached per physique for one second, plus layer and sub-stage rates from config. A
 * requirement comes from per-step bases times a ten-layer shape, with overflow reshaped
 * geometrically up to CAP and every slot rounded to strictly rising tens.
 */
package com.teldavo.realmexpansion;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.CultivationProgressionRules;
import com.teldavo.cultivation.cultivation.Physique;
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

    private HeavenLadder() {}

    /**
     * Takes everything as arguments and touches no player data or config, so the ladder maths can
     * be checked on its own.
     */
    public static final class Rules {

        private Rules() {}


        /**
         * Position is the realm's identity: RANKS, ROADS and KEYS run parallel to this array, and
         * next advances by index, so reordering any entry changes all of them.
         */
        public static final String[] NAMES = {
                "TRUE_IMMORTAL", "CELESTIAL_IMMORTAL", "PERFECTED_IMMORTAL", "MYSTIC_IMMORTAL",
                "GOLDEN_IMMORTAL", "TAIYI_GOLDEN_IMMORTAL", "DALUO_GOLDEN_IMMORTAL",
                "QUASI_SAINT", "SAINT", "DAO_ANCESTOR",
                "HUNYUAN_GOLDEN_IMMORTAL", "HUNYUAN_DALUO_GOLDEN_IMMORTAL",
                "HUNYUAN_WUJI_DALUO_GOLDEN_IMMORTAL", "GREAT_DAO_SAINT"
        };

        /**
         * Step is rank minus RANK_BEFORE_CLIMB, so TRUE_IMMORTAL is step 1 and GREAT_DAO_SAINT is
         * step 11. The GREAT_DAO realms reuse ranks 17 to 19, so HUNYUAN_GOLDEN_IMMORTAL shares
         * step 8 and its requirements with QUASI_SAINT.
         */
        public static final int[] RANKS = {
                10, 11, 12, 13, 14, 15, 16, 17, 18,
                19, 17, 18, 19, 20
        };

        public static final String LOOSE_IMMORTAL = "LOOSE_IMMORTAL";

        /**
         * The only realm whose successor depends on the greatDao flag.
         */
        public static final String FORK = "DALUO_GOLDEN_IMMORTAL";

        public static final String DAO_ANCESTOR = "DAO_ANCESTOR";
        /**
         * Where migrate places an old top realm when DAO_ANCESTOR is not admitted.
         */
        public static final String BELOW_DAO_ANCESTOR = "SAINT";


        public static final int REALMS = NAMES.length;
        public static final int LAYERS = 10;
        public static final int RANK_BEFORE_CLIMB = 9;
        /**
         * Equals the highest rank, 20, minus RANK_BEFORE_CLIMB, so every rank in RANKS maps to a
         * step from 1 to 11.
         */
        public static final int STEPS = 11;
        /**
         * Serves three roles: the factor between one step's base and the next, the rounding unit
         * of ladder figures, and the least gap between neighbouring figures.
         */
        public static final long REALM_STEP = 10L;


        /**
         * Kept below Long.MAX_VALUE, so adding REALM_STEP to a capped figure in ladder cannot
         * overflow.
         */
        public static final long CAP = 9_000_000_000_000_000_000L;


        public static final long LEAST_STEP = 10L;
        public static final long REAL_STEP_PARTS = 20L;


        public static final int BOLT_EVERY_TICKS = 10;
        public static final int WAVE_GAP_TICKS = 20;


        /**
         * Matches case-insensitively and returns -1 for null or unknown names, which callers treat
         * as "not on this ladder".
         */
        public static int indexOf(String realm) {
            if (realm == null) return -1;
            for (int i = 0; i < NAMES.length; i++) {
                if (NAMES[i].equalsIgnoreCase(realm)) return i;
            }
            return -1;
        }

        public static boolean layered(String realm) {
            return indexOf(realm) >= 0;
        }

        /**
         * An unknown realm gives 0, which no clamp turns back into a real step until index or
         * requirement raises it to 1.
         */
        public static int stepOf(String realm) {
            int at = indexOf(realm);
            return at < 0 ? 0 : RANKS[at] - RANK_BEFORE_CLIMB;
        }

        public static int clampLayer(int layer) {
            return Math.max(1, Math.min(LAYERS, layer));
        }

        public static int clampStep(int step) {
            return Math.max(1, Math.min(STEPS, step));
        }


        /**
         * Past the fork, a realm advances only while it stays on its own road or leaves COMMON.
         * DAO_ANCESTOR is followed by a GREAT_DAO realm and so gets null, and GREAT_DAO_SAINT has
         * no successor. Null means the realm is a summit or unknown.
         */
        public static String next(String realm, boolean greatDao) {
            int at = indexOf(realm);
            if (at < 0) return null;
            if (FORK.equals(NAMES[at])) {
                return greatDao ? "HUNYUAN_GOLDEN_IMMORTAL" : "QUASI_SAINT";
            }
            if (at + 1 < NAMES.length && (ROADS[at + 1] == ROADS[at] || ROADS[at] == Road.COMMON)) {
                return NAMES[at + 1];
            }
            return null;
        }

        /**
         * Checked across all fourteen realms, this holds only for DAO_ANCESTOR and
         * GREAT_DAO_SAINT.
         */
        public static boolean summitRealm(String realm) {
            return layered(realm) && next(realm, false) == null;
        }

        public static boolean atSummit(String realm, int layer) {
            return summitRealm(realm) && layer >= LAYERS;
        }

        /**
         * Entry needs the full ten layers, and either fork branch counts, so the caller's road
         * choice is not checked here.
         */
        public static boolean mayEnter(String from, int fromLayer, String to) {
            if (!layered(from) || to == null || fromLayer < LAYERS) return false;
            return to.equals(next(from, false)) || to.equals(next(from, true));
        }

        /**
         * Compares ranks, not positions, so the same realm counts as on the way. A COMMON start
         * reaches either road, but HUNYUAN_GOLDEN_IMMORTAL (rank 17, GREAT_DAO) to SAINT (rank 18,
         * HEAVENLY_DAO) is refused.
         */
        public static boolean onTheWay(String from, String to) {
            int a = indexOf(from);
            int b = indexOf(to);
            if (a < 0 || b < 0 || RANKS[b] < RANKS[a]) return false;
            return ROADS[a] == Road.COMMON || ROADS[a] == ROADS[b];
        }


        /**
         * Built-in figure per rank, used when the base mod gives none. Rank 10 or lower gives
         * 20900. Rank 11 gives round(3090 × 23 / 23) × 10 = 30900. Ranks above 20 use the rank 20
         * factor: round(3090 × 2800 / 23) × 10 = 3761740.
         */
        public static long ownFigure(int rank) {
            if (rank <= RANK_BEFORE_CLIMB + 1) return 20900L;
            double factor;
            switch (Math.min(20, rank)) {
                case 11: factor = 23d; break;
                case 12: factor = 34d; break;
                case 13: factor = 51d; break;
                case 14: factor = 76d; break;
                case 15: factor = 114d; break;
                case 16: factor = 171d; break;
                case 17: factor = 340d; break;
                case 18: factor = 700d; break;
                case 19: factor = 1400d; break;
                default: factor = 2800d; break;
            }
            return Math.round(3090d * factor / 23d) * LAYERS;
        }

        /**
         * Slot step - 1 holds the figure for rank step + 9.
         */
        public static long[] ownFigures() {
            long[] out = new long[STEPS];
            for (int step = 1; step <= STEPS; step++) {
                out[step - 1] = ownFigure(step + RANK_BEFORE_CLIMB);
            }
            return out;
        }


        public static long anchor(long lastLayerBelow) {
            return Math.max(1L, lastLayerBelow);
        }

        /**
         * Gives each layer's multiplier relative to layer 1. A NaN or infinite rate falls back,
         * the layer rate is at least 1, and the sub-stage rate is at least the layer rate. With
         * rates 1.1 and 1.5 the array begins 1, 1.1, 1.21, 1.815.
         */
        public static double[] shape(double layerRate, double subStageRate) {
            double layer = Math.max(1d, finite(layerRate, 1d));
            double sub = Math.max(layer, finite(subStageRate, layer));
            double[] out = new double[LAYERS];
            out[0] = 1d;
            for (int at = 1; at < LAYERS; at++) {
                // every third layer crosses into the next sub-stage
                boolean crossing = at % 3 == 0;
                out[at] = out[at - 1] * (crossing ? sub : layer);
            }
            return out;
        }

        private static double finite(double value, double fallback) {
            return Double.isFinite(value) ? value : fallback;
        }

        /**
         * Each step's base is the larger of ten times the previous base and its own figure, so
         * bases rise at least tenfold. With anchor 1000 and own figures 30900 and 45680, step 1 is
         * 30900 and step 2 is 309000. A missing or short own array counts as 0.
         */
        public static double[] bases(long anchor, long[] own) {
            double[] out = new double[STEPS];
            double before = Math.max(1L, anchor);
            for (int step = 1; step <= STEPS; step++) {
                double tenTimes = before * REALM_STEP;
                double theirs = own != null && own.length >= step ? Math.max(0L, own[step - 1]) : 0d;
                out[step - 1] = Math.max(tenTimes, theirs);
                before = out[step - 1];
            }
            return out;
        }

        /**
         * True when the step's own figure, not the tenfold rule, set its base. With anchor 1000
         * and own[0] 30900, step 1 gives 30900 > 10000.
         */
        public static boolean startsFromOwn(long anchor, long[] own, int step) {
            double[] b = bases(anchor, own);
            int at = clampStep(step) - 1;
            double below = at == 0 ? Math.max(1L, anchor) : b[at - 1];
            return b[at] > below * REALM_STEP;
        }

        /**
         * Returns 110 step-major figures. Slots up to the kept index follow the natural curve, and
         * later ones are spread geometrically to CAP.
         */
        public static long[] ladder(long anchor, double layerRate, double subStageRate, long[] own) {
            double base = Math.max(1L, anchor);
            double[] natural = natural(anchor, layerRate, subStageRate, own);
            int last = natural.length - 1;
            int kept = keptThrough(natural);

            // past the kept point, spread the remaining layers geometrically up to the cap
            double[] raw = natural.clone();
            if (kept < last) {
                // When kept is -1, not even the first slot has room, so the spread starts from the
                // anchor itself.
                double from = kept >= 0 ? natural[kept] : base;
                // A start already at or over CAP uses ratio 1; the final pass then forces the
                // figures to rise by tens.
                double ratio = from < CAP ? Math.pow(CAP / from, 1d / (last - kept)) : 1d;
                for (int i = kept + 1; i < last; i++) {
                    raw[i] = from * Math.pow(ratio, i - kept);
                }
                raw[last] = CAP;
            }

            long[] out = new long[natural.length];
            long previous = 0L;
            for (int i = 0; i <= last; i++) {
                long figure = toTens(raw[i]);
                // Leaves room for one REALM_STEP per remaining slot. Since the previous figure is
                // at most the last ceiling, raising it by REALM_STEP never passes this one, so the
                // figures rise strictly and end at most at CAP.
                long ceiling = CAP - (last - i) * REALM_STEP;
                figure = Math.min(figure, ceiling);
                figure = Math.max(figure, previous + REALM_STEP);
                out[i] = figure;
                previous = figure;
            }
            return out;
        }

        /**
         * Doubles may pass CAP or the long range here; keptThrough and ladder deal with that.
         */
        static double[] natural(long anchor, double layerRate, double subStageRate, long[] own) {
            double[] shape = shape(layerRate, subStageRate);
            double[] bases = bases(anchor, own);
            double[] out = new double[STEPS * LAYERS];
            for (int step = 1; step <= STEPS; step++) {
                for (int layer = 1; layer <= LAYERS; layer++) {
                    out[index(step, layer)] = bases[step - 1] * shape[layer - 1];
                }
            }
            return out;
        }

        /**
         * Returns the last slot when the natural top fits under CAP. Otherwise it scans step tops
         * from step 10 down for the highest one after which every remaining layer can still rise
         * 5% without passing CAP. Failing that it tries slot 0, then gives -1.
         */
        static int keptThrough(double[] natural) {
            int last = natural.length - 1;
            if (natural[last] <= (double) CAP) return last;
            for (int step = STEPS - 1; step >= 1; step--) {
                int top = index(step, LAYERS);
                if (roomFor(natural[top], last - top)) return top;
            }
            return roomFor(natural[0], last) ? 0 : -1;
        }

        /**
         * Compares in logarithms so that from × 1.05^layers is never computed and cannot overflow.
         * Zero, negative or NaN starts have no room.
         */
        private static boolean roomFor(double from, int layers) {
            if (!(from > 0d)) return false;
            double rise = Math.log1p(0.05d);
            return Math.log(from) + layers * rise <= Math.log((double) CAP);
        }

        /**
         * Turns the kept slot into the first step that is reshaped. STEPS + 1 means none is
         * reshaped, and a slot below 0 gives 0. Kept 79, the top of step 8, gives 80 / 10 + 1 = 9.
         */
        public static int sharedFrom(long anchor, double layerRate, double subStageRate, long[] own) {
            int kept = keptThrough(natural(anchor, layerRate, subStageRate, own));
            if (kept == STEPS * LAYERS - 1) return STEPS + 1;
            if (kept < 0) return 0;
            if (kept == 0) return 1;
            return (kept + 1) / LAYERS + 1;
        }

        /**
         * Rounds to the nearest ten, at least 10 and at most CAP. NaN and non-positive input give
         * 10. 30904.9 becomes 30900 and 30905 becomes 30910.
         */
        static long toTens(double raw) {
            if (!(raw > 0d)) return REALM_STEP;
            if (raw >= (double) CAP) return CAP;
            long tens = Math.round(raw / REALM_STEP);
            return Math.max(REALM_STEP, Math.min(CAP, tens * REALM_STEP));
        }

        /**
         * Out-of-range steps and layers are clamped to the nearest valid slot, so the result
         * always lies in 0 to 109.
         */
        public static int index(int step, int layer) {
            return (clampStep(step) - 1) * LAYERS + (clampLayer(layer) - 1);
        }

        /**
         * Rebuilds the whole ladder on each call. An unknown realm reads step 1.
         */
        public static long requirement(long anchor, String realm, int layer, double layerRate, double subStageRate, long[] own) {
            return ladder(anchor, layerRate, subStageRate, own)[index(Math.max(1, stepOf(realm)), layer)];
        }


        /**
         * A requirement of zero or less is never full.
         */
        public static boolean full(long progress, long requirement) {
            return requirement > 0L && progress >= requirement;
        }


        public enum Step { LAYER_UP, TRIBULATION, SUMMIT }

        /**
         * Layer 0 or below clamps to 1 and gives LAYER_UP. Layer 10 gives TRIBULATION unless the
         * realm is a summit.
         */
        public static Step stepFrom(String realm, int layer) {
            if (atSummit(realm, layer)) return Step.SUMMIT;
            return clampLayer(layer) < LAYERS ? Step.LAYER_UP : Step.TRIBULATION;
        }

        public static int layerUp(int layer) {
            return Math.min(LAYERS, clampLayer(layer) + 1);
        }

        public static int fallen(int layer) {
            return Math.max(1, clampLayer(layer) - 1);
        }

        /**
         * With first 3, stepBy 2 and step 4 this is 3 + 2 × 3 = 9 waves, never fewer than 1 and
         * capped at Integer.MAX_VALUE.
         */
        public static int waves(int step, int first, int stepBy) {
            long w = Math.max(1, first) + (long) Math.max(0, stepBy) * (clampStep(step) - 1);
            return (int) Math.min(Integer.MAX_VALUE, w);
        }

        /**
         * Same growth as waves, except a zero first value is allowed.
         */
        public static int damage(int step, int first, int stepBy) {
            long d = Math.max(0, first) + (long) Math.max(0, stepBy) * (clampStep(step) - 1);
            return (int) Math.min(Integer.MAX_VALUE, d);
        }

        /**
         * Each wave takes its bolts at BOLT_EVERY_TICKS apart plus a WAVE_GAP_TICKS pause, so 9
         * waves of 3 bolts take (30 + 20) × 9 = 450 ticks.
         */
        public static int durationTicks(int waves, int bolts) {
            long per = Math.max(1, bolts) * (long) BOLT_EVERY_TICKS + WAVE_GAP_TICKS;
            return (int) Math.min(Integer.MAX_VALUE, per * Math.max(1, waves));
        }

        /**
         * Extends the last increase once per step. Last 12, below it 8 and step 3 give 12 + 4 × 3
         * = 24. A drop counts as no increase.
         */
        public static int attributeGain(int lastGain, int gainBelowIt, int step) {
            int by = Math.max(0, lastGain - gainBelowIt);
            long gain = Math.max(0, lastGain) + (long) by * clampStep(step);
            return (int) Math.min(Integer.MAX_VALUE, gain);
        }

        /**
         * Rounds up in units of 20: 21 left gives 2 and 20 gives 1.
         */
        public static long secondsLeft(long now, long waitUntil) {
            if (waitUntil <= now) return 0L;
            return (waitUntil - now + 19L) / 20L;
        }

        public static boolean leavingFalls(boolean serverStopping) {
            return !serverStopping;
        }


        /**
         * When ascension is on, only an ascended player qualifies.
         */
        public static boolean mayClimb(String realm, boolean heavenOn, boolean ascensionOn, boolean ascended) {
            if (!heavenOn || !layered(realm)) return false;
            return !ascensionOn || ascended;
        }

        /**
         * Refused once the stored layer realm already matches this realm (ignoring case) with a
         * layer of 1 or more, so a placed climber is not started again.
         */
        public static boolean mayBegin(String realm, String layerRealm, int layer, boolean heavenOn, boolean ascensionOn, boolean ascended) {
            boolean placed = layer >= 1 && realm != null && realm.equalsIgnoreCase(layerRealm);
            return !placed && mayClimb(realm, heavenOn, ascensionOn, ascended);
        }


        /**
         * Old realm numbers are 1-based positions in this array.
         */
        public static final String[] OLD_KEYS = {
                "heaven_immortal", "mystic_immortal", "golden_immortal", "taiyi_golden_immortal",
                "daluo_golden_immortal", "immortal_venerable", "immortal_king", "immortal_emperor",
                "dao_ancestor"
        };

        /**
         * Returns the new realm name and the clamped layer as text, or null outside 1 to 9. Old
         * realms 8 and 9 both collapse upward. Old 8 becomes SAINT at layer 10. Old 9 becomes
         * DAO_ANCESTOR keeping its layer only if admitted, otherwise SAINT at layer 10.
         */
        public static String[] migrate(int oldRealm, int oldLayer, boolean daoAncestorAdmitted) {
            if (oldRealm < 1 || oldRealm > OLD_KEYS.length) return null;
            int layer = clampLayer(oldLayer);
            String to;
            switch (oldRealm) {
                case 1: to = "CELESTIAL_IMMORTAL"; break;
                case 2: to = "MYSTIC_IMMORTAL"; break;
                case 3: to = "GOLDEN_IMMORTAL"; break;
                case 4: to = "TAIYI_GOLDEN_IMMORTAL"; break;
                case 5: to = "DALUO_GOLDEN_IMMORTAL"; break;
                case 6: to = "QUASI_SAINT"; break;
                case 7: to = "SAINT"; break;
                case 8: to = "SAINT"; layer = LAYERS; break;
                default:
                    if (daoAncestorAdmitted) { to = DAO_ANCESTOR; }
                    else { to = BELOW_DAO_ANCESTOR; layer = LAYERS; }
                    break;
            }
            return new String[]{to, String.valueOf(layer)};
        }

        /**
         * True only for the last old realm, number 9.
         */
        public static boolean asksForDaoAncestor(int oldRealm) {
            return oldRealm == OLD_KEYS.length;
        }


        /**
         * Walks one layer at a time and records the realm index of each layer reached. At the fork
         * it follows the target's road, and the guard caps the walk at 140 moves. GOLDEN_IMMORTAL
         * 9 to TAIYI_GOLDEN_IMMORTAL 2 gives [4, 5, 5]. An unreachable or lower target, or the
         * same spot, gives an empty array.
         */
        public static int[] raisePays(String fromRealm, int fromLayer, String toRealm, int toLayer) {
            if (!onTheWay(fromRealm, toRealm)) return new int[0];
            boolean greatDao = ROADS[indexOf(toRealm)] == Road.GREAT_DAO;
            List<Integer> out = new ArrayList<>();
            String realm = NAMES[indexOf(fromRealm)];
            int layer = clampLayer(fromLayer);
            int target = clampLayer(toLayer);
            for (int guard = 0; guard < REALMS * LAYERS && (!realm.equals(NAMES[indexOf(toRealm)]) || layer < target); guard++) {
                if (layer < LAYERS) {
                    layer++;
                } else {
                    String next = next(realm, greatDao);
                    if (next == null) break;
                    realm = next;
                    layer = 1;
                }
                out.add(indexOf(realm));
            }
            if (!realm.equals(NAMES[indexOf(toRealm)]) || layer != target) return new int[0];
            int[] arr = new int[out.size()];
            for (int i = 0; i < arr.length; i++) arr[i] = out.get(i);
            return arr;
        }

        /**
         * COMMON realms lead into either road, and the two Dao roads never cross.
         */
        public enum Road { COMMON, HEAVENLY_DAO, GREAT_DAO }

        public static final Road[] ROADS = {
                Road.COMMON, Road.COMMON, Road.COMMON, Road.COMMON, Road.COMMON, Road.COMMON, Road.COMMON,
                Road.HEAVENLY_DAO, Road.HEAVENLY_DAO, Road.HEAVENLY_DAO,
                Road.GREAT_DAO, Road.GREAT_DAO, Road.GREAT_DAO, Road.GREAT_DAO
        };
    }

    public static final String TAG_REALM = "teldavo_realm_expansion.immortal_realm";
    public static final String TAG_LAYER = "teldavo_realm_expansion.immortal_layer";
    public static final String TAG_PROGRESS = "teldavo_realm_expansion.immortal_progress";
    public static final String TAG_WAIT = "teldavo_realm_expansion.immortal_wait";
    public static final String OLD_TAG_REALM = "teldavo_realm_expansion.heaven_realm";
    public static final String OLD_TAG_LAYER = "teldavo_realm_expansion.heaven_layer";
    public static final String OLD_TAG_PROGRESS = "teldavo_realm_expansion.heaven_progress";
    public static final String OLD_TAG_WAIT = "teldavo_realm_expansion.heaven_wait";

    /**
     * Lower-cased with Locale.ROOT so the default locale cannot change letters; runs parallel to
     * Rules.NAMES.
     */
    public static final String[] KEYS = keys();

    private static String[] keys() {
        String[] out = new String[Rules.NAMES.length];
        for (int i = 0; i < out.length; i++) out[i] = Rules.NAMES[i].toLowerCase(Locale.ROOT);
        return out;
    }

    /**
     * Volatile so a predicate set on one thread is seen on others; the default answers false for
     * everyone.
     */
    public static volatile Predicate<Object> breakthroughKey = player -> false;

    /**
     * Needs heaven enabled, IHeavenState with a layer of 1 or more, a layered current realm, and a
     * stored realm name that matches exactly. Unlike indexOf, this match is case-sensitive.
     */
    public static boolean climbing(CultivationData data) {
        if (data == null || !HeavenConfig.enabled || data.getRealm() == null) return false;
        if (!(data instanceof IHeavenState s) || s.realmexp$heavenLayer() < 1) return false;
        String realm = data.getRealm().name();
        return Rules.layered(realm) && realm.equals(s.realmexp$heavenRealm());
    }

    /**
     * Gives a 1-based place matching realm(int), or 0 when not climbing.
     */
    public static int realmOf(CultivationData data) {
        return climbing(data) ? Rules.indexOf(data.getRealm().name()) + 1 : 0;
    }

    public static int layerOf(CultivationData data) {
        return climbing(data) ? ((IHeavenState) data).realmexp$heavenLayer() : 0;
    }

    /**
     * Null both out of range and when the Realm enum has no constant of that name.
     */
    public static Realm realm(int place) {
        if (place < 1 || place > Rules.NAMES.length) return null;
        try {
            return Realm.valueOf(Rules.NAMES[place - 1]);
        } catch (IllegalArgumentException notThere) {
            return null;
        }
    }

    /**
     * Falls back to the place number as plain text when no Realm exists.
     */
    public static MutableComponent realmName(int place) {
        Realm realm = realm(place);
        return realm == null ? Component.m_237113_(String.valueOf(place)) : realm.displayName().m_6881_();
    }

    public static MutableComponent name(int place, int layer) {
        return Component.m_237110_(
                "realm.teldavo_realm_expansion.heaven.layer",
                realmName(place),
                Rules.clampLayer(layer));
    }

    /**
     * When not climbing, layerOf gives 0, which clamps to layer 1.
     */
    public static MutableComponent name(CultivationData data) {
        return Component.m_237110_(
                "realm.teldavo_realm_expansion.heaven.layer",
                data.realmDisplayName(),
                Rules.clampLayer(layerOf(data)));
    }

    /**
     * Order: the layered name while climbing, then the data's own name, then the given realm's
     * name, then empty text.
     */
    public static Component displayName(Realm realm, CultivationData data) {
        if (data != null && climbing(data)) return name(data);
        if (data != null) return data.realmDisplayName();
        return realm == null ? Component.m_237113_("") : realm.displayName();
    }

    /**
     * The cast throws ClassCastException unless the data implements IHeavenState. The raw layer is
     * passed on, and Rules clamps it.
     */
    public static long requirement(CultivationData data) {
        return requirement(data.getRealm(), ((IHeavenState) data).realmexp$heavenLayer(), data.getPhysique());
    }

    /**
     * Slot 0 of the measures is the anchor and slots 1 to 11 are the step figures, copied so the
     * cached array is not handed on. A null realm reads as step 1.
     */
    public static long requirement(Realm realm, int layer, Physique physique) {
        long[] measures = measures(physique);
        long[] own = new long[Rules.STEPS];
        System.arraycopy(measures, 1, own, 0, Rules.STEPS);
        return Rules.requirement(measures[0], realm == null ? "" : realm.name(), layer, layerRate(), subStageRate(), own);
    }

    /**
     * Both maps are read and written only inside the synchronized measures method.
     */
    private static final Map<Physique, long[]> MEASURES = new HashMap<>();
    private static final Map<Physique, Long> MEASURED_AT = new HashMap<>();
    private static final long FRESH_NANOS = 1_000_000_000L;

    /**
     * Recomputes at most once per second for each physique, using a nanoTime difference that stays
     * correct across wraparound. The cached array itself is returned, so callers should treat it
     * as read-only.
     */
    public static synchronized long[] measures(Physique physique) {
        long now = System.nanoTime();
        long[] kept = MEASURES.get(physique);
        Long at = MEASURED_AT.get(physique);
        if (kept != null && at != null && now - at < FRESH_NANOS) return kept;
        long[] value = new long[Rules.STEPS + 1];
        value[0] = Rules.anchor(lastLayerBelow(physique));
        for (int step = 1; step <= Rules.STEPS; step++) value[step] = ownBar(step, physique);
        MEASURES.put(physique, value);
        MEASURED_AT.put(physique, now);
        return value;
    }

    public static long anchor(Physique physique) {
        return measures(physique)[0];
    }

    /**
     * Takes the first realm at this step, so step 8 asks about QUASI_SAINT rather than
     * HUNYUAN_GOLDEN_IMMORTAL. Only that one realm is tried. A missing Realm constant or any throw
     * falls back to ownFigure.
     */
    private static long ownBar(int step, Physique physique) {
        for (int i = 0; i < Rules.NAMES.length; i++) {
            if (Rules.RANKS[i] - Rules.RANK_BEFORE_CLIMB != step) continue;
            Realm realm = realm(i + 1);
            if (realm != null) try {
                return CultivationProgressionRules.maxCultivation(realm, SubStage.PEAK, physique);
            } catch (Throwable notReady) {}
            break;
        }
        return Rules.ownFigure(step + Rules.RANK_BEFORE_CLIMB);
    }

    /**
     * With layers off, uses the plain peak maximum. Otherwise uses the configured requirement of
     * the last peak layer, or the automatic value when none is set. Any throw falls back to the
     * plain peak maximum.
     */
    private static long lastLayerBelow(Physique physique) {
        Realm top = Realm.TRIBULATION_TRANSCENDENCE;
        try {
            if (!RealmExpansionConfig.ENABLE_LAYERS.get())
                return CultivationProgressionRules.maxCultivation(top, SubStage.PEAK, physique);
            int total = RealmExpansionConfig.LOCKED_PRESET.layerCount();
            int peak = Math.max(1, MonotonicLayerCalculator.getLayerCountForSubStage(SubStage.PEAK, total));
            Long chosen = RealmTotalScaler.layerRequirement(top, SubStage.PEAK, peak, peak, total, physique);
            return chosen != null
                    ? chosen
                    : RealmTotalScaler.automaticLayerValue(top, SubStage.PEAK, peak, peak, total, physique);
        } catch (Throwable notReady) {
            return CultivationProgressionRules.maxCultivation(top, SubStage.PEAK, physique);
        }
    }

    /**
     * Any throw while reading the config falls back to the default curve's rate.
     */
    public static double layerRate() {
        try {
            return RealmExpansionConfig.ENABLE_AUTO_SCALING.get()
                    ? RealmExpansionConfig.AUTO_SCALING_LAYER_STEP_RATE.get()
                    : RealmExpansionConfig.DEFAULT_CURVE.layerRate;
        } catch (Throwable notReady) {
            return RealmExpansionConfig.DEFAULT_CURVE.layerRate;
        }
    }

    /**
     * Mirrors layerRate, using the sub-stage settings.
     */
    public static double subStageRate() {
        try {
            return RealmExpansionConfig.ENABLE_AUTO_SCALING.get()
                    ? RealmExpansionConfig.AUTO_SCALING_SUBSTAGE_STEP_RATE.get()
                    : RealmExpansionConfig.DEFAULT_CURVE.subStageRate;
        } catch (Throwable notReady) {
            return RealmExpansionConfig.DEFAULT_CURVE.subStageRate;
        }
    }


}
