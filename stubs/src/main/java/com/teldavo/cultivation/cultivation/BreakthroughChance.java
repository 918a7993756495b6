/* Stand-in for the base mod teldavo_cultivation's BreakthroughChance (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.cultivation;

import com.teldavo.cultivation.cultivation.beast.TaotieFeeding;
import com.teldavo.cultivation.cultivation.companion.CompanionPractice;
import com.teldavo.cultivation.cultivation.equipment.RelicAccessoryRules;
import com.teldavo.cultivation.cultivation.equipment.RelicStat;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.cultivation.qinglong.QinglongGifts;

/** The breakthrough chance, in percent. */
public final class BreakthroughChance {
    public static final String ESSENCE_CREDIT = "essence_chance";
    public static final double CERTAIN = 100.0, MOST = 95.0;
    public static final int COLUMNS = 7;

    private BreakthroughChance() {
    }

    /** Which chance column a body's realm falls in (0..6). */
    public static int column(CultivationData data) {
        return Math.max(0, Math.min(COLUMNS - 1, data.getRealm().majorRank() - 1));
    }

    /** A heart-demon trial stands before every great realm from Nascent Soul on. */
    public static boolean questionHeart(CultivationData data) {
        return data != null && data.getSubStage() == SubStage.PEAK
                && data.getRealm().ordinal() >= Realm.GOLDEN_CORE.ordinal()
                && data.getRealm().allowsOrdinaryBreakthrough();
    }

    public static double total(CultivationData data, boolean endless) {
        if (data == null) return 0.0;
        CultivationDifficulty difficulty = data.getCultivationDifficulty();
        if (difficulty == CultivationDifficulty.EASY) return CERTAIN;
        if (data.getRealm() == Realm.TRIBULATION_TRANSCENDENCE && data.getSubStage() == SubStage.PEAK) return CERTAIN;
        double base = Math.max(5.0, 90.0 - 8.0 * column(data) - 3.0 * data.getSubStage().ordinal());
        if (endless) base = Math.max(1.0, base / 2.0);
        ProgressionState roll = data.progression();
        double sum = base + 5.0 * roll.pills() + 3.0 * roll.failures() + roll.credit(ESSENCE_CREDIT)
                + (HongmengPurpleQi.active(data) ? 10.0 : 0.0)
                + RelicAccessoryRules.value(data, RelicStat.BREAKTHROUGH)
                + QinglongGifts.breakthrough(data) + TaotieFeeding.chance(data)
                + CompanionPractice.chance(data) + TaixuanOrigin.chanceBonus(data);
        if (difficulty == CultivationDifficulty.HARD) sum -= 10.0;
        if (difficulty == CultivationDifficulty.INFERNO) sum -= 20.0;
        return Math.max(0.0, Math.min(MOST, sum));
    }

    /** The total as shown: rounded to a tenth. */
    public static double displayTotal(CultivationData data, boolean endless) {
        return Math.round(total(data, endless) * 10.0) / 10.0;
    }
}
