package com.teldavo.realmexpansion.config;

import com.teldavo.realmexpansion.RealmExpansionLog;
import com.teldavo.realmexpansion.content.GradeNumbers;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Copies the all-grades settings into every grade once a change has settled, as judged
 * by {@link GradeNumbers.Settle}.
 */
public final class GradeSync {

    private GradeSync() {}

    private static final GradeNumbers.Settle.Watch LEVELS = new GradeNumbers.Settle.Watch();
    private static final GradeNumbers.Settle.Watch QI = new GradeNumbers.Settle.Watch();
    private static final GradeNumbers.Settle.Watch STONES = new GradeNumbers.Settle.Watch();
    private static final GradeNumbers.Settle.Watch CURRENT = new GradeNumbers.Settle.Watch();
    private static final GradeNumbers.Settle.Watch FLOW = new GradeNumbers.Settle.Watch();
    private static final GradeNumbers.Settle.Watch GROWTH = new GradeNumbers.Settle.Watch();

    /**
     * One pass over every graded setting.
     *
     * @return {@code true} when the pass wrote something.
     */
    public static synchronized boolean pass(boolean settled) {
        try {
            RealmExpansionConfig.GradeValues all = RealmExpansionConfig.ALL_GRADES;
            RealmExpansionConfig.GradeValues[] grades = RealmExpansionConfig.GRADE_VALUES;
            boolean wrote = false;

            wrote |= handInt(LEVELS, all.effectLevelsAdded, grades, 0, settled);
            wrote |= handInt(QI, all.qiMultiplier, grades, 1, settled);
            wrote |= handInt(STONES, all.stonesPerRung, grades, 2, settled);
            wrote |= handDouble(CURRENT, all.currentStrength, grades, settled);
            wrote |= handInt(FLOW, all.flowDelay, grades, 4, settled);
            wrote |= handInt(GROWTH, all.growthOdds, grades, 5, settled);

            if (wrote) {
                // Persist the config and republish the numbers.
                all.effectLevelsAdded.save();
                RealmExpansionConfig.publishGradeNumbers();
            }
            return wrote;
        } catch (Throwable notReady) {
            RealmExpansionLog.syncSkipped("grades: " + notReady);
            return false;
        }
    }

    /** The int setting of a grade by index; index 3 is the double current strength, handled apart. */
    private static ForgeConfigSpec.IntValue intOf(RealmExpansionConfig.GradeValues grade, int which) {
        return switch (which) {
            case 0 -> grade.effectLevelsAdded;
            case 1 -> grade.qiMultiplier;
            case 2 -> grade.stonesPerRung;
            case 4 -> grade.flowDelay;
            default -> grade.growthOdds;
        };
    }

    private static boolean handInt(GradeNumbers.Settle.Watch watch, ForgeConfigSpec.IntValue from,
                                   RealmExpansionConfig.GradeValues[] grades, int which, boolean settled) {
        int now = from.get();
        if (!GradeNumbers.Settle.look(watch, now, settled)) {
            return false;
        }
        // Copy the settled value into every grade that differs.
        for (RealmExpansionConfig.GradeValues grade : grades) {
            var to = intOf(grade, which);
            if (to.get() != now) {
                to.set(now);
            }
        }
        return true;
    }

    private static boolean handDouble(GradeNumbers.Settle.Watch watch, ForgeConfigSpec.DoubleValue from,
                                      RealmExpansionConfig.GradeValues[] grades, boolean settled) {
        double now = from.get();
        if (!GradeNumbers.Settle.look(watch, now, settled)) {
            return false;
        }
        // Exact comparison, so only grades that really differ are written.
        for (RealmExpansionConfig.GradeValues grade : grades) {
            if (Double.compare(grade.currentStrength.get(), now) != 0) {
                grade.currentStrength.set(now);
            }
        }
        return true;
    }
}
