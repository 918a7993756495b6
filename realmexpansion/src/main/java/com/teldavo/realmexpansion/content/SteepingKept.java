/*
 * Keeps a steeping item entity from expiring: hold rereads the entity's age and pushes its
 * lifespan out so that at least the larger of its remaining time and its own lifespan is left.
 */
package com.teldavo.realmexpansion.content;

import net.minecraft.world.entity.item.ItemEntity;

public final class SteepingKept {

    private SteepingKept() {
    }

    public static final class Rules {
        private Rules() {
        }

        public static final int AGELESS = -32768;

        public static final int GAME_LIFESPAN = 6000;

        public static boolean holds(boolean steeps, int age) {
            return steeps && age != AGELESS;
        }

        /**
         * Non-positive lifespans fall back to 6000.
         */
        public static int own(int told) {
            return told > 0 ? told : GAME_LIFESPAN;
        }

        public static boolean setsBack(int age, int own) {
            return age > own(own);
        }

        /**
         * Clamped to the int range; for example, age 5000, left 1000 and own 6000 give 11000.
         */
        public static int lifespan(int age, long left, int own) {
            long ahead = Math.max(left, own(own));
            long at = (long) age + ahead;
            return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, at));
        }
    }

    public static void hold(ItemEntity item) {
        if (item == null || item.m_213877_() || item.m_9236_().m_5776_()) {
            return;
        }
        try {
            int age = item.m_32059_();

            // Does nothing when the setting is off or age equals AGELESS.
            if (!Rules.holds(WaterNumbers.pondsKeepWhatSteeps, age)) {
                return;
            }

            int own = Rules.own(item.m_32055_().getEntityLifespan(item.m_9236_()));
            long left = (long) item.lifespan - age;

            if (Rules.setsBack(age, own)) {
                item.m_32064_();
            }

            item.lifespan = Rules.lifespan(item.m_32059_(), left, own);
        } catch (RuntimeException ignored) {

        }
    }
}
