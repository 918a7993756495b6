package com.teldavo.realmexpansion.config;

/**
 * How a layer's progress bar is split into evenly spaced peak steps.
 *
 * <p>Step {@code N} of {@code tiers} is reached at {@code N / tiers} of the bar.
 *
 * <p>Pure: fractions and counts in, a boolean and a percentage out.
 */
public final class PeakSegments {

    private PeakSegments() {
    }

    /** Progress as a fraction of what is needed, clamped to [0, 1]; 0 when nothing is needed. */
    public static double fraction(long progress, long needed) {
        if (needed <= 0L) {
            return 0.0D;
        }
        if (progress <= 0L) {
            return 0.0D;
        }
        if (progress >= needed) {
            return 1.0D;
        }
        return (double) progress / (double) needed;
    }

    /**
     * Has the cultivator reached step {@code ordinal} of this layer's peaks?
     *
     * @param ordinal    1-based step, in climb order
     * @param realTiers  how many steps this layer has
     * @param fraction   the cultivator's bar, from {@link #fraction}
     */
    public static boolean reached(int ordinal, int realTiers, double fraction) {
        if (ordinal < 1) {
            return false;
        }
        if (realTiers < 1) {
            // no steps: only the full bar counts
            return fraction >= 1.0D;
        }
        if (ordinal > realTiers) {
            // steps past the last one need the full bar
            return fraction >= 1.0D;
        }
        double threshold = (double) ordinal / (double) realTiers;
        // a float landing ever so short of the rung is still standing on it
        return fraction >= threshold - 1.0e-6D;
    }

    /** How many of this layer's steps the bar has reached. */
    public static int tiersOpen(int realTiers, double fraction) {
        if (realTiers < 1) {
            return 0;
        }
        int open = 0;
        for (int ordinal = 1; ordinal <= realTiers; ordinal++) {
            if (reached(ordinal, realTiers, fraction)) {
                open++;
            }
        }
        return open;
    }

    /**
     * Where step {@code ordinal} of this layer sits on its bar, as a whole percent, capped at 100;
     * 100 when there are no steps or the ordinal is below 1.
     */
    public static int percentFor(int ordinal, int realTiers) {
        if (realTiers < 1 || ordinal < 1) {
            return 100;
        }
        double fraction = Math.min(1.0D, (double) ordinal / (double) realTiers);
        return (int) Math.round(fraction * 100.0D);
    }
}
