package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;

/**
 * Followers near a raider that is going for their owner turn on it, without
 * being ordered to, unless they are already fighting something alive.
 */
public final class RaidDefense {
    private RaidDefense() {}

    public static final class Rules {
        private Rules() {}

        /** Period, in ticks, of the defence pass. */
        public static final int EVERY = 20;

        /** Whether a follower takes up a raider going for its owner. */
        public static boolean defends(
                boolean enabled, boolean isFollower, double distToRaider,
                double reach, boolean alreadyFightingYou) {
            return enabled && isFollower && distToRaider <= Math.max(0.0, reach) && !alreadyFightingYou;
        }

        /**
         * Whether a follower that has strayed from its post should be brought back.
         *
         * <p>While it is still fighting a raid close enough to its post, it stays
         * where it stands. Once it drops out of the fight, or strays further than
         * its leash plus the fight reach, it is brought back like any other follower.
         */
        public static boolean backToPost(
                double awayFromPost, double leash,
                boolean stillFighting, double fightReach) {
            if (!Followers.Rules.strayed(awayFromPost, leash)) {
                return false;
            }
            return !stillFighting || !(awayFromPost <= Math.max(0.0, leash) + Math.max(0.0, fightReach));
        }
    }

    static void call(ServerLevel level, WanderingCultivatorEntity attacker, ServerPlayer owner) {
        if (owner == null || !FollowerNumbers.fightForYou) return;
        // Runs on half of every twenty ticks, phased by the attacker's id.
        if (((level.m_46467_() + attacker.m_19879_()) % 20L) >= 10L) return;

        double reach = FollowerNumbers.fightReach;
        AABB area = attacker.m_20191_().m_82400_(reach);
        var followers = level.m_6443_(WanderingCultivatorEntity.class, area,
                n -> n != attacker && n.m_6084_() && Followers.isFollowerOf(n, owner.m_20148_()));

        for (var follower : followers) {
            // Leave off a follower already fighting something alive.
            LivingEntity engaged = follower.m_5448_();
            boolean fighting = engaged != null && engaged.m_6084_();
            double d = follower.m_20270_(attacker);
            if (Rules.defends(FollowerNumbers.fightForYou, true, d, reach, fighting)
                    && follower.canTargetUnderCombatPolicy(attacker)) {
                follower.m_6710_(attacker);
            }
        }
    }

    /** Whether a follower is currently fighting a live raider. */
    static boolean fightingRaid(WanderingCultivatorEntity follower) {
        LivingEntity target = follower.m_5448_();
        return target != null && target.m_6084_() && Raids.raiding(target);
    }
}
