/* Stand-in for the base mod teldavo_cultivation's LifespanHelper (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.cultivation;

import com.teldavo.cultivation.cultivation.race.RaceBonusHelper;
import com.teldavo.cultivation.cultivation.realm.Realm;

/** Lifespan cap = realm years x race multiplier + dao bonuses + essence + longevity - death penalty. */
public final class LifespanHelper {
    private LifespanHelper() {
    }

    public static int displayBoneAge(CultivationData data) {
        return data == null ? 0 : (int) Math.floor(data.getBoneAge());
    }

    public static int lifespanCap(CultivationData data) {
        if (data == null) return 0;
        Realm realm = data.getRealm();
        boolean mortal = realm == Realm.MORTAL;
        long years = (long) RaceBonusHelper.lifespanMultiplier(data.getRace())
                * (mortal ? data.getMortalLifespan() : realm.baseLifespan());
        if (!mortal) {
            if (realm.ordinal() >= Realm.FOUNDATION_BUILDING.ordinal()) years += data.getFoundationDao().lifespanBonus();
            if (realm.ordinal() >= Realm.GOLDEN_CORE.ordinal()) years += data.getGoldenCoreDao().lifespanBonus();
        }
        years += Math.max(0, data.getEssenceLifespanBonus());
        years += LifespanPillRules.longevityBonusYears(data);
        years -= data.getDeathLifespanPenalty();
        return (int) Math.max(1L, Math.min(Integer.MAX_VALUE, years));
    }
}
