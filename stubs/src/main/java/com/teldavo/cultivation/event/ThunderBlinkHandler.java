/* Stand-in for the base mod teldavo_cultivation's ThunderBlinkHandler (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.event;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Thunder blink: a jump along the look direction, cut short by the first solid block. */
public final class ThunderBlinkHandler {
    /** Where a blink lands and how far it really went. */
    public record Destination(Vec3 position, double travelled, boolean blocked) {
    }

    private ThunderBlinkHandler() {
    }

    public static Destination resolveDestination(ServerLevel level, LivingEntity caster, Vec3 direction, double distance) {
        return trace(level, caster, direction, distance);
    }

    /** The straight path a blink-like move takes, up to the first blocked step (shared with shadow step and treasure dash). */
    public static Destination trace(ServerLevel level, LivingEntity caster, Vec3 direction, double distance) {
        Vec3 from = caster.m_20182_();
        Vec3 step = direction.m_82541_();
        double went = 0.0;
        boolean blocked = false;
        while (went + 0.5 <= distance) {
            Vec3 next = from.m_82549_(step.m_82490_(went + 0.5));
            BlockPos at = BlockPos.m_274446_(next);
            if (!level.m_8055_(at).m_60795_() || !level.m_8055_(at.m_7494_()).m_60795_()) {
                blocked = true;
                break;
            }
            went += 0.5;
        }
        return new Destination(from.m_82549_(step.m_82490_(went)), went, blocked);
    }
}
