/*
 * Prices one layer of a realm in Zhenyuan by growing a seed multiplicatively along the ladder. The
 * rates are clamped so none is below 1 and layer ≤ stage ≤ realm step, which means costs never
 * fall. compute walks forward from Qi Refining's first layer. It multiplies by the layer rate
 * within a sub-stage, the stage rate at a sub-stage change and the realm rate between realms. The
 * mortal path instead works backwards from one realm step below the seed and forces each layer
 * above the last. In both paths the Peak layers share an apex value through
 * MonotonicLayerCalculator.risingSplit instead of continuing the product.
 */
package com.teldavo.realmexpansion.config;

import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;

import java.util.List;

/**
 * Per-layer Zhenyuan costs grown from a seed by a layer rate, a sub-stage
 * rate and a realm rate, with the Peak layers priced by a rising split.
 */
public final class AutoScalingCalculator {

    /**
     * Index 0 is Qi Refining, where the seed applies. compute counts realm crossings by position
     * in this list, and a realm missing from it gets the seed back.
     */
    private static final List<Realm> REALM_ORDER = List.of(
        Realm.QI_REFINING,
        Realm.FOUNDATION_BUILDING,
        Realm.GOLDEN_CORE,
        Realm.NASCENT_SOUL,
        Realm.SOUL_FORMATION,
        Realm.VOID_REFINING,
        Realm.BODY_INTEGRATION,
        Realm.MAHAYANA,
        Realm.TRIBULATION_TRANSCENDENCE
    );

    /**
     * Ceiling for the running product, kept well under the range where Math.round to long loses
     * whole numbers.
     */
    private static final double RESULT_CAP = 1e15;

    private AutoScalingCalculator() {}

    public static List<Realm> realmOrder() {
        return REALM_ORDER;
    }

    private static SubStage subStageOf(int layer, int totalLayers) {
        return subStageOf(layer, totalLayers, true);
    }

    private static SubStage subStageOf(int layer, int totalLayers, boolean peakExists) {
        // Element 0 of the returned array is taken as the SubStage; the rest is ignored.
        Object[] result = MonotonicLayerCalculator.getSubStageFromGlobalLayer(layer, totalLayers, peakExists);
        return (SubStage) result[0];
    }

    private static long mortal(int layer, int totalLayers, boolean peakExists,
                               long seed, double layerRate, double subStageRate, double realmRate) {
        // Clamping keeps each rate at least the one below it. For example, a layerRate of 0.9
        // becomes 1.0, and a subStageRate under the layer rate is raised to match it.
        double minor = Math.max(1.0, layerRate);
        double stage = Math.max(minor, subStageRate);
        double jump = Math.max(stage, realmRate);
        // The seed is what the next realm starts at; the mortal top sits one realm step below it
        double pending = Math.max(1L, seed) / jump;

        // pending, about 143.12 for seed 200 and realm rate 1.3974, is the value the Peak layers
        // split between them.
        int peaks = MonotonicLayerCalculator.peakSteps(totalLayers, peakExists);
        int regular = totalLayers - peaks;

        if (peaks > 0) {
            if (layer > regular) {
                long[] segments = MonotonicLayerCalculator.risingSplit(Math.max(1L, Math.round(pending)), peaks);
                // The index is clamped, so a layer beyond the total still reads the last Peak
                // segment.
                return Math.max(1L, segments[Math.min(peaks, layer - regular) - 1]);
            }
            // The layers below Peak end one stage step under it
            pending /= stage;
            // From here the regular layers are priced as a realm of their own with no Peak, so
            // sub-stages are recomputed over them alone.
            totalLayers = regular;
            peakExists = false;
        }

        // Walk backwards from the top to find the first layer's weight
        double bottom = pending;
        // Dividing by the rate between each pair of neighbouring layers gives the bottom weight,
        // which compounds back up to pending at the top layer.
        for (int l = totalLayers; l > 1; l--) {
            SubStage here = subStageOf(l, totalLayers, peakExists);
            SubStage below = subStageOf(l - 1, totalLayers, peakExists);
            bottom /= (here == below) ? minor : stage;
        }

        long previous = 0;
        long taken = 1;
        double weight = bottom;
        for (int l = 1; l <= totalLayers; l++) {
            // Each layer costs strictly more than the one before
            long resolved = Math.max(Math.round(weight), previous + 1);
            if (l == layer) taken = resolved;
            previous = resolved;
            if (l < totalLayers) {
                SubStage from = subStageOf(l, totalLayers, peakExists);
                SubStage to = subStageOf(l + 1, totalLayers, peakExists);
                // Growth continues from the larger of the raw weight and the resolved cost, so any
                // bump is carried forward. For example, bottom 1.2 with rate 1.05 resolves to 1,
                // then 2 (not 1), then 3.
                weight = Math.max(weight, resolved) * ((from == to) ? minor : stage);
            }
        }

        return Math.max(1L, taken);
    }

