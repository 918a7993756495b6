/* Stand-in for the base mod teldavo_cultivation's FoundationDao (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.cultivation;

/** Foundation daos from none to the highest (ids as the add-on's peak-route settings name them); a better dao needs a younger bone age. */
public enum FoundationDao {
    NONE(0, Integer.MAX_VALUE), HUMAN(20, 120), BLOOD(50, 80), EARTH(100, 50), HEAVEN(200, 30);

    private final int lifespanBonus;
    private final int maxBoneAge;

    FoundationDao(int lifespanBonus, int maxBoneAge) {
        this.lifespanBonus = lifespanBonus;
        this.maxBoneAge = maxBoneAge;
    }

    public String id() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }

    public String translationKey() {
        return "foundation_dao.teldavo_cultivation." + id();
    }

    public int lifespanBonus() {
        return lifespanBonus;
    }

    public int maxBoneAge() {
        return maxBoneAge;
    }
}
