/*
 * Works out the requirement for one layer of a realm's sub-stage, preferring RealmExpansionConfig
 * values over automatic formulas. cascade looks for an exact layer value, then a sub-stage total,
 * then a realm total, and splits any total across layers using weights from automaticLayerValue.
 * layerRequirement can then raise that value so it is at least the effective value of every
 * earlier global layer. For peak layers it can also raise it so the peak steps together reach a
 * floor taken from the late stage total. No state is kept between calls, so every call recomputes
 * everything from config.
 */
package com.teldavo.realmexpansion.config;

import com.teldavo.cultivation.cultivation.Physique;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;

public final class RealmTotalScaler {
    private RealmTotalScaler() {
    }

    private static boolean peakIn(Realm realm) {
        return RealmExpansionConfig.hasPeak(realm);
    }

    /**
     * Returns null for out-of-range arguments. It also returns null when both adjustments are off
     * and no config value applies. Otherwise it always returns a value, falling back to the
     * automatic formulas.
     */
    public static Long layerRequirement(Realm realm, SubStage subStage, int layerInStage,
            int stageLayerCount, int totalLayers, Physique physique) {
        if (realm == null || subStage == null || layerInStage < 1 || stageLayerCount < 1 || layerInStage > stageLayerCount) {
            return null;
        }

        Long own = cascade(realm, subStage, layerInStage, stageLayerCount, totalLayers, physique);
        boolean ascending = RealmExpansionConfig.keepAscending();
        boolean peakFloor = subStage == SubStage.PEAK && RealmExpansionConfig.enforcePeakFloor();
        // With both adjustments off, the configured value passes through unchanged, including
        // null, so callers can still tell that config gave nothing.
        if (!ascending && !peakFloor) {
            return own;
        }

        // Once an adjustment is on, a missing config value is replaced by the automatic one, so
        // there is always a number to raise.
        long here = own != null
                ? own
                : automaticLayerValue(realm, subStage, layerInStage, stageLayerCount, totalLayers, physique);
        int global = MonotonicLayerCalculator.getGlobalLayerIndex(
                subStage, layerInStage, totalLayers, peakIn(realm));

        if (ascending) {
            // highestBefore only looks at global layers 1 to global-1, so the very first layer is
            // compared with 0 and never raised.
            here = Math.max(here, highestBefore(realm, global, totalLayers, physique));
        }
        // Peak steps together must reach at least a multiple of the late stage total.
        if (peakFloor && totalLayers > 1) {
            // The late total follows the same ascending rule, so the floor tracks what late layers
            // actually require once raised.
            long lateStage = lateStageTotal(realm, totalLayers, physique, ascending);
            // For example, a late total of 1000 with multiplier 1.5 gives a floor of 1500. The
            // floor is never below 1.
            long floor = Math.max(1L, Math.round(lateStage
                    * RealmExpansionConfig.peakFloorMultiplier()));

            long[] steps = peakStepsAsTheyStand(
                    realm, stageLayerCount, totalLayers, physique, ascending);
            long together = 0L;
            for (long step : steps) {
                together += step;
            }
            // Only when the current peak steps sum below the floor does this layer take its part
            // of the floor, using the steps themselves as weights. The part index is clamped into
            // 1 to steps.length.
            if (together < floor && steps.length >= 1) {
                here = Math.max(here, Split.part(floor, steps,
                        Math.max(1, Math.min(steps.length, layerInStage))));
            }
        }

        return here;
    }

    private static long[] peakStepsAsTheyStand(Realm realm, int stageLayerCount, int totalLayers,
                                               Physique physique, boolean ascending) {
        // A stageLayerCount below 1 still yields one step, so the array is never empty.
        int count = Math.max(1, stageLayerCount);
        long[] out = new long[count];
        for (int step = 1; step <= count; step++) {
            Long own = cascade(realm, SubStage.PEAK, step, count, totalLayers, physique);
            long value = own != null
                    ? own : automaticLayerValue(realm, SubStage.PEAK, step, count, totalLayers, physique);
            if (ascending) {
                int global = MonotonicLayerCalculator.getGlobalLayerIndex(
                        SubStage.PEAK, step, totalLayers, peakIn(realm));
                value = Math.max(value, highestBefore(realm, global, totalLayers, physique));
            }
            // Each step is kept at least 1 so that every entry can serve as a positive weight.
            out[step - 1] = Math.max(1L, value);
        }
        return out;
    }

