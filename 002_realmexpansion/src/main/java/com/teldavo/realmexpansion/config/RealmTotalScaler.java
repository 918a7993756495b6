/*
 * Works out the cultivation one layer of a realm requires, letting configured figures override the
 * automatic curve for a single layer, a sub-stage total or the realm total. Configured totals are
 * cut into layer amounts by Split, weighted by the automatic values of the parts, so they keep the
 * curve's shape. layerRequirement can then raise a layer to the highest earlier layer and give
 * PEAK a floor tied to the late sub-stage's total. Positions convert between (sub-stage, layer)
 * and a 1-based global index through MonotonicLayerCalculator.
 */
package com.teldavo.realmexpansion.config;

import com.teldavo.cultivation.cultivation.Physique;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;

public final class RealmTotalScaler {

    private RealmTotalScaler() {
    }

    /**
     * Null means an impossible position, or nothing configured while neither keep-ascending nor
     * the PEAK floor applies. Past that check the automatic value stands in for a missing
     * configured one, so a number is always returned.
     */
    public static Long layerRequirement(Realm realm, SubStage subStage, int layer, int layerCount, int realmLayers, Physique physique) {
        if (realm == null || subStage == null || layer < 1 || layerCount < 1 || layer > layerCount) {
            return null;
        }
        Long own = cascade(realm, subStage, layer, layerCount, realmLayers, physique);
        boolean climb = RealmExpansionConfig.keepAscending();
        boolean floorPeak = subStage == SubStage.PEAK && RealmExpansionConfig.enforcePeakFloor();
        if (!climb && !floorPeak) {
            return own;
        }
        long value = own != null ? own : automaticLayerValue(realm, subStage, layer, layerCount, realmLayers, physique);
        int global = MonotonicLayerCalculator.getGlobalLayerIndex(subStage, layer, realmLayers, peakIn(realm));
        // Comparing against raw earlier values is enough, because each earlier climbed value is
        // itself a maximum of those same raw values.
        if (climb) {
            value = Math.max(value, highestBefore(realm, global, realmLayers, physique));
        }
        // A one-layer realm gets no floor. Example: a late total of 3,000 at a multiplier of 1.5
        // gives a floor of 4,500, and a floor that rounds to zero still leaves 1.
        if (floorPeak && realmLayers > 1) {
            long lateTotal = lateStageTotal(realm, realmLayers, physique, climb);
            long floor = Math.round(lateTotal * RealmExpansionConfig.peakFloorMultiplier());
            value = Math.max(value, Math.max(1L, floor));
        }
        return value;
    }

    private static boolean peakIn(Realm realm) {
        return RealmExpansionConfig.hasPeak(realm);
    }

    private static long lateStageTotal(Realm realm, int realmLayers, Physique physique, boolean climb) {
        int peak = MonotonicLayerCalculator.getLayerCountForSubStage(SubStage.PEAK, realmLayers, peakIn(realm));
        int late = MonotonicLayerCalculator.getLayerCountForSubStage(SubStage.LATE, realmLayers, peakIn(realm));
        // Late layers are taken as the ones just before the PEAK layers. Example: 10 realm layers
        // with a peak count of 1 and a late count of 3 give lastLate 9 and firstLate 7, so layers
        // 7 to 9 are summed.
        int lastLate = realmLayers - Math.max(0, peak);
        int firstLate = Math.max(1, lastLate - Math.max(1, late) + 1);
        long total = 0L;
        for (int global = firstLate; global <= lastLate; global++) {
            // highestBefore(global + 1) is the running maximum over layers 1 to global, which is
            // the layer's climbed requirement. With climbing on, the floor therefore follows what
            // the late layers really ask.
            total += climb ? highestBefore(realm, global + 1, realmLayers, physique)
                    : effectiveAt(realm, global, realmLayers, physique);
        }
        return Math.max(1L, total);
    }

    /**
     * Returns 0 for a global of 1 or less. Each call re-evaluates every earlier layer, so the
     * climbed late sum costs time quadratic in the layer count.
     */
    private static long highestBefore(Realm realm, int global, int realmLayers, Physique physique) {
        long highest = 0L;
        for (int earlier = 1; earlier < global; earlier++) {
            highest = Math.max(highest, effectiveAt(realm, earlier, realmLayers, physique));
        }
        return highest;
    }

    /**
     * Gives the raw requirement by global index, before any climbing or floor. Positions outside
     * the realm, or ones that map to a layer the sub-stage lacks, count as 0 and so never win a
     * max.
     */
    private static long effectiveAt(Realm realm, int global, int realmLayers, Physique physique) {
        if (global < 1 || global > realmLayers) {
            return 0L;
        }
        boolean peak = peakIn(realm);
        Object[] located = MonotonicLayerCalculator.getSubStageFromGlobalLayer(global, realmLayers, peak);
        SubStage stage = (SubStage) located[0];
        int layer = (Integer) located[1];
        int size = MonotonicLayerCalculator.getLayerCountForSubStage(stage, realmLayers, peak);
        if (size < 1 || layer < 1 || layer > size) {
            return 0L;
        }
        Long own = cascade(realm, stage, layer, size, realmLayers, physique);
        return own != null ? own : automaticLayerValue(realm, stage, layer, size, realmLayers, physique);
    }

