/* Stand-in for Minecraft's DefaultRandomPos (plain stand-in written from the mod's callers). */
package net.minecraft.world.entity.ai.util;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class DefaultRandomPos {
    /** getPosAway: a random spot within the ranges on the far side from the danger, or null. */
    public static Vec3 m_148407_(PathfinderMob mob, int horizontal, int vertical, Vec3 danger) {
        Vec3 away = mob.m_20182_().m_82546_(danger);
        double length = Math.sqrt(away.f_82479_ * away.f_82479_ + away.f_82481_ * away.f_82481_);
        RandomSource random = mob.m_217043_();
        for (int attempt = 0; attempt < 10; attempt++) {
            double angle = length < 1.0E-4
                    ? random.m_188500_() * Math.PI * 2.0
                    : Math.atan2(away.f_82481_, away.f_82479_) + (random.m_188500_() - 0.5) * Math.PI / 2.0;
            double reach = 1.0 + random.m_188500_() * (horizontal - 1);
            double dy = vertical <= 0 ? 0 : random.m_188503_(2 * vertical + 1) - vertical;
            Vec3 spot = new Vec3(mob.m_20185_() + Math.cos(angle) * reach, mob.m_20186_() + dy,
                    mob.m_20189_() + Math.sin(angle) * reach);
            if (spot.m_82557_(danger) > mob.m_20182_().m_82557_(danger)) return spot;
        }
        return null;
    }
}
