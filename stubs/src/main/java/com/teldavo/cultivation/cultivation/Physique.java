/* Stand-in for the base mod teldavo_cultivation's Physique (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.cultivation;

/** Body physiques; each scales what a cultivation bar costs. */
public enum Physique {
    ORDINARY(1.0, 0), SPIRIT_BONE(0.9, 1), TAIYIN(0.85, 1), TAIYANG(0.85, 1), CHAOS_BODY(0.75, 2);

    private final double costFactor;
    private final int extraZhenyuanPerMinor;

    Physique(double costFactor, int extraZhenyuanPerMinor) {
        this.costFactor = costFactor;
        this.extraZhenyuanPerMinor = extraZhenyuanPerMinor;
    }

    public double costFactor() {
        return costFactor;
    }

    int extraZhenyuanPerMinor() {
        return extraZhenyuanPerMinor;
    }
}
