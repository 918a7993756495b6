/* Stand-in for the sect add-on mod's AddonConfig (plain stand-in written from the mod's callers). */
package com.teldavo.sectaddon;

/** The sect add-on's settings. */
public final class AddonConfig {
    private static volatile double stoneWorth = 1.0;

    private AddonConfig() {
    }

    /** How much qi a spirit stone is worth in a reservoir, as a multiple of its own figure. */
    public static double stoneWorth() {
        return stoneWorth;
    }

    public static void setStoneWorth(double worth) {
        stoneWorth = Double.isFinite(worth) && worth > 0 ? worth : 1.0;
    }
}
