/* Stand-in for the base mod teldavo_cultivation's MengPoTravelHandler (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.event;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Where a reborn soul may be set down. */
public final class MengPoTravelHandler {
    private MengPoTravelHandler() {
    }

    /** Room for the body at the spot and (if {@code needFloor}) something solid under it. */
    public static boolean safeExact(ServerLevel level, LivingEntity who, Vec3 spot, boolean needFloor) {
        if (level == null || spot == null) return false;
        BlockPos feet = BlockPos.m_274446_(spot);
        if (!level.m_8055_(feet).m_60795_() || !level.m_8055_(feet.m_7494_()).m_60795_()) return false;
        return !needFloor || !level.m_8055_(feet.m_7495_()).m_60795_();
    }
}
