/*
 * Lets cultivating beasts gain qi from human blood essences in three ways. A death event feeds the
 * killing mob the essence of the player or wandering cultivator it slew. A goal, given on join to
 * every mob with a beast record, walks the beast to the nearest essence item in reach and eats one
 * item from that stack. When the config allows it, a change of target is redirected to the nearest
 * cultivator in reach. All three paths use recordOf and cultivates to decide which mobs count, and
 * both eating paths go through eat, which turns an essence grade into a layer climb via
 * BeastLayers.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.cultivation.BloodEssenceRules;
import com.teldavo.cultivation.cultivation.beast.BeastCapability;
import com.teldavo.cultivation.cultivation.beast.BeastCultivationData;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;
import com.teldavo.cultivation.item.HumanBloodEssenceItem;
import com.teldavo.realmexpansion.config.RealmExpansionConfig;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Cultivating beasts gain qi by eating human blood essences: from the bodies
 * they kill, and from essences lying on the ground that they smell out.
 * Optionally they also turn on nearby cultivators as prey.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BeastBloodHunger {
    private BeastBloodHunger() {}

    /** Pure decisions of this file; nothing here touches a level. */
    public static final class Rules {
        private Rules() {}

        /** Essence grades. */
        public static final int HUMAN = 0;
        public static final int CULTIVATOR = 1;
        public static final int IMMORTAL = 2;
        public static final int PREY_FROM_REALM = 2;

        /**
         * Ticks between sniffs; at twenty ticks a second this gives the once-a-second sniff the
         * goal promises.
         */
        public static final int SNIFF_EVERY = 20;
        /**
         * Used both as the search distance around the beast and as the distance past which an
         * essence being chased is given up.
         */
        public static final double SCENT_REACH = 20.0;
        public static final int CRUMBS = 10;
        /** Walking speed toward an essence. */
        public static final double PACE = 1.0;

        /** Layers of climb an essence of the given grade pays for. */
        public static int layersFor(int grade) {
            // An unknown grade climbs no layers, so climbQi then returns 0; an immortal essence
            // pays for the realm's whole layer count.
            return switch (grade) {
                case HUMAN -> 1;
                case CULTIVATOR -> 3;
                case IMMORTAL -> BeastLayers.LAYERS;
                default -> 0;
            };
        }

        /**
         * The qi that climbs the given number of layers, capped one past the realm's last layer.
         */
        public static long climbQi(long costHere, long costNext, long qi, int layers) {
            // No layers, or no span between the two costs, gives no qi; this also covers the -1
            // that BeastLayers.beyond returns for a cost that would overflow.
            if (layers <= 0 || costNext <= costHere) return 0L;
            // The current layer is read as staged and floored at 1, so qi still below this realm's
            // cost counts as layer 1.
            int from = Math.max(1, BeastLayers.layer(costHere, costNext, qi, true));
            // Capping at LAYERS + 1 lets a full climb aim at the layer past the last; startOf maps
            // that layer to the whole span, so the target becomes costNext + 1. Example: from
            // layer 12 climbing 3 layers with LAYERS at 13, to is min(14, 15) = 14.
            int to = Math.min(BeastLayers.LAYERS + 1, from + layers);
            // The gain is the gap from the current qi to the first qi of the target layer, clamped
            // at zero when qi already sits past it.
            return Math.max(0L, BeastLayers.qiAt(costHere, costNext, to) - qi);
        }

        /** A beast cultivates if it has a record and either a realm above the first or a given one. */
        public static boolean cultivates(boolean hasRecord, int realm, boolean givenRealm) {
            return hasRecord && (realm > 0 || givenRealm);
        }

        /**
         * Whether a beast switches its new target for the nearest cultivator.
         */
        public static boolean prefers(boolean on, int beastRealm, boolean someones,
                boolean strikingBack, boolean preyIsCultivator) {
            // Example: an untamed realm-2 beast that is not striking back and whose new target
            // leaves no essence switches; a realm-1 beast never does.
            return on && beastRealm >= 2 && !someones && !strikingBack && !preyIsCultivator;
        }

        /** The configured reach rounded down to tens, at least 10. */
        public static int reach(int setting) {
            // Example: a setting of 37 gives 30, 8 gives 10, and a negative setting also gives 10.
            return Math.max(10, setting / 10 * 10);
        }
    }

    // ---- what a beast is ----

    /** The beast record of a mob that is neither a player nor a wandering cultivator. */
    static BeastCultivationData recordOf(Entity who) {
        // Players and wandering cultivators are rejected before the capability is looked up, so no
        // path here ever treats them as beasts.
        if (!(who instanceof Mob) || who instanceof Player
                || who instanceof WanderingCultivatorEntity) return null;
        return BeastCapability.get(who).orElse(null);
    }

    static boolean cultivates(Mob beast) {
        BeastCultivationData data = recordOf(beast);
        Realm realm = data == null ? null : data.getRealm();
        // A realm-0 beast still cultivates when the sects integration is present, claims the beast
        // and the persistent-data check on the teldavo_tm_init key passes.
        boolean given = SectsBridge.present() && SectsBeasts.theirs(beast)
                && beast.getPersistentData().m_128471_("teldavo_tm_init");
        // A record with no realm counts as ordinal 0.
        return Rules.cultivates(data != null, realm == null ? 0 : realm.ordinal(), given);
    }

    /** Grade of a body's blood essence, or {@code -1} if it leaves none. */
    static int humanGrade(LivingEntity body) {
        // Only players and wandering cultivators leave an essence here; every other body gives -1.
        if (!(body instanceof Player) && !(body instanceof WanderingCultivatorEntity)) return -1;
        // Any failure while building the essence counts as no essence, so callers never see an
        // exception from this lookup.
        try {
            return essenceGrade(BloodEssenceRules.forBody(body));
        } catch (Throwable t) {
            return -1;
        }
    }

    /** Grade of a stack if it is a human blood essence, else {@code -1}. */
    public static int essenceGrade(ItemStack stack) {
        // Null stacks, empty stacks and other items all give -1; otherwise the grade is the
        // essence item's rank, which layersFor turns into layers.
        if (stack != null && !stack.m_41619_()
                && stack.m_41720_() instanceof HumanBloodEssenceItem essence) {
            return essence.rank();
        }
        return -1;
    }

    // ---- eating ----

    static void eat(Mob beast, int grade, ItemStack seen) {
        BeastCultivationData data = recordOf(beast);
        // Only a mob with a record on a server level eats; in every other case nothing changes and
        // no effects play.
        if (data == null || !(beast.m_9236_() instanceof ServerLevel level)) return;

        // For a layered immortal realm whose cost would overflow, costs[1] is -1, so climbQi
        // returns 0 and only the particles and sound play.
        long[] costs = BeastLayers.costs(data.getRealm());
        long gain = Rules.climbQi(costs[0], costs[1], data.getQiAccumulated(), Rules.layersFor(grade));
        // A gain of 0, such as a beast already past the last layer, leaves the record untouched,
        // but the particles and sound still play.
        if (gain > 0L) data.addQi(gain);

        // Particles need a non-empty stack to show one item of it; the sound below plays in every
        // case that gets this far.
        if (seen != null && !seen.m_41619_()) {
            level.m_8767_(new ItemParticleOption(ParticleTypes.f_123752_, seen.m_255036_(1)),
                    beast.m_20185_(), beast.m_20188_(), beast.m_20189_(), 10, 0.2, 0.2, 0.2, 0.05);
        }
        level.m_5594_(null, beast.m_20183_(), SoundEvents.f_11912_,
                SoundSource.HOSTILE, 1.0F, 0.8F);
    }

    /**
     * A cultivating beast that kills a human eats its essence, unless the body
     * rises at death.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeath(LivingDeathEvent event) {
        // Registered at the lowest priority, so it runs after handlers of higher priority have
        // handled the death.
        LivingEntity body = event.getEntity();
        if (body.m_9236_().m_5776_()) return;
        // Only a cultivating Mob that is the damage source's entity eats; any other source leaves
        // the essence alone.
        if (!(event.getSource().m_7639_() instanceof Mob beast) || !cultivates(beast)) return;

        // The grade is checked before the rise test, so bodies that leave no essence return
        // without consulting EssenceScramble.
        int grade = humanGrade(body);
        if (grade < 0) return;
        // A body that rises at death keeps its essence, and the beast gains nothing.
        if (EssenceScramble.risesAtDeath(body)) return;

        ItemStack essence;
        // The essence is built again only for its particles; if that fails, the empty stack still
        // lets eat grant qi, just without particles.
        try {
            essence = BloodEssenceRules.forBody(body);
        } catch (Throwable t) {
            essence = ItemStack.f_41583_;
        }
        eat(beast, grade, essence);
    }

    // ---- hunting ----

    /**
     * Gives every beast with a record the blood-scent goal at priority 3.
     */
    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // Every mob with a record gets the goal, even one that does not cultivate yet; the goal
        // checks cultivates at each sniff, so a beast that later gains a realm starts hunting
        // without joining again.
        if (event.getLevel().m_5776_() || !(event.getEntity() instanceof Mob mob)) return;
        if (recordOf(mob) == null) return;
        mob.f_21345_.m_25352_(3, new BloodScentGoal(mob));
    }

    /** One sniff a second, one essence to walk onto. */
    static final class BloodScentGoal extends Goal {
        private final Mob beast;
        /**
         * The item being walked to; null while idle, and cleared by stop and after each attempt to
         * eat.
         */
        private ItemEntity essence;
        /** Tick count of the next allowed sniff. */
        private int nextSniff;

        BloodScentGoal(Mob beast) {
            this.beast = beast;
            // Claims movement and looking, so other goals that need those flags cannot run
            // alongside it.
            m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            // sniff at most once a second
            if (beast.f_19797_ < nextSniff) return false;
            // The next sniff is scheduled before the other checks, so a beast with a target or one
            // that does not cultivate is also retried only once a second.
            nextSniff = beast.f_19797_ + Rules.SNIFF_EVERY;
            // A beast that already has a target fights it instead of hunting essences.
            if (beast.m_5448_() != null || !cultivates(beast)) return false;
            essence = nearest();
            return essence != null;
        }

        @Override
        public boolean m_8045_() {
            // The chase goes on only while the item is alive, no target has appeared and the item
            // stays within SCENT_REACH.
            return essence != null && essence.m_6084_()
                    && beast.m_5448_() == null && beast.m_20270_(essence) <= Rules.SCENT_REACH;
        }

        @Override
        public void m_8056_() {
            // Starts the path once; the tick method renews it while the beast is still out of
            // reach.
            if (essence != null) beast.m_21573_().m_5624_(essence, Rules.PACE);
        }

        @Override
        public void m_8041_() {
            // Forgetting the item and halting the path let the next sniff choose afresh.
            essence = null;
            beast.m_21573_().m_26573_();
        }

        @Override
        public void m_8037_() {
            if (essence == null) return;
            beast.m_21563_().m_148051_(essence);
            // The beast's box, widened one block sideways but not upward, must overlap the item's
            // box before it can eat.
            if (beast.m_20191_().m_82377_(1.0, 0.0, 1.0).m_82381_(essence.m_20191_())) {
                // The grade is read again here because the stack may no longer hold an essence
                // since the sniff.
                ItemStack stack = essence.m_32055_();
                int grade = essenceGrade(stack);
                if (grade >= 0) {
                    // One item is split off before the stack shrinks; an emptied item entity is
                    // removed, otherwise the smaller stack is set back on it.
                    ItemStack one = stack.m_255036_(1);
                    stack.m_41774_(1);
                    if (stack.m_41619_()) essence.m_146870_();
                    else essence.m_32045_(stack);
                    eat(beast, grade, one);
                    // The single eaten item is also reported to EssenceThief along with the
                    // server.
                    EssenceThief.eatenStack(beast.m_9236_().m_7654_(), one);
                }
                // Clearing the item ends the goal at its next continue check, whether or not
                // anything was eaten.
                essence = null;
            } else if (beast.f_19797_ % 20 == 0) {
                beast.m_21573_().m_5624_(essence, Rules.PACE);
            }
        }

        private ItemEntity nearest() {
            AABB around = beast.m_20191_().m_82400_(Rules.SCENT_REACH);
            List<ItemEntity> lying = beast.m_9236_().m_6443_(ItemEntity.class, around,
                    e -> e.m_6084_() && essenceGrade(e.m_32055_()) >= 0);
            ItemEntity best = null;
            double bestDistance = Double.MAX_VALUE;
            for (ItemEntity item : lying) {
                double distance = beast.m_20280_(item);
                // strict <: on a tie the first one found is kept
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = item;
                }
            }
            return best;
        }
    }

    // ---- choosing prey on its own ----

    /**
     * When enabled, an untamed cultivating beast about to attack something else
     * turns on the nearest cultivator in reach instead.
     */
    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        // Only a non-null new target, set by a Mob on the server side, is considered.
        LivingEntity prey = event.getNewTarget();
        if (prey == null || !(event.getEntity() instanceof Mob beast)
                || beast.m_9236_().m_5776_()) return;
        if (EssenceScramble.aiming()) return;
        if (!RealmExpansionConfig.beastsPreyOnCultivators()) return;
        BeastCultivationData data = recordOf(beast);
        // A record without a realm leaves the target alone.
        if (data == null || data.getRealm() == null) return;

        // A beast that has a sects master or is a tamed animal counts as someone's and keeps its
        // chosen target.
        boolean someones = SectsPets.masterOf(beast) != null
                || (Object) beast instanceof TamableAnimal tame && tame.m_21824_();
        // a beast fighting back keeps its attacker
        boolean strikingBack = beast.m_21188_() == prey;
        // on is passed as true because the config was checked above; a new target that itself
        // leaves an essence is kept as it is.
        if (!Rules.prefers(true, data.getRealm().ordinal(), someones, strikingBack,
                humanGrade(prey) >= 0)) return;

        // The configured reach is rounded down to tens first, so a setting of 25 searches 20
        // blocks.
        LivingEntity cultivator = nearestCultivator(beast, Rules.reach(RealmExpansionConfig.beastPreyReach()));
        // With no cultivator in reach, or with the nearest one already the target, the event is
        // left unchanged.
        if (cultivator != null && cultivator != prey) event.setNewTarget(cultivator);
    }

    static LivingEntity nearestCultivator(Mob beast, int reach) {
        AABB around = beast.m_20191_().m_82400_(reach);
        LivingEntity best = null;
        // Starting at reach squared limits candidates to that distance, compared against the same
        // measure the loop uses.
        double bestDistance = (double) reach * reach;
        for (LivingEntity who : beast.m_9236_().m_6443_(LivingEntity.class, around,
                e -> e.m_6084_() && e != beast)) {
            // creative, spectating and peaceful players are never prey
            if (who instanceof Player p && (p.m_7500_() || p.m_5833_()
                    || p.m_9236_().m_46791_() == Difficulty.PEACEFUL)) continue;
            double distance = beast.m_20280_(who);
            // Because of <=, the later candidate wins a tie, unlike the essence search in the
            // goal. turnsAway is tried last, only on players who pass every other test and are not
            // marked, so a use is spent only on a real candidate.
            if (distance <= bestDistance && beast.m_6779_(who)
                    && beast.m_142582_(who) && humanGrade(who) >= 0
                    && (!(who instanceof Player p) || (EssenceThief.marked(p)
                    || !BloodSeal.turnsAway(p)))) { // a blood seal turns the beast away unless the player is marked
                bestDistance = distance;
                best = who;
            }
        }
        return best;
    }
}
