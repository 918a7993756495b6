/* Stand-in for the base mod teldavo_cultivation's CultivationFruitBlockEntity (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.block;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A fruit's age in years and the game day it was last aged on. */
public class CultivationFruitBlockEntity extends BlockEntity {
    public static final long TICKS_PER_DAY = 24000L;

    private long years;
    private long day;

    public CultivationFruitBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public static long dayFromTime(long dayTime) {
        return Math.floorDiv(dayTime, TICKS_PER_DAY);
    }

    public long getYears() {
        return years;
    }

    public long getDay() {
        return day;
    }

    public void initialize(long years, long day) {
        this.years = Math.max(0L, years);
        this.day = day;
        m_6596_();
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128356_("Years", years);
        tag.m_128356_("Day", day);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        years = tag.m_128454_("Years");
        day = tag.m_128454_("Day");
    }
}
