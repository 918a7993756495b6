/* Stand-in for the base mod teldavo_cultivation's SeatEntity (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.entity;

import com.teldavo.cultivation.registry.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** The invisible seat a cushion gives its sitter; it goes away when nobody sits on it. */
public class SeatEntity extends Entity {
    public SeatEntity(EntityType<? extends SeatEntity> type, Level level) {
        super(type, level);
    }

    public SeatEntity(ServerLevel level, BlockPos cushion) {
        this(ModEntities.SEAT.get(), level);
        m_6027_(cushion.m_123341_() + 0.5, cushion.m_123342_() + 0.25, cushion.m_123343_() + 0.5);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!m_9236_().f_46443_ && m_20197_().isEmpty()) m_146870_();
    }
}
