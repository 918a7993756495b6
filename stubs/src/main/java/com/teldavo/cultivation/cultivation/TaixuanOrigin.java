/* Stand-in for the base mod teldavo_cultivation's TaixuanOrigin (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.cultivation;

/** The Taixuan origin adds to every breakthrough chance. */
public final class TaixuanOrigin {
    public static final String IDENTITY = "taixuan";
    public static final double BONUS = 5.0;

    private TaixuanOrigin() {
    }

    public static double chanceBonus(CultivationData data) {
        return data != null && IDENTITY.equals(data.getIdentityId()) ? BONUS : 0.0;
    }
}
