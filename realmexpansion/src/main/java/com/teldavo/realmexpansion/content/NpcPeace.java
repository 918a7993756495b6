/*
 * Decides whether a wandering cultivator NPC is barred from attacking a living target because of
 * peaceful ground. Attacks stay allowed when the feature is off, for the NPC's current target, in
 * heart-demon trials, or against something that hurt the NPC within the grudge window. Otherwise
 * either side being near a cultivator meditating on a cushion forbids the attack.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;
import com.teldavo.realmexpansion.config.RealmExpansionConfig;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;

public final class NpcPeace {

    static final int GRUDGE_TICKS = 600;

    private NpcPeace() {}

    public static final class Rules {

        private Rules() {}

        /**
         * The grudge window is [0, 600) ticks. A negative tick difference does not count.
         */
        public static boolean attackedFirst(boolean hurtByTarget, int ticksSinceHurt) {
            return hurtByTarget && ticksSinceHurt >= 0 && ticksSinceHurt < GRUDGE_TICKS;
        }

        public static boolean forbids(boolean peaceful, boolean inTrial, boolean youHurtIt,
                                      boolean youPeaceful, boolean itPeaceful) {
            if (!peaceful) return false;
            if (inTrial || youHurtIt) return false;
            return youPeaceful || itPeaceful;
        }
    }

    public static boolean forbids(ServerLevel level, WanderingCultivatorEntity you, LivingEntity it) {
        if (level == null || you == null || it == null) return false;
        if (!RealmExpansionConfig.npcPeacefulGround()) return false;
        // The entity returned by m_5448_ is never blocked, so an attack already in progress is not
        // cut off.
        if (it == you.m_5448_()) return false;
        boolean trial = you.isHeartDemonTrial() || you.isHeartDemonOwnedBy(it)
                || (it instanceof WanderingCultivatorEntity other
                && (other.isHeartDemonTrial() || other.isHeartDemonOwnedBy(you)));
        boolean youHurtIt = you.m_21188_() == it
                && Rules.attackedFirst(true, you.f_19797_ - you.m_21213_());
        if (trial || youHurtIt) return false;
        int radius = RealmExpansionConfig.npcPeaceRadius();
        // Trial and grudge were already handled above, so the pure rule only sees the two peace
        // checks.
        return Rules.forbids(true, false, false,
                inPeace(level, you, radius), inPeace(level, it, radius));
    }

    /**
     * An NPC meditating on a cushion is itself at peace. Otherwise the bounding box grown by
     * radius is searched for another living cultivator meditating on a cushion, excluding who.
     */
    static boolean inPeace(ServerLevel level, LivingEntity who, int radius) {
        if (who instanceof WanderingCultivatorEntity mine && mine.isMeditatingOnCushion()) {
            return true;
        }
        AABB around = who.m_20191_().m_82400_(radius);
        return !level.m_6443_(WanderingCultivatorEntity.class, around,
                c -> c != who && c.m_6084_() && c.isMeditatingOnCushion()).isEmpty();
    }
}
