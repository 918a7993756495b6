package com.teldavo.realmexpansion.config;

import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;

import java.util.List;

public final class AutoScalingCalculator {
    private AutoScalingCalculator() {}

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

    private static final double RESULT_CAP = 1.0e15;

    public static List<Realm> realmOrder() {
        return REALM_ORDER;
    }

    private static SubStage subStageOf(int layer, int totalLayers) {
        return subStageOf(layer, totalLayers, true);
    }

    private static SubStage subStageOf(int layer, int totalLayers, boolean peakExists) {
        Object[] result = MonotonicLayerCalculator.getSubStageFromGlobalLayer(layer, totalLayers, peakExists);
        return (SubStage) result[0];
    }

    // Mortal is worked out backward from the seed: its top layer sits one realm step below the
    // seed, and every layer under it one layer or stage step lower.
    private static long mortal(int layer, int totalLayers, boolean peakExists, long seed,
                               double layerRate, double subStageRate, double realmRate) {
        double effLayerRate = Math.max(1.0D, layerRate);
        double effSubStageRate = Math.max(effLayerRate, subStageRate);
        double effRealmRate = Math.max(effSubStageRate, realmRate);

        double top = Math.max(1L, seed);
        double bottom = top / effRealmRate;
        for (int from = totalLayers; from > 1; from--) {
            SubStage here = subStageOf(from, totalLayers, peakExists);
            SubStage below = subStageOf(from - 1, totalLayers, peakExists);
            bottom /= (here == below ? effLayerRate : effSubStageRate);
        }

        // Going up again, the requirement grows by at least one every layer.
        long previous = 0L;
        long answer = 1L;
        double running = bottom;
        for (int at = 1; at <= totalLayers; at++) {
            long here = Math.max(Math.round(running), previous + 1L);
            if (at == layer) {
                answer = here;
            }
            previous = here;
            if (at < totalLayers) {
                SubStage from = subStageOf(at, totalLayers, peakExists);
                SubStage to = subStageOf(at + 1, totalLayers, peakExists);
                // The next layer builds on the rounded value when that is the larger.
                running = Math.max(running, here) * (from == to ? effLayerRate : effSubStageRate);
            }
        }
        return Math.max(1L, answer);
    }

    public static long compute(Realm realm, int layer, int totalLayers,
                               long seed, double layerRate,
                               double subStageRate, double realmRate) {
        return compute(realm, layer, totalLayers, true, seed, layerRate, subStageRate, realmRate);
    }

    // peakExists is passed to the stage lookup of the mortal ladder; the other realms look stages
    // up with the peak present.
    public static long compute(Realm realm, int layer, int totalLayers, boolean peakExists,
                               long seed, double layerRate,
                               double subStageRate, double realmRate) {
        // A layer below one or fewer than two layers: the seed alone.
        if (layer < 1 || totalLayers < 2) {
            return Math.max(1L, seed);
        }
        if (realm == Realm.MORTAL) {
            return mortal(layer, totalLayers, peakExists, seed, layerRate, subStageRate, realmRate);
        }

        int targetRealmIndex = REALM_ORDER.indexOf(realm);
        if (targetRealmIndex < 0) {
            return Math.max(1L, seed);
        }

        // The seed is the requirement at Qi Refining's first layer. Each rung up multiplies it by the
        // layer rate within a stage, the stage rate across a stage boundary, and the realm rate into
        // the next realm, capped at RESULT_CAP.
        double effLayerRate = Math.max(1.0, layerRate);
        double effSubStageRate = Math.max(effLayerRate, subStageRate);
        double effRealmRate = Math.max(effSubStageRate, realmRate);
        double value = Math.max(1L, seed);
        int r = 0;
        int l = 1;
        while (r < targetRealmIndex || l < layer) {
            if (l >= totalLayers) {
                r++;
                l = 1;
                value *= effRealmRate;
            } else {
                SubStage fromStage = subStageOf(l, totalLayers);
                SubStage toStage = subStageOf(l + 1, totalLayers);
                l++;
                value *= (fromStage == toStage ? effLayerRate : effSubStageRate);
            }
            if (value > RESULT_CAP) {
                value = RESULT_CAP;
            }
        }
        return Math.max(1L, Math.round(value));
    }
}