    /**
     * One layer's cost in Zhenyuan under the curve described above.
     *
     * @param realm        the realm containing {@code layer}.
     * @param layer        1..totalLayers.
     * @param totalLayers  the realm's layer total.
     * @param seed         the starting cost the curve grows from.
     * @param layerRate    per layer within a stage (e.g. 1.1102 = +11.02%).
     * @param subStageRate per stage boundary.
     * @param realmRate    per realm boundary.
     */
    public static long compute(Realm realm, int layer, int totalLayers, long seed,
                               double layerRate, double subStageRate, double realmRate) {
        return compute(realm, layer, totalLayers, true, seed, layerRate, subStageRate, realmRate);
    }

    public static long compute(Realm realm, int layer, int totalLayers, boolean peakExists,
                               long seed, double layerRate, double subStageRate, double realmRate) {
        // A layer below 1, or a realm of fewer than two layers, costs just the seed, floored at 1.
        if (layer < 1 || totalLayers < 2) return Math.max(1, seed);
        if (realm == Realm.MORTAL) {
            return mortal(layer, totalLayers, peakExists, seed, layerRate, subStageRate, realmRate);
        }
        int targetRealmIndex = REALM_ORDER.indexOf(realm);
        if (targetRealmIndex < 0) return Math.max(1, seed);
        
        double minor = Math.max(1.0, layerRate);
        double stage = Math.max(minor, subStageRate);
        double jump = Math.max(stage, realmRate);
        
        int peaks = MonotonicLayerCalculator.peakSteps(totalLayers, true);
        // At least one regular layer remains even when the Peak count covers the whole total.
        int regular = Math.max(1, totalLayers - peaks);
        
        double pending = (double) Math.max(1L, seed);
        int currentRealmIndex = 0;
        int currentLayer = 1;
        
        // A Peak layer stops the walk at regular + 1, the apex value that the Peak layers split.
        int targetLayer = Math.min(layer, regular + 1);
        
        // Advance forward until we reach the target realm and local layer
        while (currentRealmIndex < targetRealmIndex || currentLayer < targetLayer) {
            // Stepping past the apex moves to the next realm's first layer at the realm rate. Each
            // realm crossing therefore compounds every in-realm step plus one jump.
            if (currentLayer > regular) {
                currentRealmIndex++;
                currentLayer = 1;
                pending *= jump;
            } else {
                SubStage from = subStageOf(currentLayer, totalLayers);
                SubStage to = subStageOf(currentLayer + 1, totalLayers);
                currentLayer++;
                pending *= (from == to) ? minor : stage;
            }
            if (pending > RESULT_CAP) pending = RESULT_CAP; // Saturate to prevent overflow
        }
        
        if (layer > regular && peaks > 0) {
            double apexValue = pending;
            long[] segments = MonotonicLayerCalculator.risingSplit(Math.max(1L, Math.round(apexValue)), peaks);
            return Math.max(1L, segments[Math.min(peaks, layer - regular) - 1]);
        }
        
        return Math.max(1L, Math.round(pending));
    }
}
