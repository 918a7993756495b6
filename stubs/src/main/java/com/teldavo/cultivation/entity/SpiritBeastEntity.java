/* Stand-in for a cultivating beast of the base mod teldavo_cultivation, besides the Xuan Gui (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.entity;

import com.teldavo.cultivation.cultivation.beast.BeastCapability;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

/** A wild spirit beast that fights and cultivates: it gathers a little qi every second. */
public class SpiritBeastEntity extends PathfinderMob implements BeastCombatant {
    public SpiritBeastEntity(EntityType<? extends SpiritBeastEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        if (!m_9236_().f_46443_ && f_19797_ % 20 == 0) BeastCapability.get(this).ifPresent(data -> data.addQi(1L));
    }

    @Override
    public boolean isManufacturedSummon() {
        return false;
    }
}
