/* Stand-in for the base mod teldavo_cultivation's CompanionPractice (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.cultivation.companion;

import com.teldavo.cultivation.cultivation.CultivationData;

import net.minecraft.world.entity.LivingEntity;

/** Practising beside a dao companion: a flat chance bonus while one is bound (persistent "teldavo_cultivation.companion"). */
public final class CompanionPractice {
    public static final double BONUS = 3.0;

    private CompanionPractice() {
    }

    public static double chance(CultivationData data) {
        LivingEntity owner = data == null ? null : data.owner();
        return owner != null && owner.getPersistentData().m_128441_("teldavo_cultivation.companion") ? BONUS : 0.0;
    }
}
