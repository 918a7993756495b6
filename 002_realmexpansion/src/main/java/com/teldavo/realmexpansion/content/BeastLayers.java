package com.teldavo.realmexpansion.content;

/**
 * Costs and layers of the higher realms, computed rather than tabled: each realm costs REALM_STEP
 * times the one before, and a realm's layer follows from how far its qi has got toward the next.
 */
public final class BeastLayers {

    private BeastLayers() {}

    /** Layers in a realm. */
    public static final int LAYERS = 10;

    /** Each realm costs this many times the one before. */
    public static final long REALM_STEP = 10L;

    /**
     * What the next realm costs, given what this one costs.
     *
     * @return the cost, or -1 when this cost is not positive or the next would overflow a long
     */
    public static long beyond(long costHere) {
        return costHere > 0 && costHere <= Long.MAX_VALUE / REALM_STEP ? costHere * REALM_STEP : -1L;
    }

    /**
     * Which layer of a realm this much qi is.
     *
     * @return 0 when the realm is not staged or the next realm costs no more than this one
     */
    public static int layer(long costHere, long costNext, long qi, boolean staged) {
        if (!staged || costNext <= costHere) {
            return 0;
        }
        double span = costNext - costHere;
        double into = Math.max(costHere, qi) - costHere;
        double fraction = into / span;
        if (fraction >= 0.75) {
            return LAYERS; // the last quarter is the top layer
        }
        // 9 layers inside 75% — three stages of three
        int stage = fraction >= 0.50 ? 2 : fraction >= 0.25 ? 1 : 0;
        double within = (fraction - 0.25 * stage) / 0.25;
        int packet = 1 + (int) Math.min(2, Math.max(0, Math.floor(within * 3)));
        return stage * 3 + packet; // 1..9
    }
}
