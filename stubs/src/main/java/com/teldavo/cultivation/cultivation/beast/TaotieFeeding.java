/* Stand-in for the base mod teldavo_cultivation's TaotieFeeding (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.cultivation.beast;

import com.teldavo.cultivation.cultivation.CultivationData;

import net.minecraft.world.entity.LivingEntity;

/** Feeding a taotie pays back in breakthrough luck: one point per ten meals, at most ten. */
public final class TaotieFeeding {
    public static final String KEY = "teldavo_cultivation.taotie_meals";

    private TaotieFeeding() {
    }

    public static double chance(CultivationData data) {
        LivingEntity owner = data == null ? null : data.owner();
        if (owner == null) return 0.0;
        return Math.min(10.0, owner.getPersistentData().m_128451_(KEY) / 10.0);
    }
}
