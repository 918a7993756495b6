package com.teldavo.realmexpansion.config;

/**
 * Whether a breakthrough is allowed: the base answer wins; otherwise a breakthrough at the peak
 * is allowed when the feature is enabled, outside the immortal realms and outside tribulation.
 *
 * <p>Pure - the caller resolves the flags and calls in.</p>
 */
public final class PeakBreakthrough {

    private PeakBreakthrough() {
    }

    public static boolean allowed(boolean baseSaid, boolean immortalRealm, boolean inTribulation,
            boolean atPeak, boolean enabled) {
        if (baseSaid) {
            return true;
        }
        if (!enabled || !atPeak) {
            return false;
        }
        // the immortal-realm and in-tribulation carve-outs refuse even at the peak
        return !immortalRealm && !inTribulation;
    }
}
