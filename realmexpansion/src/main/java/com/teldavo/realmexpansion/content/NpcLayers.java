/*
 * Places NPC cultivators on a fixed ladder of 13 layers per realm and prices each layer. Layout
 * maps a global layer to its sub-stage: early 1-3, middle 4-6, late 7-9 and peak 10-13. It also
 * settles a stored layer against a stage or a realm. requirement takes its cost from the heaven
 * ladder, the NPC curve or the player formulas, then scales it by the NPC pace. The other helpers
 * format ratio text and roll attribute gains into a comma-separated string. Nothing here keeps
 * state, and config is read on each call.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.cultivation.Physique;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.realmexpansion.Big;
import com.teldavo.realmexpansion.HeavenLadder;
import com.teldavo.realmexpansion.config.CurvePreset;
import com.teldavo.realmexpansion.config.MonotonicLayerCalculator;
import com.teldavo.realmexpansion.config.RealmExpansionConfig;
import com.teldavo.realmexpansion.config.RealmTotalScaler;

import java.util.function.IntSupplier;

public final class NpcLayers {
    private NpcLayers() {
    }

    public static final class Layout {
        private Layout() {
        }

        public static final int BEFORE_PEAK = 9;
        public static final int PEAK_STEPS = 4;
        public static final int TOTAL = BEFORE_PEAK + PEAK_STEPS;

        public static int first(SubStage stage) {
            if (stage == null) {
                return 1;
            }
            return switch (stage) {
                case EARLY -> 1;
                case MIDDLE -> 4;
                case LATE -> 7;
                // PEAK and any other stage start at layer 10. A null stage gives 1 here and in
                // last().
                default -> BEFORE_PEAK + 1;
            };
        }

        public static int last(SubStage stage) {
            if (stage == null) {
                return 1;
            }
            return switch (stage) {
                case EARLY -> 3;
                case MIDDLE -> 6;
                case LATE -> BEFORE_PEAK;
                default -> TOTAL;
            };
        }

        public static SubStage stageOf(int global) {
            // 0 and negative layers fall into EARLY.
            if (global <= 3) return SubStage.EARLY;
            if (global <= 6) return SubStage.MIDDLE;
            if (global <= BEFORE_PEAK) return SubStage.LATE;
            return SubStage.PEAK;
        }

        public static int within(int global) {
            // Layer 8 is LATE, which starts at 7, so within is 2. Layer 12 is PEAK, from 10, so 3.
            // Layer 0 gives 0.
            return global - first(stageOf(global)) + 1;
        }

        public static boolean fits(int global, SubStage stage) {
            return global >= first(stage) && global <= last(stage);
        }

        public static int settle(int stored, SubStage stage, int roll) {
            if (fits(stored, stage)) {
                return stored;
            }
            if (stored <= 0) {
                // A stored value of 0 or less counts as unset and is placed at random within the
                // stage: MIDDLE with roll 7 gives 4 + 7 mod 3 = 5. A set value outside the stage
                // drops to the stage's first layer.
                return first(stage) + Math.floorMod(roll, last(stage) - first(stage) + 1);
            }
            return first(stage);
        }

        public static int settleAcross(int stored, boolean sameRealm, int roll) {
            if (sameRealm && stored >= 1 && stored <= TOTAL) {
                return stored;
            }
            if (stored <= 0) {
                // floorMod keeps negative rolls in range, so roll -1 gives 1 + 12 = 13.
                return 1 + Math.floorMod(roll, TOTAL);
            }
            return 1;
        }
    }

    /**
     * Depends on enum order: every realm declared from MORTAL through TRIBULATION_TRANSCENDENCE
     * counts.
     */
    public static boolean laddered(Realm realm) {
        return realm != null
                && realm.ordinal() >= Realm.MORTAL.ordinal()
                && realm.ordinal() <= Realm.TRIBULATION_TRANSCENDENCE.ordinal();
    }

    public static boolean immortal(Realm realm) {
        return realm != null && HeavenLadder.Rules.layered(realm.name());
    }

    public static boolean climbs(Realm realm) {
        return laddered(realm) || immortal(realm);
    }

    public static boolean pastBreakthrough(Realm realm) {
        return realm != null && realm.ordinal() >= Realm.TRUE_IMMORTAL.ordinal();
    }

    public static long paced(long cost, double pace) {
        long base = cost > 0 ? cost : 1L;
        double scaled = base * (pace > 0 ? pace : 1.0);
        // A non-positive cost counts as 1 and a non-positive pace as 1.0. Cost 1000 at pace 1.5
        // gives 1500. The 4e18 cap stays below Long.MAX_VALUE, and the max lifts results that
        // round to 0 up to 1.
        return scaled >= 4.0e18 ? 4_000_000_000_000_000_000L : Math.max(1L, Math.round(scaled));
    }

    public static long cost(Realm realm, SubStage stage, int global, Physique physique, long baseMax) {
        if (immortal(realm)) {
            // The layer is clamped to 1..13 before the ladder is asked. A non-positive answer
            // falls back to baseMax, with a floor of 1.
            long climb = HeavenLadder.requirement(realm, Math.max(1, Math.min(Layout.TOTAL, global)), physique);
            return climb > 0L ? climb : Math.max(1L, baseMax);
        }
        CurvePreset curve = RealmExpansionConfig.npcCurve();
        if (curve != null) {
            // A curve cost of 0 or less falls through to the player formulas.
            long own = curve.layerCost(realm, Math.max(1, Math.min(Layout.TOTAL, global)), Layout.TOTAL);
            if (own > 0L) {
                return own;
            }
        }
        return playersCost(realm, stage, global, physique, baseMax);
    }

    static long playersCost(Realm realm, SubStage stage, int global, Physique physique, long baseMax) {
        int total = RealmExpansionConfig.layerCountFor(realm);
        boolean peak = RealmExpansionConfig.hasPeak(realm);
        SubStage readAs = stage;
        int within = Layout.within(global);
        // A realm without a peak reads peak layers as late ones. The MAX_VALUE within is then
        // clamped to the last late layer.
        if (stage == SubStage.PEAK && !peak) {
            readAs = SubStage.LATE;
            within = Integer.MAX_VALUE;
        }
        int count = MonotonicLayerCalculator.getLayerCountForSubStage(readAs, total, peak);
        if (count < 1) {
            return Math.max(1L, baseMax);
        }
        // Holds within to 1..count, so an out-of-stage global still asks for a real layer.
        within = Math.max(1, Math.min(count, within));
        Long chosen = RealmTotalScaler.layerRequirement(realm, readAs, within, count, total, physique);
        // Tries the configured requirement first, which may be null, then the automatic value,
        // then baseMax with a floor of 1.
        if (chosen != null && chosen > 0L) {
            return chosen;
        }
        long automatic = RealmTotalScaler.automaticLayerValue(realm, readAs, within, count, total, physique);
        return automatic > 0L ? automatic : Math.max(1L, baseMax);
    }

    public static long requirement(Realm realm, SubStage stage, int global, Physique physique, long baseMax) {
        return paced(cost(realm, stage, global, physique, baseMax),
                RealmExpansionConfig.npcPace());
    }

    public static String readableRatio(String text) {
        if (text == null) {
            return null;
        }
        int slash = text.indexOf('/');
        // Requires exactly one slash, not at the start, so "/5" and "1/2/3" come back unchanged.
        if (slash <= 0 || slash != text.lastIndexOf('/')) {
            return text;
        }
        String left = text.substring(0, slash).trim();
        String right = text.substring(slash + 1).trim();
        if (!digits(left) || !digits(right)) {
            return text;
        }
        try {
            return Big.readable(Long.parseLong(left))
                    + "/" + Big.readable(Long.parseLong(right));
        } catch (NumberFormatException tooLong) {
            // Nineteen digits can still exceed Long.MAX_VALUE, so parsing may fail; the original
            // text is returned then.
            return text;
        }
    }

    private static boolean digits(String s) {
        if (s.isEmpty() || s.length() > 19) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static String withPoints(int[] attributes, int points, IntSupplier rollOfFive) {
        return withGains(attributes, 0, points, rollOfFive);
    }

    public static String withGains(int[] attributes, int every, int points,
                                   IntSupplier rollOfFive) {
        int[] out = new int[5];
        for (int i = 0; i < out.length; i++) {
            out[i] = attributes != null && i < attributes.length ? attributes[i] : 0;
            if (every > 0) {
                // every is added to each attribute and saturates at Integer.MAX_VALUE instead of
                // wrapping.
                out[i] = (int) Math.min(Integer.MAX_VALUE, (long) out[i] + every);
            }
        }
        for (int p = 0; p < points; p++) {
            // floorMod maps any roll to 0..4, and points of 0 or less roll nothing. For example,
            // [1,2,3] with every 1 and points 2 starts at 2,3,4,1,1. Rolls 7 and -1 then pick
            // index 2 and index 4, giving "2,3,5,1,2".
            int which = Math.floorMod(rollOfFive.getAsInt(), 5);
            if (out[which] < Integer.MAX_VALUE) {
                out[which]++;
            }
        }
        return out[0] + "," + out[1] + "," + out[2] + "," + out[3] + "," + out[4];
    }

    public static final String KEY = "teldavo_realm_expansion.layer";
    public static final String CUSHION_KEY = "teldavo_realm_expansion.cushion";

    public static final String REALM_KEY = "teldavo_realm_expansion.layer_realm";
}
