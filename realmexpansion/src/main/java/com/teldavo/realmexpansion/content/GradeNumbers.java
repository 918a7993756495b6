/*
 * Holds per-grade default tables and live copies of them, plus bounds-checked readers and a small
 * detector for a value that has settled. Each table is indexed by grade from 0 to GRADES minus 1.
 * The live fields are volatile references to whole arrays, which reset swaps for fresh ones
 * instead of editing in place. Settle.look tracks one observed value in a Watch and reports a
 * change only when the value is new and is either wanted at once or has repeated long enough.
 */
package com.teldavo.realmexpansion.content;

/** 七个品阶的各项数值表。 */
public final class GradeNumbers {
    private GradeNumbers() {}

    /** 品阶数。 */
    public static final int GRADES = 7;

    /** 各品额外增加的效果等级。 */
    public static final int[] EFFECT_LEVELS_ADDED = {0, 1, 2, 3, 4, 6, 8};

    /** 各品的水流默认值。 */
    public static final double[] CURRENT = {79, 71, 64, 57, 50, 43, 36};

    /** 各品的流动间隔默认值。 */
    public static final int[] FLOW_DELAY = {5, 8, 10, 15, 20, 25, 30};

    /** 各品的生长几率默认值。 */
    public static final int[] GROWTH_ODDS = {20, 16, 12, 9, 7, 5, 4};

    public static final double PLAIN_WATER_MOTION = 0.014;

    /** 越界或表为空时返回 fallback。 */
    static int at(int[] table, int level, int fallback) {
        // Example: at(FLOW_DELAY, 3, 99) gives 15, while level 7 or -1 gives 99.
        if (table == null || level < 0 || level >= table.length) return fallback;
        return table[level];
    }

    static double at(double[] table, int level, double fallback) {
        if (table == null || level < 0 || level >= table.length) return fallback;
        return table[level];
    }

    /** 把运行中的数值表恢复为默认值。 */
    public static void reset() {
        // Each default is cloned, so later writes to the live arrays never reach the defaults;
        // qiMultiplier and stonesPerRung have no defaults and come back as all zeros.
        effectLevelsAdded = EFFECT_LEVELS_ADDED.clone();
        qiMultiplier = new int[GRADES];
        stonesPerRung = new int[GRADES];
        current = CURRENT.clone();
        flowDelay = FLOW_DELAY.clone();
        growthOdds = GROWTH_ODDS.clone();
    }

    /** 运行中使用的数值表：初始为默认值的拷贝。 */
    public static volatile int[] effectLevelsAdded = EFFECT_LEVELS_ADDED.clone();
    public static volatile int[] qiMultiplier = new int[GRADES];
    public static volatile int[] stonesPerRung = new int[GRADES];
    public static volatile double[] current = CURRENT.clone();
    public static volatile int[] flowDelay = FLOW_DELAY.clone();
    public static volatile int[] growthOdds = GROWTH_ODDS.clone();

    /** 判断一个观察值是否已稳定地变化。 */
    public static final class Settle {
        /** 连续未变的次数达到此值即视为稳定。 */
        public static final int HOLD = 4;

        private Settle() {}

        public static final class Watch {
            /**
             * given stays null until the first look, which marks a fresh Watch; seen is the last
             * reading and held counts repeats of it.
             */
            Double given;
            double seen = Double.NaN;
            int held;
        }

        /**
         * 首次只记下基准值；之后值与基准不同，且 cares 为真或已连续 HOLD 次未变时，
         * 更新基准并返回 true。
         */
        public static boolean look(Watch watch, double value, boolean cares) {
            if (watch.given == null) {
                watch.given = value;
                watch.seen = value;
                watch.held = 0;
                return false;
            }
            // Double.compare makes NaN readings equal to each other. Example with cares false: the
            // baseline is 5, then five readings of 6 give held 0, 1, 2, 3, 4, and the fifth
            // returns true with given set to 6.
            boolean still = Double.compare(value, watch.seen) == 0;
            watch.held = still ? watch.held + 1 : 0;
            watch.seen = value;
            if (Double.compare(value, watch.given) == 0) return false;
            if (cares || watch.held >= HOLD) {
                watch.given = value;
                return true;
            }
            return false;
        }
    }
}
