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

    /** The Mortal row, and the minor bases (lowered 3 a stage, 1 a qi layer, never below 8), by column. */
    private static final int[] ENTRY = {60, 50, 20, 10, 4, 1, 0}, MINOR = {80, 70, 45, 30, 18, 12, 14};
    /** The great breakthrough's base by realm and column; realms past the table stand at 95. */
    private static final int[][] MAJOR = {ENTRY, {40, 32, 14, 8, 4, 2, 1}, {30, 24, 10, 6, 3, 2, 1},
            {22, 18, 8, 5, 3, 1, 1}, {95, 95, 95, 95, 95, 95, 95}, {16, 12, 6, 4, 2, 1, 1}, {14, 10, 5, 3, 2, 1, 1},
            {12, 9, 4, 3, 2, 1, 1}, {10, 8, 4, 2, 2, 1, 1}};
    /** By difficulty: the flat offset, and what each pill and failure adds. */
    private static final int[] OFFSET = {0, 15, 0, -15}, PER_STEP = {0, 10, 5, 1};

    /** The base for the realm, stage (or qi layer) and column; the endless climb from qi layer 13 loses 2 a layer. */
    private static double base(CultivationData data, int c, boolean endless) {
        int realm = data.getRealm().ordinal();
        long qi = data.getQiLayer();
        if (realm == 0) return ENTRY[c];
        double major = realm < MAJOR.length ? MAJOR[realm][c] : 95.0;
        if (realm == 1 && endless && qi >= ProgressionState.FOUNDATION_LAYER) return Math.max(1.0, major - 2.0 * Math.max(1, qi - 12));
        if (realm == 1) return qi < ProgressionState.FOUNDATION_LAYER ? Math.max(8.0, MINOR[c] - (qi - 1)) : major;
        int stage = data.getSubStage().ordinal();
        return stage != SubStage.PEAK.ordinal() ? Math.max(8.0, MINOR[c] - 3.0 * stage) : major;
    }

    public static double total(CultivationData data, boolean endless) {
        if (data == null) return 0.0;
        int difficulty = data.getCultivationDifficulty().ordinal();
        if (difficulty == CultivationDifficulty.EASY.ordinal()) return CERTAIN;
        if (data.getRealm() == Realm.TRIBULATION_TRANSCENDENCE && data.getSubStage() == SubStage.PEAK) return CERTAIN;
        int c = column(data);
        ProgressionState roll = data.progression();
        long essence = roll.credit(ESSENCE_CREDIT);
        double qinglong = QinglongGifts.breakthrough(data), taixuan = TaixuanOrigin.chanceBonus(data);
        // A Mortal on the last column with no pill, essence or gift cannot succeed.
        if (data.getRealm() == Realm.MORTAL && c == COLUMNS - 1 && roll.pills() == 0 && essence == 0
                && taixuan == 0 && qinglong == 0) return 0.0;
        double sum = base(data, c, endless) + qinglong + PER_STEP[difficulty] * (roll.pills() + roll.failures()) + essence
                + TaotieFeeding.chance(data) + CompanionPractice.chance(data) + (HongmengPurpleQi.active(data) ? 15.0 : 0.0)
                + taixuan + 100.0 * RelicAccessoryRules.value(data, RelicStat.BREAKTHROUGH);
        return Math.max(0.0, Math.min(MOST, sum + OFFSET[difficulty]));
    }

    /** The total as shown: rounded to a tenth. */
    public static double displayTotal(CultivationData data, boolean endless) {
        return Math.round(total(data, endless) * 10.0) / 10.0;
    }
}
