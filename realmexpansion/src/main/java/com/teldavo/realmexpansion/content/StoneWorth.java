/*
 * Pure valuation helpers for spirit stones, leaning on SpiritStoneLevels for qi values and
 * validity and on StoneSteps for step rates. below builds one row per lower grade, pairing the qi
 * conversion with step-down and step-up figures.
 */
package com.teldavo.realmexpansion.content;

import java.util.ArrayList;
import java.util.List;

/**
 * 灵石估价：按灵气折算成低品、降品与升品的换算，以及浸、挤的判定。
 *
 * 纯算，不碰世界。
 */
public final class StoneWorth {

    private StoneWorth() {}

    public static final class Rules {

        public static final int THEIR_PRESS = StoneSteps.Rules.THEIR_STEP;

        private Rules() {}

        /** 折到某低品的一格：按灵气折算数、降品所得、降后等数、升回所需。 */
        public record Below(int grade, long byQi, long down, int downLevel, long up) {}

        /** 按灵气折算成 lower 品 1 等的份数；lower 须低于 grade，否则为 0。 */
        public static long byQi(int grade, int level, int lower) {
            if (!SpiritStoneLevels.Rules.real(grade, level) || lower < 0 || lower >= grade) return 0L;
            // Integer division floors, so any qi that does not fill a whole lower-grade level 1
            // stone is dropped.
            return SpiritStoneLevels.Rules.qi(grade, level) / SpiritStoneLevels.Rules.LEVEL_ONE_QI[lower];
        }

        /** grade 以下各品的折算，从高到低；reservoir 为 false 时不算降升。 */
        public static List<Below> below(int grade, int level, int stepCost, boolean reservoir) {
            List<Below> out = new ArrayList<>();
            if (!SpiritStoneLevels.Rules.real(grade, level)) return out;
            // Rows run from grade - 1 down to 0. Because lower is always below grade, levelAfter
            // returns the original level, and down and up are left at 0 when reservoir is false.
            for (int lower = grade - 1; lower >= 0; lower--) {
                long down = reservoir ? StoneSteps.Rules.down(grade, lower, stepCost) : 0L;
                long up = reservoir ? StoneSteps.Rules.up(lower, grade, stepCost) : 0L;
                out.add(new Below(lower, byQi(grade, level, lower), down,
                        StoneSteps.Rules.levelAfter(grade, lower, level), up));
            }
            return out;
        }

        /** 已浸升的等数（从 1 等起算）；不是灵石为 0。 */
        public static int steeped(int grade, int level) {
            return SpiritStoneLevels.Rules.real(grade, level) ? level - 1 : 0;
        }

        /** 可挤的：1 等，且不是最低品和最高品。 */
        public static boolean pressed(int grade, int level) {
            // True only at level 1 in grades 1 to 3.
            return level == 1 && grade > 0 && grade < 4;
        }

        /** 是否最低品。 */
        public static boolean lowest(int grade) {
            return grade == 0;
        }
    }
}
