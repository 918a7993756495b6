/* Stand-in for the base mod teldavo_cultivation's LifespanPillRules (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.cultivation;

import com.teldavo.cultivation.cultivation.alchemy.PillTier;

/** Longevity from qi-spring (rejuvenating) time held by the body: one year per supreme minute. */
public final class LifespanPillRules {
    private LifespanPillRules() {
    }

    public static int longevityBonusYears(CultivationData data) {
        return data == null ? 0 : (int) Math.min(Integer.MAX_VALUE, data.getQiSpringDuration(PillTier.SUPREME) / 1200L);
    }
}
