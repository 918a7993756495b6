/* Stand-in for the base mod teldavo_cultivation's TreasureMovementHelper (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.event;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Movement treasures: the dash takes the same straight path a thunder blink of that length would. */
public final class TreasureMovementHelper {
    private TreasureMovementHelper() {
    }

    public static Vec3 resolveTreasureDashDestination(ServerLevel level, LivingEntity caster, Vec3 direction, double distance) {
        return ThunderBlinkHandler.trace(level, caster, direction, distance).position();
    }
}
