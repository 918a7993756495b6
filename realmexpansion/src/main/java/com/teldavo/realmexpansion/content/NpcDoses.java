/*
 * Maps a pill grade to its effects: burn, stride, ward and spring values are looked up at a grade
 * clamped into range, so grades below 0 use the lowest entry and grades past the end use the
 * highest. Three predicates split grades into bands, and points hands grades 0 and 4 to
 * GradedPills.Measure.
 */
package com.teldavo.realmexpansion.content;

/**
 * 按阶而别的丹效表;阶超出表长时取首尾
 */
public final class NpcDoses {

    /** 永久时长的写法 */
    public static final int FOREVER = -1;

    private NpcDoses() {}

    /** 按阶查表,阶夹在表的范围内 */
    private static int at(int[] table, int grade) {
        // Example: grade 9 on a 7-entry table reads index 6; grade -3 reads index 0.
        return table[Math.max(0, Math.min(table.length - 1, grade))];
    }

    private static final float[] BURN_COST = {2.0F, 4.0F, 6.0F, 8.0F, 9.0F, 10.0F, 20.0F};
    private static final int[] BURN_LEVEL = {0, 0, 1, 2, 3, 3, 4};
    private static final int[] BURN_TICKS = {600, 1200, 1200, 1200, 600, 1200, 1200};

    /**
     * Same clamp as at, written out for the float table.
     */
    public static float burnCost(int grade) {return BURN_COST[Math.max(0, Math.min(BURN_COST.length - 1, grade))];}

    public static int burnLevel(int grade) {return at(BURN_LEVEL, grade);}

    public static int burnTicks(int grade) {return at(BURN_TICKS, grade);}

    private static final int[] STRIDE_TICKS = {1800, 3600, 9600, 12000, 24000, 36000, 36000};
    private static final int[] STRIDE_SPEED = {0, 0, 1, 3, 3, 3, 3};
    private static final int[] STRIDE_JUMP = {0, 0, 1, -1, -1, -1, -1};
    private static final int[] STRIDE_LEVEL = {0, -1, -1, 2, 2, 3, 3};

    public static int strideTicks(int grade) {return at(STRIDE_TICKS, grade);}

    public static int strideSpeed(int grade) {return at(STRIDE_SPEED, grade);}

    public static int strideJump(int grade) {return at(STRIDE_JUMP, grade);}

    public static int strideLevel(int grade) {return at(STRIDE_LEVEL, grade);}

    /**
     * Grades at or below 0 halve one, grade 1 lifts one and grade 2 and up lift all; any grade
     * matches exactly one of the three.
     */
    public static boolean halvesOne(int grade) {
        return grade <= 0;
    }

    public static boolean liftsOne(int grade) {
        return grade == 1;
    }

    public static boolean liftsAll(int grade) {
        return grade >= 2;
    }

    /**
     * Grade 6 and up yield FOREVER (-1) instead of a tick count.
     */
    private static final int[] WARD_TICKS = {0, 0, 0, 1200, 2400, 3600, FOREVER};

    /** 0 = 此阶不施护盾 */
    public static int wardTicks(int grade) {return at(WARD_TICKS, grade);}

    /** 每阶的泉效:每项为 {等级, 时长} */
    public static long[][] springs(int grade) {
        // Only grade 4 yields two entries, and each call builds new arrays.
        return switch (Math.max(0, Math.min(6, grade))) {
            case 0 -> new long[][]{{0L, 600L}};
            case 1 -> new long[][]{{0L, 1200L}};
            case 2 -> new long[][]{{1L, 1200L}};
            case 3 -> new long[][]{{2L, 1200L}};
            case 4 -> new long[][]{{2L, 1200L}, {3L, 300L}};
            case 5 -> new long[][]{{3L, 1200L}};
            default -> new long[][]{{4L, 1200L}};
        };
    }

    /**
     * 丹的点数:阶 0 与阶 4 按两半折算,其余阶取自身点数(不低于 0)
     */
    public static int points(int grade, int low, int high, int supreme, int own,
                             boolean secondOfPair) {
        // Grade 0 pairs 0 with low and grade 4 pairs high with supreme, passing secondOfPair
        // through; other grades ignore low, high and supreme.
        if (grade == 0) {
            return GradedPills.Measure.points(
                    GradedPills.Measure.halves(0, low), secondOfPair);
        }
        if (grade == 4) {
            return GradedPills.Measure.points(
                    GradedPills.Measure.halves(high, supreme), secondOfPair);
        }
        // Negative own values count as 0.
        return Math.max(0, own);
    }
}
