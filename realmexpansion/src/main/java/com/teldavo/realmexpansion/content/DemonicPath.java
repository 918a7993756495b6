/*
 * Decides when an evil wandering cultivator NPC hunts, and gives it a goal that picks prey. The
 * static methods read flags from live entities and pass them to Rules, whose pure boolean and
 * arithmetic functions make every decision, so those rules can be checked without a world. onJoin
 * adds one HuntGoal per NPC through the MobGoalsAccessor goal selector. The goal scans every
 * Rules.LOOK_EVERY calls, checks hunts and Rules.prey, and sets the nearest visible, allowed
 * candidate as the NPC's target. creativeIsPrey and keepsChasing apply the same hunt rule to
 * creative-mode players for other callers.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.cultivation.MoralityHelper;
import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;
import com.teldavo.realmexpansion.config.RealmExpansionConfig;
import com.teldavo.realmexpansion.mixin.MobGoalsAccessor;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Evil wandering cultivators hunt nearby players and other cultivators,
 * within the combat rules the cultivation mod already applies.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DemonicPath {
    private DemonicPath() {
    }

    /**
     * Whether this NPC hunts: server side, alive, evil and the config switch on.
     */
    public static boolean hunts(WanderingCultivatorEntity npc) {
        // A null NPC, a true flag on the NPC's level, or a false m_6084_ result all return false
        // before the morality lookup, so evil is never reached for those NPCs.
        if (npc == null || npc.m_9236_().f_46443_ || !npc.m_6084_()) {
            return false;
        }
        // Both inputs must be true; for example, an evil NPC with the config switch off returns
        // false.
        return Rules.hunts(evil(npc), RealmExpansionConfig.npcDemonicPathHunts());
    }

    /**
     * Catching Throwable rather than Exception lets linkage errors from the call land in the
     * handler, and any other failure from getMorality or isEvil is also read as not evil.
     */
    static boolean evil(WanderingCultivatorEntity npc) {
        try {
            return MoralityHelper.isEvil(npc.getMorality());
        } catch (Throwable olderCultivationMod) {
            // Cultivation mod builds without the morality API: nobody hunts.
            return false;
        }
    }

    /**
     * Whether a creative-mode player counts as prey for this hunting NPC.
     */
    public static boolean creativeIsPrey(WanderingCultivatorEntity npc, LivingEntity target) {
        // Non-players and the NPC itself are rejected first; the pattern variable player is bound
        // only after the instanceof check passes.
        if (!(target instanceof Player player) || target == npc) {
            return false;
        }
        // The player's flags map by position onto the creative, spectator, alive, removed and
        // sameLevel parameters of Rules.creativeIsPrey; sameLevel compares level references with
        // ==, and hunts(npc) supplies the hunter flag.
        return Rules.creativeIsPrey(player.m_7500_(),
                player.m_5833_(), player.m_6084_(), player.m_213877_(),
                player.m_9236_() == npc.m_9236_(), hunts(npc));
    }

    /**
     * Whether a hunting NPC keeps chasing a creative-mode player, provided
     * the combat target is still allowed.
     */
    public static boolean keepsChasing(Mob mob, Player player) {
        if (!(mob instanceof WanderingCultivatorEntity npc) || player == null) {
            return false;
        }
        // This early exit repeats the creative check that Rules.keepsChasing also makes, so
        // canUseCombatTarget is called only for creative players.
        if (!player.m_7500_()) {
            return false;
        }
        boolean hunter = hunts(npc);
        // The && skips canUseCombatTarget when the NPC does not hunt; lawful is then false, and
        // the result is false anyway.
        boolean lawful = hunter && npc.canUseCombatTarget(player);
        return Rules.keepsChasing(player.m_7500_(),
                player.m_5833_(), player.m_6084_(), player.m_213877_(),
                player.m_9236_() == npc.m_9236_(), hunter, lawful);
    }

    /**
     * Adds the hunt goal to every wandering cultivator joining a server level.
     */
    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // Joins on the client side of the level, and every entity that is not a wandering
        // cultivator, are ignored.
        if (event.getLevel().f_46443_ || !(event.getEntity() instanceof WanderingCultivatorEntity npc)) {
            return;
        }
        // The goal selector is reached through the mixin accessor interface; if the entity does
        // not implement it, no goal is added.
        if (!(npc instanceof MobGoalsAccessor accessor)) {
            return;
        }
        GoalSelector goals = accessor.realmexp$goalSelector();
        // Scanning the existing goals makes onJoin idempotent: an entity that fires this event
        // more than once would otherwise collect a second HuntGoal.
        for (WrappedGoal goal : goals.m_148105_()) {
            if (goal.m_26015_() instanceof HuntGoal) {
                return; // Already installed.
            }
        }
        goals.m_25352_(1, new HuntGoal(npc));
    }

    /**
     * Pure decision rules of the hunt.
     */
    public static final class Rules {
        /** Ticks between prey scans. */
        public static final int LOOK_EVERY = 10;
        /** Minimum search range. */
        public static final double SIGHT_FLOOR = 10.0;
        /** Maximum search range. */
        public static final double SIGHT_CAP = 50.0;

        private Rules() {
        }

        /**
         * Hunts only when evil and the config switch is on.
         */
        public static boolean hunts(boolean evil, boolean switchOn) {
            return switchOn && evil;
        }

        /**
         * Living, non-spectator players and cultivators are prey.
         */
        public static boolean prey(
                boolean player,
                boolean spectator,
                boolean cultivator,
                boolean alive
        ) {
            // A candidate must be alive and not a spectator, and either the player or the
            // cultivator flag is enough; for example, a living non-spectator cultivator that is
            // not a player returns true.
            return alive && !spectator && (player || cultivator);
        }

        /** Follow range clamped to [10, 50]; non-positive falls back to 10. */
        public static double sight(double followRange) {
            // The negated comparison also catches NaN, because NaN > 0.0 is false, so zero,
            // negative and NaN ranges all become 10. For example, 32 stays 32, 5 rises to 10 and
            // 80 drops to 50.
            if (!(followRange > 0.0)) {
                return 10.0;
            }
            return Math.max(10.0, Math.min(50.0, followRange));
        }

        /**
         * A creative player is prey only for a hunter, when alive, not a
         * spectator, not removed and in the same level.
         */
        public static boolean creativeIsPrey(
                boolean creative,
                boolean spectator,
                boolean alive,
                boolean removed,
                boolean sameLevel,
                boolean hunter
        ) {
            // All six flags must hold, so a removed player, or one in another level, is never prey
            // even for a hunter.
            return hunter && creative && !spectator && alive && !removed && sameLevel;
        }

        /**
         * Keeps chasing a creative player only while the target stays lawful.
         */
        public static boolean keepsChasing(
                boolean creative,
                boolean spectator,
                boolean alive,
                boolean removed,
                boolean sameLevel,
                boolean hunter,
                boolean lawful
        ) {
            // lawful is checked first, then the same six conditions as creativeIsPrey, so a target
            // that stops being allowed ends the chase.
            return lawful && creativeIsPrey(creative, spectator, alive, removed, sameLevel, hunter);
        }

        /**
         * Index of the nearest candidate in sight, or -1 if none is.
         */
        public static int nearest(double[] distancesSq, boolean[] inSight) {
            // -1 means nothing has been picked yet, and it is returned when no candidate is in
            // sight, including for an empty array.
            int best = -1;
            // inSight is read by the same index, so it must be at least as long as distancesSq or
            // the loop throws ArrayIndexOutOfBoundsException.
            for (int i = 0; i < distancesSq.length; i++) {
                if (!inSight[i]) {
                    continue;
                }
                // Strict < keeps the earlier index on ties; for example, distances {4, 1, 1}, all
                // in sight, give 1.
                if (best < 0 || distancesSq[i] < distancesSq[best]) {
                    best = i;
                }
            }
            return best;
        }
    }

    /**
     * Periodically picks the nearest visible, allowed prey (players or other
     * cultivators) and sets it as the NPC's target.
     */
    static final class HuntGoal extends Goal {
        private final WanderingCultivatorEntity npc;
        /** Ticks until the next scan. */
        private int wait;
        /**
         * The candidate chosen by m_8036_ and handed to m_8056_, which clears it after use.
         */
        private LivingEntity found;

        HuntGoal(WanderingCultivatorEntity npc) {
            this.npc = npc;
            // No flags: the goal only sets a target and never blocks other goals.
            this.m_7021_(EnumSet.noneOf(Flag.class));
        }

        @Override
        public boolean m_8036_() {
            // wait starts at 0, so the first call drops it to -1 and scans at once. After that it
            // is reset to 10 and counts 9, 8 … 1 with false returns, so the tenth call scans
            // again.
            if (--wait > 0) {
                return false;
            }
            wait = Rules.LOOK_EVERY;
            // An NPC that already has a target, or does not hunt, skips the scan but still waits
            // the full interval before the next check.
            if (npc.m_5448_() != null || !hunts(npc)) {
                return false;
            }
            found = nearestPrey();
            return found != null;
        }

        @Override
        public boolean m_8045_() {
            // Always false, so nothing keeps the goal running after it has set the target.
            return false;
        }

        @Override
        public void m_8056_() {
            // found is checked again because the candidate may have died since the scan. It is
            // cleared either way, so the goal never holds on to an old entity.
            if (found != null && found.m_6084_()) {
                npc.m_6710_(found);
            }
            found = null;
        }

        /**
         * Nearest prey within sight range that is visible and an allowed combat target.
         */
        private LivingEntity nearestPrey() {
            // The NPC's attribute value is clamped by Rules.sight, so the search box and the
            // distance check below both use a reach between 10 and 50.
            double reach = Rules.sight(npc.m_21133_(Attributes.f_22277_));
            LivingEntity best = null;
            double bestD = Double.MAX_VALUE;
            // The query box is the NPC's bounding box grown by reach on every side, and the filter
            // drops the NPC itself. The box corners lie farther away than reach, which is why the
            // distance is checked again below.
            for (LivingEntity entity : npc.m_9236_().m_6443_(LivingEntity.class,
                    npc.m_20191_().m_82400_(reach), candidate -> candidate != npc)) {
                if (!Rules.prey(entity instanceof Player, entity.m_5833_(), entity instanceof WanderingCultivatorEntity,
                        entity.m_6084_())) {
                    continue;
                }
                // d is a squared distance, so it is compared against reach * reach; for example, a
                // reach of 16 allows d up to 256.
                double d = npc.m_20280_(entity);
                // The cheap numeric tests run before the line-of-sight and combat-target calls,
                // and d >= bestD keeps the first of equally distant candidates, the same tie rule
                // as Rules.nearest.
                if (d > reach * reach || d >= bestD || !npc.m_142582_(entity) || !npc.canUseCombatTarget(entity)) {
                    continue;
                }
                best = entity;
                bestD = d;
            }
            return best;
        }
    }
}
