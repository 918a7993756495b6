/* Stand-in for the base mod teldavo_cultivation's CultivatorRealmRoller (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.entity.npc;

import com.teldavo.cultivation.cultivation.realm.Realm;

import net.minecraft.util.RandomSource;

/** The realm a newly met wandering cultivator has reached: most are low, each realm up is rarer. */
public final class CultivatorRealmRoller {
    /** Weight of each realm from mortal up to tribulation transcendence. */
    private static final int[] WEIGHTS = { 300, 350, 200, 90, 35, 14, 6, 3, 1, 1 };

    private CultivatorRealmRoller() {
    }

    public static Realm roll(RandomSource random) {
        int total = 0;
        for (int w : WEIGHTS) total += w;
        int pick = random.m_188503_(total);
        for (int i = 0; i < WEIGHTS.length; i++) {
            pick -= WEIGHTS[i];
            if (pick < 0) return Realm.values()[i];
        }
        return Realm.MORTAL;
    }
}
