/*
 * Splits a beast's realm into numbered layers by where its qi sits between this realm's advance
 * cost and the next one. The lower three quarters form three stages of three layers each, and the
 * top quarter is cut into PEAK_STEPS peak layers. layer reads qi as a layer, while startOf and
 * qiAt read a layer back as qi. costs supplies the two bounds for a realm, using beyond for
 * layered immortal realms.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.cultivation.beast.BeastProgressionRules;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.realmexpansion.HeavenLadder;
import com.teldavo.realmexpansion.config.LayerPreset;

/**
 * Layers within a beast's realm, read from its qi between the cost of this
 * realm and the cost of the next.
 */
public final class BeastLayers {
    private BeastLayers() {}

    public static final int LAYERS = LayerPreset.STANDARD_13.layerCount();

    /** Layers in the top quarter of a realm. */
    public static final int PEAK_STEPS = 4;

    /** The last layer below the peak steps. */
    public static final int BEFORE_PEAK = LAYERS - PEAK_STEPS;

    /** Cost factor of one realm past the last one. */
    public static final long REALM_STEP = 10L;

    /**
     * The cost of one realm past the given one.
     *
     * @return {@code -1} where the cost is not positive or the product would overflow a long
     */
    public static long beyond(long costHere) {
        // Example: a cost of 500 gives 5000; a cost of zero or less, or one above Long.MAX_VALUE /
        // 10, gives -1, which callers then see as a next cost not above this one.
        if (costHere <= 0L || costHere > Long.MAX_VALUE / REALM_STEP) return -1L;
        return costHere * REALM_STEP;
    }

    /**
     * The layer within a realm, 1..{@link #LAYERS}, or {@code 0} where one is not read.
     *
     * @param costHere cost of the current realm
     * @param costNext cost of the next realm
     * @param staged   whether the realm is read in layers at all
     */
    public static int layer(long costHere, long costNext, long qi, boolean staged) {
        if (!staged || costNext <= costHere) return 0;
        // Qi below this realm's cost counts as fraction 0. Example: costs 1000 and 2000 with qi
        // 1600 give 0.6.
        double fraction = (double) (Math.max(costHere, qi) - costHere) / (costNext - costHere);
        if (fraction >= 0.75) {
            // the top quarter is split into the peak steps
            double within = (fraction - 0.75) / 0.25;
            // Example: fraction 0.9 gives within 0.6 and step floor(2.4) = 2, so layer BEFORE_PEAK
            // + 3; a fraction of 1 or more is clamped to the last step.
            int step = (int) Math.min(PEAK_STEPS - 1, Math.max(0, Math.floor(within * PEAK_STEPS)));
            return BEFORE_PEAK + step + 1;
        }
        // Example continued: 0.6 falls in stage 2 with within 0.4, so inStage is floor(1.2) = 1
        // and the layer is 2 * 3 + 1 + 1 = 8.
        int stage = fraction >= 0.50 ? 2 : fraction >= 0.25 ? 1 : 0;
        double within = (fraction - 0.25 * stage) / 0.25;
        int inStage = (int) Math.min(2, Math.max(0, Math.floor(within * 3)));
        return stage * 3 + inStage + 1;
    }

    /**
     * The layer a record stands in, or {@code 0} where one is not read.
     *
     * @param realm the beast's realm
     * @param qi    its accumulated qi
     */
    public static int forRealm(Realm realm, long qi) {
        if (realm == null) return 0;
        // Mortal and realms at or past true immortal are read in layers only when HeavenLadder
        // marks the realm name as layered.
        boolean staged = realm != Realm.MORTAL && realm.ordinal() < Realm.TRUE_IMMORTAL.ordinal();
        boolean immortal = HeavenLadder.Rules.layered(realm.name());
        long[] costs = costs(realm);
        return layer(costs[0], costs[1], qi, staged || immortal);
    }

    /**
     * {@code {cost of this realm, cost of the next}}. For layered immortal
     * realms the next cost is {@link #beyond} this one.
     */
    public static long[] costs(Realm realm) {
        if (realm == null) return new long[] {0L, 0L};
        boolean immortal = HeavenLadder.Rules.layered(realm.name());
        long here = BeastProgressionRules.advanceCost(realm);
        // For layered realms the next realm's cost is never looked up, so their span is always ten
        // times their own cost.
        long next = immortal ? beyond(here)
                : BeastProgressionRules.advanceCost(BeastProgressionRules.nextBeastRealm(realm));
        return new long[] {here, next};
    }

    /** The fraction of the realm at which a layer begins. */
    public static double startOf(int layer) {
        if (layer <= 1) return 0.0;
        if (layer > LAYERS) return 1.0;
        if (layer <= BEFORE_PEAK) return (double) (layer - 1) / (BEFORE_PEAK + 3);
        // Peak layers start at 0.75 and rise by a quarter divided into PEAK_STEPS, the same cut
        // that layer makes.
        return 0.75 + 0.25 * (layer - BEFORE_PEAK - 1) / PEAK_STEPS;
    }

    /**
     * The first qi inside a layer: {@link #layer} read back, one point higher.
     */
    public static long qiAt(long costHere, long costNext, int layer) {
        if (costNext <= costHere) return costHere;
        long span = costNext - costHere;
        // Rounding up and then adding one point keeps floating-point loss from reading the
        // returned qi as the layer below.
        long on = (long) Math.ceil(span * startOf(layer));
        // one point past the bottom, so the layer is read as reached
        return costHere + Math.min(span, on) + 1L;
    }

    /** Whether this layer starts a stage: every third layer up to {@link #BEFORE_PEAK}, then the first peak step. */
    public static boolean startsStage(int layer) {
        if (layer < 1 || layer > LAYERS) return false;
        if (layer > BEFORE_PEAK) return layer == BEFORE_PEAK + 1;
        // Example: below the peak, layers 1, 4 and 7 start stages.
        return (layer - 1) % 3 == 0;
    }
}