    /**
     * Uses the first of these that is present: a configured value for this exact layer, a
     * configured sub-stage total, or a configured realm total split among the sub-stages. Returns
     * null if none is set.
     */
    private static Long cascade(Realm realm, SubStage subStage, int layer, int layerCount, int realmLayers, Physique physique) {
        Long level = RealmExpansionConfig.resolveLayerValue(realm, subStage, layer);
        if (level != null) {
            return level;
        }
        Long substage = RealmExpansionConfig.resolveSubStageTotal(realm, subStage);
        if (substage == null) {
            Long realm_ = RealmExpansionConfig.resolveRealmTotal(realm);
            if (realm_ == null) {
                return null;
            }
            substage = shareOfRealm(realm, subStage, realm_, realmLayers, physique);
            if (substage == null) {
                return null;
            }
        }
        // Example: a sub-stage total of 600 over automatic layer values of 100, 200 and 300 gives
        // boundaries 0, 100, 300 and 600, so layer 2 receives 200.
        return share(substage, layerWeights(realm, subStage, layerCount, realmLayers, physique), layer);
    }

    private static Long shareOfRealm(Realm realm, SubStage subStage, long realmTotal, int realmLayers, Physique physique) {
        SubStage[] stages = SubStage.values();
        long[] weights = new long[stages.length];
        int index = -1;
        for (int i = 0; i < stages.length; i++) {
            // Weights are floored at 1, so a sub-stage without layers still takes a slice of at
            // least 1 from the realm total.
            weights[i] = Math.max(1L, automaticSubStageTotal(realm, stages[i], realmLayers, physique));
            if (stages[i] == subStage) {
                index = i;
            }
        }
        if (index < 0) {
            return null;
        }
        return share(realmTotal, weights, index + 1);
    }

    private static long[] layerWeights(Realm realm, SubStage subStage, int layerCount, int realmLayers, Physique physique) {
        long[] weights = new long[layerCount];
        for (int i = 1; i <= layerCount; i++) {
            weights[i - 1] = Math.max(1L, automaticLayerValue(realm, subStage, i, layerCount, realmLayers, physique));
        }
        return weights;
    }

    private static long share(long total, long[] weights, int oneBased) {
        return Split.part(total, weights, oneBased);
    }

    /**
     * With auto scaling on, the value comes from the global index and the config's seed and step
     * rates, and physique is ignored. If auto scaling is off, or anything in that branch throws,
     * MonotonicLayerCalculator's formulas apply instead.
     */
    public static long automaticLayerValue(Realm realm, SubStage subStage, int layer, int layerCount, int realmLayers, Physique physique) {
        if (realm == null || subStage == null || layer < 1 || layerCount < 1) {
            return 0L;
        }
        try {
            if (RealmExpansionConfig.ENABLE_AUTO_SCALING.get()) {
                int global = MonotonicLayerCalculator.getGlobalLayerIndex(subStage, layer, realmLayers, peakIn(realm));
                return AutoScalingCalculator.compute(
                        realm, global, realmLayers, peakIn(realm),
                        RealmExpansionConfig.AUTO_SCALING_SEED_REQUIREMENT.get(),
                        RealmExpansionConfig.AUTO_SCALING_LAYER_STEP_RATE.get(),
                        RealmExpansionConfig.AUTO_SCALING_SUBSTAGE_STEP_RATE.get(),
                        RealmExpansionConfig.AUTO_SCALING_REALM_STEP_RATE.get());
            }
        } catch (Throwable ignored) {
        }
        // The PEAK formula takes no layer index, so every PEAK layer gets the same fallback value.
        return subStage == SubStage.PEAK
                ? MonotonicLayerCalculator.calculatePeakRequirement(realm, layerCount, physique)
                : MonotonicLayerCalculator.calculateLayerRequirement(realm, subStage, layer, layerCount, physique);
    }

    public static long automaticSubStageTotal(Realm realm, SubStage subStage, int realmLayers, Physique physique) {
        if (realm == null || subStage == null || realmLayers < 1) {
            return 0L;
        }
        int layers = MonotonicLayerCalculator.getLayerCountForSubStage(subStage, realmLayers, peakIn(realm));
        if (layers < 1) {
            return 0L;
        }
        long total = 0L;
        for (int layer = 1; layer <= layers; layer++) {
            total += automaticLayerValue(realm, subStage, layer, layers, realmLayers, physique);
        }
        return total;
    }

    public static long automaticRealmTotal(Realm realm, int realmLayers, Physique physique) {
        if (realm == null || realmLayers < 1) {
            return 0L;
        }
        long total = 0L;
        for (SubStage subStage : SubStage.values()) {
            total += automaticSubStageTotal(realm, subStage, realmLayers, physique);
        }
        return total;
    }
}
