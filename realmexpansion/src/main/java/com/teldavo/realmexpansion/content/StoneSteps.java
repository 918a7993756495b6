/*
 * Pure arithmetic for trading spirit stones between grades: what a stone yields when stepped down,
 * what stepping up costs, and its worth in lowest-grade level 1 units. The step cost always passes
 * through cost before use, and longer products chain through SpiritStoneLevels.Rules.times.
 */
package com.teldavo.realmexpansion.content;

/**
 * 灵石跨品级的换算：降品所得、升品所耗，以及折成下品 1 等的份量。
 *
 * 纯算，不碰世界。
 */
public final class StoneSteps {

    private StoneSteps() {}

    public static final class Rules {

        /** 下几品之间的换率。 */
        public static final int THEIR_STEP = 9;
        public static final int STEP_COST = 36;
        /** 升品耗数的可调范围。 */
        public static final int STEP_COST_MIN = 9;
        public static final int STEP_COST_MAX = 1000;
        /** 品级：LOW 为最低品，IMMORTAL 为最高品，GRADES 为品级数。 */
        public static final int LOW = 0;
        public static final int SUPREME = 3;
        public static final int IMMORTAL = 4;
        public static final int GRADES = 5;

        private Rules() {}

        /** 升品耗数夹在 [STEP_COST_MIN, STEP_COST_MAX]。 */
        public static int cost(int stepCost) {
            // Example: 5 becomes 9 and 2000 becomes 1000.
            return Math.max(STEP_COST_MIN, Math.min(STEP_COST_MAX, stepCost));
        }

        /** 从 grade 降一品所乘的倍数：最高品按耗数，其余至多 THEIR_STEP。 */
        public static long downEach(int grade, int stepCost) {
            if (grade <= LOW || grade >= GRADES) return 0L;   // 最低品不能再降；越界非法
            // With a cost of 36, stepping down from the top grade multiplies by 35, and from
            // grades 1 to 3 by 8.
            if (grade == IMMORTAL) return cost(stepCost) - 1L;
            return Math.min(THEIR_STEP, cost(stepCost)) - 1L;
        }

        /** 从 from 降到 to(<from)：逐品累乘；参数不合为 0。 */
        public static long down(int from, int to, int stepCost) {
            // Requiring to below from and to at least LOW also keeps from at 1 or more. Example:
            // down(4, 0, 36) = 35 × 8 × 8 × 8 = 17920.
            if (to < LOW || from >= GRADES || to >= from) return 0L;
            long out = 1L;
            for (int grade = from; grade > to; grade--) {
                out = SpiritStoneLevels.Rules.times(out, downEach(grade, stepCost));
            }
            return out;
        }

        /** 从 from 升到 to(>from) 所需：每升一品乘一次耗数；参数不合为 0。 */
        public static long up(int from, int to, int stepCost) {
            if (from < LOW || to >= GRADES || to <= from) return 0L;
            long out = 1L;
            for (int grade = from; grade < to; grade++) {
                // Example: up(0, 2, 36) = 36 × 36 = 1296.
                out = SpiritStoneLevels.Rules.times(out, cost(stepCost));
            }
            return out;
        }

        /** 降品保留等数，升品回到 1 等。 */
        public static int levelAfter(int from, int to, int level) {
            return to < from ? level : 1;
        }

        /** 折成最低品 1 等的份量：每品乘 THEIR_STEP，最高品再乘耗数，最后乘等数。 */
        public static long units(int grade, int level, int stepCost) {
            if (grade < LOW || grade >= GRADES || level < 1) return 0L;
            long one = 1L;
            // Only grades up to SUPREME use the fixed rate of 9, so this plain product stays at
            // most 729. Example: grade 2 level 3 gives 81 × 3 = 243.
            for (int g = 1; g <= Math.min(grade, SUPREME); g++) {
                one *= THEIR_STEP;
            }
            if (grade == IMMORTAL) {
                one = SpiritStoneLevels.Rules.times(one, cost(stepCost));
            }
            return SpiritStoneLevels.Rules.times(one, level);
        }
    }
}
