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
 * Evil wandering cultivators hunt players and other cultivators they can see.
 *
 * <p>All the pure rules are static methods in {@link Rules}; the rest is the thin shell
 * that feeds them the live world.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DemonicPath {

    private DemonicPath() {
    }

    /** Server side, alive, evil, and switched on in the config. */
    public static boolean hunts(WanderingCultivatorEntity npc) {
        if (npc == null || npc.m_9236_().f_46443_ || !npc.m_6084_()) {
            return false;
        }
        return Rules.hunts(evil(npc), RealmExpansionConfig.npcDemonicPathHunts());
    }

    /** Whether the cultivator's morality counts as evil. */
    static boolean evil(WanderingCultivatorEntity npc) {
        try {
            return MoralityHelper.isEvil(npc.getMorality());
        } catch (Throwable olderCultivationMod) {
            /* a cultivation mod without this API counts every cultivator as not evil */
            return false;
        }
    }

    /** Whether a creative-mode player may be targeted by this hunter. */
    public static boolean creativeIsPrey(WanderingCultivatorEntity npc, LivingEntity target) {
        if (!(target instanceof Player player) || target == npc) {
            return false;
        }
        return Rules.creativeIsPrey(
                player.m_7500_(),
                player.m_5833_(),
                player.m_6084_(),
                player.m_213877_(),
                player.m_9236_() == npc.m_9236_(),
                hunts(npc));
    }

    /**
     * Whether a hunting cultivator keeps a creative player as its target; the target must
     * also pass the cultivator's own combat check.
     */
    public static boolean keepsChasing(Mob mob, Player player) {
        if (!(mob instanceof WanderingCultivatorEntity npc) || player == null) {
            return false;
        }
        if (!player.m_7500_()) {
            return false;
        }

        boolean hunter = hunts(npc);
        boolean lawful = hunter && npc.canUseCombatTarget(player);
        return Rules.keepsChasing(
                /* creative was established above; restated so the rule holds on what it was handed */
                true,
                player.m_5833_(),
                player.m_6084_(),
                player.m_213877_(),
                player.m_9236_() == npc.m_9236_(),
                hunter,
                lawful);
    }

    /** The pure rules, free of the live world. */
    public static final class Rules {

        private Rules() {
        }

        /** How often a man scans for prey, in ticks. */
        public static final int LOOK_EVERY = 10;

        /** Shortest sight, also used when the follow range is not positive. */
        public static final double SIGHT_FLOOR = 10.0;

        /** Longest sight. */
        public static final double SIGHT_CAP = 50.0;

        public static boolean hunts(boolean evil, boolean switchOn) {
            return switchOn && evil;
        }

        public static boolean prey(boolean isPlayer, boolean isSpectator, boolean isCultivator,
                boolean isAlive) {
            if (!isAlive || isSpectator) {
                return false;
            }
            return isPlayer || isCultivator;
        }

        /** The follow range, clamped between {@link #SIGHT_FLOOR} and {@link #SIGHT_CAP}. */
        public static double sight(double followRange) {
            return followRange > 0
                    ? Math.max(SIGHT_FLOOR, Math.min(SIGHT_CAP, followRange))
                    : SIGHT_FLOOR;
        }

        /** A live, present, non-spectating creative player in the same world, for a hunter. */
        public static boolean creativeIsPrey(boolean creative, boolean spectator,
                boolean alive, boolean removed, boolean sameWorld, boolean hunter) {
            return hunter && creative && !spectator && alive && !removed && sameWorld;
        }

        public static boolean keepsChasing(boolean creative, boolean spectator, boolean alive,
                boolean removed, boolean sameWorld, boolean hunter, boolean lawful) {
            return lawful && creativeIsPrey(
                    creative, spectator, alive, removed, sameWorld, hunter);
        }

        /**
         * The nearest entry that is in sight.
         *
         * @return its index, or -1; the first one when there is a tie
         */
        public static int nearest(double[] distancesSq, boolean[] inSight) {
            int best = -1;
            for (int i = 0; i < distancesSq.length; i++) {
                if (inSight[i] && (best < 0 || distancesSq[i] < distancesSq[best])) {
                    best = i;
                }
            }
            return best;
        }
    }

    /** Every {@link Rules#LOOK_EVERY} ticks, targets the nearest prey in sight while it has no target. */
    static final class HuntGoal extends Goal {

        private final WanderingCultivatorEntity npc;
        private int wait;
        private LivingEntity found;

        HuntGoal(WanderingCultivatorEntity npc) {
            this.npc = npc;
            m_7021_(EnumSet.noneOf(Flag.class));
        }

        @Override
        public boolean m_8036_() {
            if (--wait > 0) {
                return false;
            }
            wait = Rules.LOOK_EVERY;
            if (npc.m_5448_() != null || !hunts(npc)) {
                return false;
            }
            found = nearestPrey();
            return found != null;
        }

        @Override
        public boolean m_8045_() {
            return false; // one-shot: it only sets the target
        }

        @Override
        public void m_8056_() {
            if (found != null && found.m_6084_()) {
                npc.m_6710_(found);
            }
            found = null;
        }

        private LivingEntity nearestPrey() {
            double reach = Rules.sight(npc.m_21133_(Attributes.f_22277_));
            LivingEntity best = null;
            double bestDistance = Double.MAX_VALUE;

            for (LivingEntity other : npc.m_9236_().m_6443_(
                    LivingEntity.class,
                    npc.m_20191_().m_82400_(reach),
                    candidate -> candidate != npc)) {

                if (!Rules.prey(
                        other instanceof Player,
                        other.m_5833_(),
                        other instanceof WanderingCultivatorEntity,
                        other.m_6084_())) {
                    continue;
                }

                double distance = npc.m_20280_(other);
                if (distance > reach * reach || distance >= bestDistance) {
                    continue;
                }
                if (!npc.m_142582_(other) || !npc.canUseCombatTarget(other)) {
                    continue;
                }
                best = other;
                bestDistance = distance;
            }
            return best;
        }
    }

    /** Gives every cultivator joining a server level the hunt goal, once. */
    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().f_46443_) {
            return;
        }
        if (!(event.getEntity() instanceof WanderingCultivatorEntity npc)) {
            return;
        }
        GoalSelector goals = ((MobGoalsAccessor) npc).realmexp$goalSelector();
        for (WrappedGoal had : goals.m_148105_()) {
            if (had.m_26015_() instanceof HuntGoal) {
                return;
            }
        }
        goals.m_25352_(1, new HuntGoal(npc));
    }
}
