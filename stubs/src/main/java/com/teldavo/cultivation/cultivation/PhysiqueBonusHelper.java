/* Stand-in for the base mod teldavo_cultivation's PhysiqueBonusHelper (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.cultivation;

public final class PhysiqueBonusHelper {
    private PhysiqueBonusHelper() {
    }

    public static int extraZhenyuanPerMinor(Physique physique) {
        return physique == null ? 0 : physique.extraZhenyuanPerMinor();
    }
}
