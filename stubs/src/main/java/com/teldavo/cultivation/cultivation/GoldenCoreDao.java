/* Stand-in for the base mod teldavo_cultivation's GoldenCoreDao (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.cultivation;

/** Golden core grades; each needs a foundation dao at least as good (index-wise) unless a talisman is used. */
public enum GoldenCoreDao {
    NONE(0, Integer.MAX_VALUE, FoundationDao.NONE),
    HUMAN(50, 200, FoundationDao.HUMAN),
    BLOOD(100, 150, FoundationDao.BLOOD),
    EARTH(200, 100, FoundationDao.EARTH),
    HEAVEN(400, 60, FoundationDao.HEAVEN);

    private final int lifespanBonus;
    private final int maxBoneAge;
    private final FoundationDao needs;

    GoldenCoreDao(int lifespanBonus, int maxBoneAge, FoundationDao needs) {
        this.lifespanBonus = lifespanBonus;
        this.maxBoneAge = maxBoneAge;
        this.needs = needs;
    }

    public String id() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }

    public String translationKey() {
        return "golden_core_dao.teldavo_cultivation." + id();
    }

    public int lifespanBonus() {
        return lifespanBonus;
    }

    public int maxBoneAge() {
        return maxBoneAge;
    }

    public FoundationDao needs() {
        return needs;
    }
}
