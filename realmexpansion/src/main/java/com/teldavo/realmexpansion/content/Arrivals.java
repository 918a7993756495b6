package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Reacts to a wandering cultivator arriving: hostile ones target nearby
 * players, favored ones let go of them.
 */
public final class Arrivals {
    public static final double REACH = 32.0;

    private Arrivals() {
    }

    public enum Standing {
        /** Favored: never a target. */
        RIDE,
        /** Neither favored nor hostile. */
        IGNORE,
        /** Hostile: may be targeted. */
        ATTACK
    }

    /** Pure decision behind {@link #standingOf}. */
    public static final class Rules {
        private Rules() {
        }

        public static Standing standing(int regard, int rideAt, int hostileBelow) {
            if (regard >= rideAt) {
                return Standing.RIDE;
            }
            return regard < hostileBelow ? Standing.ATTACK : Standing.IGNORE;
        }
    }

    /** Where this player stands with this cultivator. */
    public static Standing standingOf(WanderingCultivatorEntity npc, LivingEntity player) {
        return Rules.standing(npc.getFavorabilityToward(player),
                FollowerNumbers.followAtFavorability,
                -10);
    }

    /**
     * Called when an entity has arrived; acts only on wandering
     * cultivators in a server level, toward players within reach.
     */
    public static void arrived(Entity claimed) {
        // Any failure here is swallowed so it never reaches the caller.
        try {
            arrive(claimed);
        } catch (Throwable ignored) {
        }
    }

    private static void arrive(Entity claimed) {
        if (!(claimed instanceof WanderingCultivatorEntity npc)
                || !(npc.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        for (ServerPlayer player : level.m_6907_()) {
            if (player.m_5833_() || player.m_7500_()
                    || npc.m_20270_(player) > REACH) {
                continue;
            }
            // Only start a fight when there is none and the combat policy allows it.
            if (standingOf(npc, player) == Standing.ATTACK) {
                LivingEntity cur = npc.m_5448_();
                if (cur == null || !cur.m_6084_()) {
                    if (npc.canTargetUnderCombatPolicy(player)) {
                        npc.m_6710_(player);
                    }
                }
                continue;
            }
            if (standingOf(npc, player) == Standing.RIDE) {
                // Favored players are no longer targets.
                if (npc.m_5448_() == player) {
                    npc.m_6710_(null);
                }
                continue;
            }
        }
    }
}
