/*
 * Maps NPC cultivation onto ten global layers per realm: early 1–3, middle 4–6, late 7–9 and 10
 * for anything else. It also prices each layer and scales it by NPC pace. cost tries HeavenLadder
 * for named ladder realms, then the configured NPC curve, then the player formula. The file also
 * formats "have/need" progress strings and distributes random attribute points into a five-value
 * comma string.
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

    public static final String KEY = "teldavo_realm_expansion.layer";
    public static final String CUSHION_KEY = "teldavo_realm_expansion.cushion";
    public static final String REALM_KEY = "teldavo_realm_expansion.layer_realm";

    private NpcLayers() {}

    public static final class Layout {
        public static final int TOTAL = 10;

        private Layout() {}

        /**
         * A null stage maps to 1 in both first and last. Any stage besides EARLY, MIDDLE and LATE
         * maps to 10.
         */
        public static int first(SubStage s) {
            if (s == null) return 1;
            return switch (s) {
                case EARLY -> 1;
                case MIDDLE -> 4;
                case LATE -> 7;
                default -> 10;
            };
        }

        public static int last(SubStage s) {
            if (s == null) return 1;
            return switch (s) {
                case EARLY -> 3;
                case MIDDLE -> 6;
                case LATE -> 9;
                default -> 10;
            };
        }

        /**
         * Values of 0 or below count as EARLY, and anything above 9 counts as PEAK.
         */
        public static SubStage stageOf(int global) {
            if (global <= 3) return SubStage.EARLY;
            if (global <= 6) return SubStage.MIDDLE;
            if (global <= 9) return SubStage.LATE;
            return SubStage.PEAK;
        }

        /**
         * Position inside the sub-stage. Global 5 is MIDDLE, whose first layer is 4, so 5 − 4 + 1
         * = 2.
         */
        public static int within(int global) {
            return global - first(stageOf(global)) + 1;
        }

        public static boolean fits(int global, SubStage s) {
            return global >= first(s) && global <= last(s);
        }

        /**
         * A stored layer inside the stage is kept. A value of 0 or less is treated as unset and
         * rolled inside the stage; floorMod keeps negative rolls valid, so LATE with roll −1 gives
         * 7 + 2 = 9. Any other out-of-stage value snaps to the stage's first layer.
         */
        public static int settle(int stored, SubStage s, int roll) {
            if (fits(stored, s)) {
                return stored;
            }
            if (stored <= 0) {
                int span = last(s) - first(s) + 1;
                return first(s) + Math.floorMod(roll, span);
            }
            return first(s);
        }

        /**
         * A stored 1–10 survives only if the realm is unchanged. An unset value rolls 1 +
         * floorMod(roll, 10). Everything else, including a realm change or a value above 10,
         * restarts at 1.
         */
        public static int settleAcross(int stored, boolean realmUnchanged, int roll) {
            if (realmUnchanged && stored >= 1 && stored <= TOTAL) {
                return stored;
            }
            if (stored <= 0) {
                return 1 + Math.floorMod(roll, TOTAL);
            }
            return 1;
        }
    }

    /**
     * Depends on enum declaration order: every realm from MORTAL through
     * TRIBULATION_TRANSCENDENCE, inclusive, counts.
     */
    public static boolean laddered(Realm realm) {
        if (realm == null) return false;
        return realm.ordinal() >= Realm.MORTAL.ordinal()
                && realm.ordinal() <= Realm.TRIBULATION_TRANSCENDENCE.ordinal();
    }

    /** 天路上按名字分层的境界。 */
    public static boolean immortal(Realm realm) {
        return realm != null && HeavenLadder.Rules.layered(realm.name());
    }

    /** 凡人那一段 + 天路。就是这两段有"层数"这回事。 */
    public static boolean climbs(Realm realm) {
        return laddered(realm) || immortal(realm);
    }

    public static boolean pastBreakthrough(Realm realm) {
        return realm != null && realm.ordinal() >= Realm.TRUE_IMMORTAL.ordinal();
    }

    /**
     * A cost of 0 or less becomes 1, and a multiplier of 0 or less becomes 1.0. The product is
     * capped at 4e18, below Long.MAX_VALUE. The result is never below 1: cost 1 × 0.1 rounds to 0
     * and becomes 1, while 1000 × 0.5 gives 500.
     */
    public static long paced(long cost, double multiplier) {
        if (cost <= 0L) {
            cost = 1L;
        }
        double scaled = cost * (multiplier > 0 ? multiplier : 1.0);
        if (scaled >= 4.0E18d) {
            return 4_000_000_000_000_000_000L;
        }
        return Math.max(1L, Math.round(scaled));
    }

    /**
     * The first two sources get the layer clamped to 1–10. A non-positive HeavenLadder result
     * falls back to drive, at least 1. A non-positive curve result falls through to playersCost.
     */
    public static long cost(Realm realm, SubStage stage, int layer, Physique physique, long drive) {
        if (immortal(realm)) {
            long real = HeavenLadder.requirement(realm,
                    Math.max(1, Math.min(Layout.TOTAL, layer)), physique);
            return real > 0L ? real : Math.max(1L, drive);
        }
        CurvePreset own = RealmExpansionConfig.npcCurve();
        if (own != null) {
            long mine = own.layerCost(realm, Math.max(1, Math.min(Layout.TOTAL, layer)), Layout.TOTAL);
            if (mine > 0L) {
                return mine;
            }
        }
        return playersCost(realm, stage, layer, physique, drive);
    }

    /**
     * Re-expresses the NPC's within-stage position in the player's configured layer count. When
     * the stage is PEAK but the realm has no peak, the LATE gate is used and within becomes
     * MAX_VALUE, so the clamp selects the last late layer. A span below 1 gives up and returns
     * drive, at least 1. A positive manual requirement beats the automatic value.
     */
    static long playersCost(Realm realm, SubStage stage, int layer, Physique physique, long drive) {
        int layersInRealm = RealmExpansionConfig.layerCountFor(realm);
        boolean hasPeak = RealmExpansionConfig.hasPeak(realm);
        SubStage gateStage = stage;
        int within = Layout.within(layer);
        if (stage == SubStage.PEAK && !hasPeak) {
            gateStage = SubStage.LATE;
            within = Integer.MAX_VALUE;
        }
        int span = MonotonicLayerCalculator.getLayerCountForSubStage(gateStage, layersInRealm, hasPeak);
        if (span < 1) {
            return Math.max(1L, drive);
        }
        within = Math.max(1, Math.min(span, within));
        Long manual = RealmTotalScaler.layerRequirement(
                realm, gateStage, within, span, layersInRealm, physique);
        if (manual != null && manual > 0L) {
            return manual;
        }
        long auto = RealmTotalScaler.automaticLayerValue(
                realm, gateStage, within, span, layersInRealm, physique);
        return auto > 0L ? auto : Math.max(1L, drive);
    }

    public static long requirement(Realm realm, SubStage stage, int layer, Physique physique, long drive) {
        return paced(cost(realm, stage, layer, physique, drive), RealmExpansionConfig.npcPace());
    }

    /**
     * Only strings with exactly one slash, not at position 0, and digit-only trimmed sides are
     * rewritten, for example "1500/20000". Anything else comes back unchanged. The digits check
     * allows 19 characters, which can exceed Long.MAX_VALUE, so parse overflow also returns the
     * original.
     */
    public static String readableRatio(String progress) {
        if (progress == null) {
            return null;
        }
        int slash = progress.indexOf('/');
        if (slash <= 0 || slash != progress.lastIndexOf('/')) {
            return progress;
        }
        String have = progress.substring(0, slash).trim();
        String need = progress.substring(slash + 1).trim();
        if (!digits(have) || !digits(need)) {
            return progress;
        }
        try {
            return Big.readable(Long.parseLong(have)) + "/" + Big.readable(Long.parseLong(need));
        } catch (NumberFormatException tooLong) {
            return progress;
        }
    }

    private static boolean digits(String s) {
        if (s.isEmpty() || s.length() > 19) return false;
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) return false;
        }
        return true;
    }

    public static String withPoints(int[] sourceAttributes, int charge, IntSupplier rollOfFive) {
        return withGains(sourceAttributes, 0, charge, rollOfFive);
    }

    /**
     * Takes the first five source values, with missing ones as 0, and adds atLeastEach to each,
     * saturating at Integer.MAX_VALUE. Then each of charge points goes to index floorMod(roll, 5),
     * and a point landing on a maxed slot is lost. Source [1,2,3], atLeastEach 1, rolls 7 and −1:
     * [2,3,4,1,1] becomes "2,3,5,1,2".
     */
    public static String withGains(int[] sourceAttributes, int atLeastEach, int charge,
                                   IntSupplier rollOfFive) {
        int[] out = new int[5];
        for (int i = 0; i < out.length; i++) {
            out[i] = sourceAttributes != null && i < sourceAttributes.length ? sourceAttributes[i] : 0;
            if (atLeastEach > 0) {
                out[i] = (int) Math.min(Integer.MAX_VALUE, (long) out[i] + atLeastEach);
            }
        }
        for (int point = 0; point < charge; point++) {
            int which = Math.floorMod(rollOfFive.getAsInt(), 5);
            if (out[which] < Integer.MAX_VALUE) {
                out[which]++;
            }
        }
        return out[0] + "," + out[1] + "," + out[2] + "," + out[3] + "," + out[4];
    }
}
