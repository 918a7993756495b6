/* Stand-in for the base mod teldavo_cultivation's RelicAccessoryRules (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.cultivation.equipment;

import com.teldavo.cultivation.cultivation.CultivationData;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

/** Worn relics add to stats; what a body wears is summed into its persistent data under "teldavo_cultivation.relics". */
public final class RelicAccessoryRules {
    public static final String KEY = "teldavo_cultivation.relics";

    private RelicAccessoryRules() {
    }

    public static double value(CultivationData data, RelicStat stat) {
        LivingEntity owner = data == null ? null : data.owner();
        if (owner == null || stat == null) return 0.0;
        CompoundTag relics = owner.getPersistentData().m_128469_(KEY);
        return relics.m_128459_(stat.name());
    }
}