    private static long lateStageTotal(Realm realm, int totalLayers, Physique physique,
                                       boolean ascending) {
        int peakLayers = MonotonicLayerCalculator
                .getLayerCountForSubStage(SubStage.PEAK, totalLayers, peakIn(realm));
        int lateLayers = MonotonicLayerCalculator
                .getLayerCountForSubStage(SubStage.LATE, totalLayers, peakIn(realm));

        // The late layers are taken as the block just before the peak layers in global order. For
        // example, 12 layers with 3 peak and 3 late give lastOrdinary 9 and firstLate 7, so
        // globals 7 to 9 are summed.
        int lastOrdinary = totalLayers - Math.max(0, peakLayers);
        int firstLate = Math.max(1, lastOrdinary - Math.max(1, lateLayers) + 1);

        long sum = 0L;
        for (int global = firstLate; global <= lastOrdinary; global++) {
            // In ascending mode, highestBefore(global + 1) includes layer global itself, so each
            // term is that layer's raised value, the max over layers 1 to global.
            sum += ascending
                    ? highestBefore(realm, global + 1, totalLayers, physique)
                    : effectiveAt(realm, global, totalLayers, physique);
        }
        return Math.max(1L, sum);
    }

    /**
     * Returns 0 when global is 1 or less. Each earlier layer is resolved through effectiveAt, so
     * config values count as well as automatic ones.
     */
    private static long highestBefore(Realm realm, int global, int totalLayers, Physique physique) {
        long highest = 0L;
        for (int earlier = 1; earlier < global; earlier++) {
            highest = Math.max(highest, effectiveAt(realm, earlier, totalLayers, physique));
        }
        return highest;
    }

    /**
     * Maps a global index back to a sub-stage and position within it. Indexes outside 1 to
     * totalLayers, or positions outside the stage's count, give 0, which never raises a max or
     * adds to a sum.
     */
    private static long effectiveAt(Realm realm, int global, int totalLayers, Physique physique) {
        if (global < 1 || global > totalLayers) {
            return 0L;
        }
        boolean peak = peakIn(realm);
        Object[] where = MonotonicLayerCalculator.getSubStageFromGlobalLayer(global, totalLayers, peak);
        SubStage stage = (SubStage) where[0];
        int inStage = (Integer) where[1];
        int count = MonotonicLayerCalculator.getLayerCountForSubStage(stage, totalLayers, peak);
        if (count < 1 || inStage < 1 || inStage > count) {
            return 0L;
        }
        Long set = cascade(realm, stage, inStage, count, totalLayers, physique);
        return set != null
                ? set
                : automaticLayerValue(realm, stage, inStage, count, totalLayers, physique);
    }

    // Exact layer value first, then the sub-stage total, then the realm total, split by automatic weights.
    private static Long cascade(Realm realm, SubStage subStage, int layerInStage,
            int stageLayerCount, int totalLayers, Physique physique) {
        // An exact layer value wins even when sub-stage or realm totals are also configured.
        Long exact = RealmExpansionConfig.resolveLayerValue(realm, subStage, layerInStage);
        if (exact != null) {
            return exact;
        }

        Long stageTotal = RealmExpansionConfig.resolveSubStageTotal(realm, subStage);
        if (stageTotal == null) {
            Long realmTotal = RealmExpansionConfig.resolveRealmTotal(realm);
            if (realmTotal == null) {
                return null;
            }
            // The realm total is split among all sub-stages, each weighted by its automatic total.
            stageTotal = shareOfRealm(realm, subStage, realmTotal, totalLayers, physique);
            if (stageTotal == null) {
                return null;
            }
        }

        return share(stageTotal,
                layerWeights(realm, subStage, stageLayerCount, totalLayers, physique), layerInStage);
    }

