/* Stand-in for the base mod teldavo_cultivation's QinglongGifts (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.qinglong;

import com.teldavo.cultivation.cultivation.CultivationData;

import net.minecraft.world.entity.LivingEntity;

/** The azure dragon's gifts; a blessed body ("teldavo_cultivation.qinglong_blessing") gets a breakthrough bonus. */
public final class QinglongGifts {
    public static final String KEY = "teldavo_cultivation.qinglong_blessing";

    private QinglongGifts() {
    }

    public static double breakthrough(CultivationData data) {
        LivingEntity owner = data == null ? null : data.owner();
        return owner == null ? 0.0 : owner.getPersistentData().m_128459_(KEY);
    }
}
