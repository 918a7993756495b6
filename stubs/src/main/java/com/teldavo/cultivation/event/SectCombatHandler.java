/* Stand-in for the base mod teldavo_cultivation's SectCombatHandler (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.event;

import com.teldavo.cultivation.cultivation.sect.SectSavedData;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

/** Members of one sect do not hurt each other. */
public final class SectCombatHandler {
    private SectCombatHandler() {
    }

    /** Whether the attacker may affect the target; {@code apply} says the hit is about to land. */
    public static boolean canAffectSameSect(LivingEntity attacker, LivingEntity target, boolean apply) {
        if (attacker == null || target == null || attacker == target) return true;
        if (!(attacker.m_9236_() instanceof ServerLevel level)) return true;
        return !SectSavedData.get(level).sameSect(attacker, target);
    }
}