    private static Long shareOfRealm(Realm realm, SubStage subStage, long realmTotal,
            int totalLayers, Physique physique) {
        SubStage[] stages = SubStage.values();
        long[] weights = new long[stages.length];
        int index = -1;
        for (int i = 0; i < stages.length; i++) {
            // Weights are at least 1, so a sub-stage whose automatic total is 0 still receives a
            // share.
            weights[i] = Math.max(1L, automaticSubStageTotal(realm, stages[i], totalLayers, physique));
            if (stages[i] == subStage) {
                index = i;
            }
        }
        if (index < 0) {
            return null;
        }
        return share(realmTotal, weights, index + 1);
    }

    private static long[] layerWeights(Realm realm, SubStage subStage, int stageLayerCount,
            int totalLayers, Physique physique) {
        long[] weights = new long[stageLayerCount];
        for (int i = 1; i <= stageLayerCount; i++) {
            // The weights are the automatic per-layer values, each clamped to at least 1, so
            // configured totals keep the automatic shape across layers.
            weights[i - 1] = Math.max(1L, automaticLayerValue(
                    realm, subStage, i, stageLayerCount, totalLayers, physique));
        }
        return weights;
    }

    private static long share(long total, long[] weights, int oneBased) {
        return Split.part(total, weights, oneBased);
    }

    public static long automaticLayerValue(Realm realm, SubStage subStage, int layerInStage,
            int stageLayerCount, int totalLayers, Physique physique) {
        // Invalid arguments give 0, which callers building weights clamp to 1.
        if (realm == null || subStage == null || layerInStage < 1 || stageLayerCount < 1) {
            return 0L;
        }

        // Any failure in auto scaling falls back to the fixed formulas below.
        try {
            // Auto scaling works from the global layer index, the seed and three step rates;
            // physique is not passed to it.
            if (RealmExpansionConfig.ENABLE_AUTO_SCALING.get()) {
                int global = MonotonicLayerCalculator.getGlobalLayerIndex(
                        subStage, layerInStage, totalLayers, peakIn(realm));
                return AutoScalingCalculator.compute(
                        realm,
                        global,
                        totalLayers,
                        peakIn(realm),
                        RealmExpansionConfig.AUTO_SCALING_SEED_REQUIREMENT.get(),
                        RealmExpansionConfig.AUTO_SCALING_LAYER_STEP_RATE.get(),
                        RealmExpansionConfig.AUTO_SCALING_SUBSTAGE_STEP_RATE.get(),
                        RealmExpansionConfig.AUTO_SCALING_REALM_STEP_RATE.get());
            }
        } catch (Throwable ignored) {
        }

        // Peak steps use a separate formula that also receives the late stage layer count, at
        // least 1.
        if (subStage == SubStage.PEAK) {
            int lateLayers = MonotonicLayerCalculator.getLayerCountForSubStage(SubStage.LATE, totalLayers, peakIn(realm));
            return MonotonicLayerCalculator.calculatePeakStep(
                    realm, layerInStage, stageLayerCount, Math.max(1, lateLayers), physique);
        }

        // All non-peak sub-stages share this fixed per-layer formula.
        return MonotonicLayerCalculator.calculateLayerRequirement(
                realm, subStage, layerInStage, stageLayerCount, physique);
    }

    public static long automaticSubStageTotal(Realm realm, SubStage subStage, int totalLayers, Physique physique) {
        if (realm == null || subStage == null || totalLayers < 1) {
            return 0L;
        }
        // A sub-stage with no layers contributes 0.
        int stageLayers = MonotonicLayerCalculator.getLayerCountForSubStage(subStage, totalLayers, peakIn(realm));
        if (stageLayers < 1) {
            return 0L;
        }

        long sum = 0L;
        for (int inStage = 1; inStage <= stageLayers; inStage++) {
            // Config overrides are ignored here, since this total only feeds automatic weights,
            // such as those in shareOfRealm.
            sum += automaticLayerValue(realm, subStage, inStage, stageLayers, totalLayers, physique);
        }
        return sum;
    }

    public static long automaticRealmTotal(Realm realm, int totalLayers, Physique physique) {
        if (realm == null || totalLayers < 1) {
            return 0L;
        }
        long sum = 0L;
        // Sums the automatic totals over every SubStage value; a sub-stage without layers adds 0.
        for (SubStage stage : SubStage.values()) {
            sum += automaticSubStageTotal(realm, stage, totalLayers, physique);
        }
        return sum;
    }
}
