/*
 * Works out where a character stands in the Peak sub-stage and how full its bar is. count asks
 * MonotonicLayerCalculator how many of the realm's layers belong to the Peak, and figures builds
 * one cost per step from RealmTotalScaler. step, leaves and fraction read the character's layer
 * through LayerWords and pass plain numbers to Rules, while counted Qi Refining layers go to
 * QiLayers instead. Every entry point catches Throwable and falls back to a neutral answer (0, -1
 * or true), so a config that is not ready or odd data never throws to the caller.
 */
package com.teldavo.realmexpansion;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.Physique;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.realmexpansion.config.MonotonicLayerCalculator;
import com.teldavo.realmexpansion.config.RealmExpansionConfig;
import com.teldavo.realmexpansion.config.RealmTotalScaler;

/**
 * The Peak's own step table: which steps exist, what each one costs,
 * and how far through the bar the character stands.
 *
 * Each step costs the scaler's configured value when one is set, otherwise
 * its automatic value.
 */
public final class PeakSteps {
    private PeakSteps() {}

    /**
     * Pure rules, no minecraft types, so they can be checked on their own.
     */
    public static final class Rules {
        private Rules() {}

        /**
         * The step open at this layer. The Peak occupies the final
         * {@code peakSteps} layers of the realm, so its own counter is offset
         * from the layer counter by the pre-Peak layer count. 0 outside the Peak.
         */
        public static int stepOf(int storedLayer, int totalLayers, int peakSteps) {
            // A non-positive count or layer means there is no Peak position, so the step is 0.
            if (peakSteps < 1 || totalLayers < 1 || storedLayer < 1) {
                return 0;
            }
            // Example: 9 layers with 3 Peak steps gives firstPeakLayer 7. Layer 7 is step 1, layer
            // 9 is step 3 and layer 6 is 0; a stored layer above 9 clamps to step 3.
            int firstPeakLayer = totalLayers - peakSteps + 1;
            if (storedLayer < firstPeakLayer) {
                return 0;
            }
            return Math.min(peakSteps, storedLayer - firstPeakLayer + 1);
        }

        /** The breakthrough's gate: past the last step, leave the Peak. */
        public static boolean leaves(int storedLayer, int totalLayers, int peakSteps) {
            // With 9 layers and 3 steps this is true only from layer 9, the last step.
            return peakSteps >= 1 && stepOf(storedLayer, totalLayers, peakSteps) == peakSteps;
        }

        /**
         * One bar across the whole Peak: the steps already done in full
         * plus the part of the open step filled. 0 when there is no table
         * or no open step.
         */
        public static double fraction(long[] perStepTarget, int step, long inStep) {
            if (perStepTarget == null || perStepTarget.length == 0 || step < 1) {
                return 0.0;
            }
            // Negative targets count as 0, both in the total and in the done sum.
            long total = 0L;
            for (long t : perStepTarget) {
                total += Math.max(0L, t);
            }
            if (total <= 0L) {
                return 0.0;
            }
            // A step beyond the table is treated as the last step.
            int clamped = Math.min(perStepTarget.length, step);
            long done = 0L;
            for (int i = 0; i < clamped - 1; i++) {
                done += Math.max(0L, perStepTarget[i]);
            }
            // Progress inside the step is clamped to 0..its target. Example: targets {100, 200,
            // 300}, step 2 and inStep 50 give (100 + 50) / 600 = 0.25.
            long here = Math.max(0L, Math.min(inStep, Math.max(0L, perStepTarget[clamped - 1])));
            return Math.min(1.0, (double) (done + here) / (double) total);
        }
    }

    /** How many steps the Peak holds for this realm, 0 when it does not. */
    public static int count(Realm realm) {
        if (realm == null) {
            return 0;
        }
        try {
            return MonotonicLayerCalculator.getLayerCountForSubStage(
                    SubStage.PEAK, RealmExpansionConfig.layerCountFor(realm), RealmExpansionConfig.hasPeak(realm));
        } catch (Throwable notReady) {
            // Config not loaded yet: report "no Peak" now, the caller asks again later.
            return 0;
        }
    }

    /** The per-step values for the Peak. Empty when there is no Peak. */
    public static long[] figures(Realm realm, Physique physique) {
        int steps = count(realm);
        if (steps < 1) {
            // An empty array, which Rules.fraction turns into 0.
            return new long[0];
        }
        int total = RealmExpansionConfig.layerCountFor(realm);
        long[] out = new long[steps];
        for (int s = 1; s <= steps; s++) {
            Long configured = RealmTotalScaler.layerRequirement(realm, SubStage.PEAK, s, steps, total, physique);
            long value = configured != null
                    ? configured
                    : RealmTotalScaler.automaticLayerValue(realm, SubStage.PEAK, s, steps, total, physique);
            // Each step costs at least 1, so the table total in Rules.fraction is positive
            // whenever there is a Peak.
            out[s - 1] = Math.max(1L, value);
        }
        return out;
    }

    /** The step open at this character's layer. {@code LayerWords} owns the layer read. */
    public static int step(CultivationData data) {
        if (data == null) {
            return 0;
        }
        try {
            if (data.getSubStage() != SubStage.PEAK) {
                return 0;
            }
            Realm realm = data.getRealm();
            // Counted Qi Refining layers have their own step logic in QiLayers.
            if (realm == Realm.QI_REFINING && QiLayers.counted(data)) {
                return QiLayers.peakStep(data);
            }
            int[] layer = LayerWords.layerOf(data, realm);
            // layer[0] is the stored layer and layer[1] the realm's total layers, matching the
            // order Rules.stepOf expects.
            if (layer[0] < 1) {
                return 0;
            }
            return Rules.stepOf(layer[0], layer[1], count(realm));
        } catch (Throwable notNow) {
            return 0;
        }
    }

    /** Whether the character stands past the Peak's last step. */
    public static boolean leaves(CultivationData data) {
        if (data == null) {
            // Null data, an unread layer, no Peak, or any exception all answer true.
            return true;
        }
        try {
            // Unlike step and fraction, this method does not check the sub-stage.
            Realm realm = data.getRealm();
            // Qi Refining's counted layers answer for themselves.
            if (realm == Realm.QI_REFINING && QiLayers.counted(data)) {
                return QiLayers.peakLeaves(data);
            }
            int[] layer = LayerWords.layerOf(data, realm);
            int steps = count(realm);
            if (layer[0] < 1 || steps < 1) {
                return true;
            }
            return Rules.leaves(layer[0], layer[1], steps);
        } catch (Throwable theOneBar) {
            return true;
        }
    }

    /**
     * Whole-Peak bar fraction: 0 outside the Peak, -1 when it cannot be told.
     * See {@link Rules#fraction}.
     */
    public static double fraction(CultivationData data) {
        if (data == null) {
            return -1.0;
        }
        try {
            if (data.getSubStage() != SubStage.PEAK) {
                return 0.0;
            }
            Realm realm = data.getRealm();
            // Qi Refining's counted layers answer for themselves.
            if (realm == Realm.QI_REFINING && QiLayers.counted(data)) {
                return QiLayers.peakFraction(data);
            }
            int step = step(data);
            // The character is inside the Peak but no step resolved, so the bar cannot be told: -1
            // rather than 0.
            if (step < 1) {
                return -1.0;
            }
            // getCultivationProgress is passed as the progress inside the open step.
            return Rules.fraction(figures(realm, data.getPhysique()), step, data.getCultivationProgress());
        } catch (Throwable theOneBar) {
            return -1.0;
        }
    }
}
