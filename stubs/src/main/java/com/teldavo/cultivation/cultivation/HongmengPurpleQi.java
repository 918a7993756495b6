/* Stand-in for the base mod teldavo_cultivation's HongmengPurpleQi (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.cultivation;

/** The primordial purple qi: held by a body whose identity carries it. */
public final class HongmengPurpleQi {
    public static final String IDENTITY = "hongmeng";

    private HongmengPurpleQi() {
    }

    public static boolean active(CultivationData data) {
        return data != null && IDENTITY.equals(data.getIdentityId());
    }
}
