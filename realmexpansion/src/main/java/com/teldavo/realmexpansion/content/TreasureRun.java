/*
 * Lets wandering cultivators spot valuable loot on the ground, pull it into their pack and then
 * run from nearby players and cultivators for a configured time, while onlookers turn against
 * them. Both AI goals are added to each cultivator that joins a server level. RushGoal finds loot
 * and calls take, which records the spoils in SPOILS and sets a run-until tick in CARRYING.
 * FleeGoal then runs for as long as carrying reports true. A level tick every 20 ticks expires old
 * entries and sets onlookers against carriers; the static maps are shared by all levels, keyed by
 * entity UUID, and emptied when the server stops.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;
import com.teldavo.realmexpansion.config.RealmExpansionConfig;
import com.teldavo.realmexpansion.mixin.MobGoalsAccessor;
import com.teldavo.realmexpansion.mixin.WanderingCultivatorEscapeInvoker;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Treasure scrambles between wandering cultivators.
 *
 * <p>A cultivator may rush to valuable loot lying on the ground, take it into its pack
 * and then flee from nearby players and other cultivators for a while. Other cultivators
 * that see the carrier lose favour with it and may attack it.
 *
 * Server-side only. The pure rules are static and easy to exercise alone.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TreasureRun {
    private TreasureRun() {
    }

    /**
     * Pure rules. Testable without a world.
     */
    public static final class Rules {
        /**
         * Grown onto every side of the hitbox when scanning for loot, so the search area is a box,
         * not a sphere; also the radius for finding a player to tell about a theft.
         */
        public static final double SIGHT = 24.0;
        /**
         * Compared in squared form by inReach, so the threshold is 1.6 × 1.6 = 2.56.
         */
        public static final double REACH = 1.6;
        /**
         * Length of each flee step that FleeGoal walks away from the threats' centre.
         */
        public static final double LEG = 16.0;
        public static final double DANGER = 24.0; // how near a threat must be to keep running
        public static final double CHASE = 32.0; // how far a bodyguard notices the thief
        /**
         * Favour removed from each onlooker per 20-tick sweep in which it sees the carrier, so
         * about 40 per second of sight.
         */
        public static final int GRUDGE = 40;

        private Rules() {
        }

        /**
         * Takes a squared distance so callers need no square root: 2.5 is in reach, 2.6 is not.
         */
        public static boolean inReach(double distanceSqr) {
            return distanceSqr <= REACH * REACH;
        }

        /**
         * The end tick is exclusive, so at now == until the run is already over.
         */
        public static boolean running(long now, long until) {
            return now < until;
        }

        /**
         * The point it walks to: away from the centre of its threats, {@code distance}
         * further. {@code threatsX}/{@code threatsZ} are the threats' coordinates.
         *
         * <p>No threats, or standing right on their centre, gives {@code x} plus
         * {@code distance}.
         */
        public static double[] awayFrom(double x, double z, double[] threatsX, double[] threatsZ, double distance) {
            // Only pairs present in both arrays are used; a null threatsX counts as no threats.
            int n = threatsX == null ? 0 : Math.min(threatsX.length, threatsZ.length);
            if (n == 0) {
                return new double[]{x + distance, z};
            }

            // Averages the threat positions into one centre, then steps distance along the unit
            // vector from that centre to the walker. Example: walker at (0,0), one threat at
            // (3,4), distance 16: dx=-3, dz=-4, len=5, result (-9.6, -12.8).
            double cx = 0;
            double cz = 0;
            for (int i = 0; i < n; i++) {
                cx += threatsX[i];
                cz += threatsZ[i];
            }
            cx /= n;
            cz /= n;

            double dx = x - cx;
            double dz = z - cz;
            double len = Math.sqrt(dx * dx + dz * dz);
            // A near-zero length would divide by almost nothing, so a walker on the centre falls
            // back to the +x direction.
            if (len < 1.0e-6) {
                return new double[]{x + distance, z};
            }
            return new double[]{x + dx / len * distance, z + dz / len * distance};
        }
    }

    /**
     * uuid -> game tick until which it keeps running.
     */
    private static final Map<UUID, Long> CARRYING = new HashMap<>();

    /**
     * What each current carrier took, so {@link #spill} can drop it again.
     */
    static final int SPOILS_KEPT = 256;
    /**
     * Insertion-ordered (the false flag), so once a 257th carrier is recorded the
     * earliest-recorded one is evicted, even if it is still carrying.
     */
    private static final Map<UUID, List<ItemStack>> SPOILS = new LinkedHashMap<>(
            16, 0.75f, false) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<UUID, List<ItemStack>> eldest) {
            return size() > SPOILS_KEPT;
        }
    };

    private static final String TOOK_KEY = "message.teldavo_realm_expansion.cultivator.took_treasure";

    public static boolean carrying(LivingEntity entity) {
        // Reads and also prunes the ledger, so any caller, goal or sweep, sees an expired or
        // emptied entry vanish at once.
        Long until = CARRYING.get(entity.m_20148_());
        if (until == null) {
            return false;
        }
        // A ledger entry only counts while it is still running and the loot is still in the pack.
        if (!Rules.running(entity.m_9236_().m_46467_(), until) || !holdsTreasure(entity)) {
            CARRYING.remove(entity.m_20148_());
            return false;
        }
        return true;
    }

    /**
     * Whether the pack still holds graded goods or anything recorded in {@link #SPOILS}.
     */
    private static boolean holdsTreasure(LivingEntity entity) {
        if (!(entity instanceof WanderingCultivatorEntity npc)) {
            return false;
        }
        // Any graded stack counts even if it was never stolen; other stacks count only if they
        // match a recorded spoil by the same stack comparison that remember and spill use.
        List<ItemStack> listed = SPOILS.get(npc.m_20148_());
        SimpleContainer pockets = npc.m_35311_();
        for (int i = 0; i < pockets.m_6643_(); i++) {
            ItemStack had = pockets.m_8020_(i);
            if (had.m_41619_()) {
                continue;
            }
            if (WildCultivators.gradeOf(had) != null) {
                return true;
            }
            if (listed != null) {
                for (ItemStack one : listed) {
                    if (ItemStack.m_150942_(one, had)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Is {@code item} loot worth scrambling for.
     */
    public static boolean treasure(ItemEntity item) {
        // Filters run from cheapest to most specific; a dead or null entity is never loot.
        if (item == null || !item.m_6084_()) {
            return false;
        }

        // A deal on the ground is not theirs to grab.
        if (NpcTrades.inDeal(item)) {
            return false;
        }

        // A null result means the stack is nothing cultivators covet, which ends the check.
        Greed.Find find = Greed.coveted(item.m_32055_());
        if (find == null) {
            return false;
        }
        // Stones lying in a spiritual water field are not loot.
        if (find.kind() == Greed.Kind.STONES
                && SpiritualWaterField.tierAt(item.m_9236_(), item.m_20183_()) != null) {
            return false;
        }
        // Pills a player threw are not scrambled over when NPCs may take thrown pills.
        if (find.kind() == Greed.Kind.PILL && item.m_19749_() instanceof Player
                && RealmExpansionConfig.npcTakeThrownPills()) {
            return false;
        }
        return true;
    }

    /**
     * Every goal condition, carry and the level sweep read this config switch, so turning it off
     * stops new rushes and ends running flights.
     */
    private static boolean scrambles() {
        return RealmExpansionConfig.npcTreasureScramble();
    }

    // --- The two goals ---

    /**
     * Runs to the nearest treasure in sight and takes it.
     */
    static final class RushGoal extends Goal {
        /**
         * The npc that owns this goal; one goal instance is added per cultivator.
         */
        private final WanderingCultivatorEntity npc;
        /**
         * Chosen in the start check and kept until it is taken or the goal stops.
         */
        private ItemEntity prize;
        /**
         * Countdown between path requests; starting at 0 makes the first tick path at once.
         */
        private int repath;
        /**
         * Ticks since start; the goal gives up after 400.
         */
        private int ticks;

        RushGoal(WanderingCultivatorEntity npc) {
            this.npc = npc;
            // Claims movement and looking, so goals needing either cannot run beside it.
            this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            // Server side only, and a cultivator already carrying loot never rushes for more.
            if (!scrambles() || this.npc.m_9236_().f_46443_ || this.npc.m_5803_() || carrying(this.npc)) {
                return false;
            }
            // Offsetting by entity id spreads the scans over ticks: tick count 17 with id 3 gives
            // 20, which scans; 18 with id 3 does not.
            if ((this.npc.f_19797_ + this.npc.m_19879_()) % 10 != 0) {
                return false; // scan only every tenth tick
            }
            this.prize = nearestTreasure();
            return this.prize != null;
        }

        private ItemEntity nearestTreasure() {
            ItemEntity best = null;
            double bestDist = Double.MAX_VALUE;
            // The nearest candidate is chosen by squared distance; ties keep the first found.
            for (ItemEntity item : this.npc.m_9236_().m_6443_(ItemEntity.class,
                    this.npc.m_20191_().m_82400_(Rules.SIGHT), TreasureRun::treasure)) {
                double dist = this.npc.m_20280_(item);
                if (dist < bestDist) {
                    bestDist = dist;
                    best = item;
                }
            }
            return best;
        }

        @Override
        public boolean m_8045_() {
            // Keeps going while the prize still qualifies, for fewer than 400 ticks, and while it
            // is within 32 blocks (1024 is 32 squared).
            return scrambles() && TreasureRun.treasure(this.prize) && this.ticks < 400
                    && this.npc.m_20280_(this.prize) < 1024.0;
        }

        @Override
        public void m_8056_() {
            this.ticks = 0;
            this.repath = 0;
            this.npc.m_6710_(null); // not to fight for it—to carry it
        }

        @Override
        public void m_8041_() {
            this.prize = null;
            // Clears the current path so the cultivator does not keep walking to a prize that is
            // gone.
            this.npc.m_21573_().m_26573_();
        }

        /**
         * Returning true asks the selector to tick this goal every game tick, so the repath
         * countdowns count real ticks.
         */
        @Override
        public boolean m_183429_() {
            return true;
        }

        @Override
        public void m_8037_() {
            this.ticks++;
            if (this.prize == null) {
                return;
            }
            this.npc.m_21563_().m_24960_(this.prize, 30.0f, 30.0f);
            // Out of reach: re-aim the path at most every 10 ticks, since the item may drift.
            if (!Rules.inReach(this.npc.m_20280_(this.prize))) {
                if (--this.repath <= 0) {
                    this.repath = 10;
                    this.npc.m_21573_().m_5624_(this.prize, 1.35);
                }
                return;
            }

            // Clearing the prize makes the next tick a no-op and the continue check fail, which
            // ends the goal.
            TreasureRun.take(this.npc, this.prize);
            this.prize = null;
        }
    }

    /**
     * Runs from nearby players and other cultivators while carrying treasure.
     */
    static final class FleeGoal extends Goal {
        private final WanderingCultivatorEntity npc;
        private int repath;
        /**
         * Starts at 0, so the first repath tries an escape, then every fifth repath, about every
         * 100 ticks.
         */
        private int voidTry;

        FleeGoal(WanderingCultivatorEntity npc) {
            this.npc = npc;
            this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            // The start check and the continue check both need a live carrier and at least one
            // threat; once either lapses the flight stops.
            return !this.npc.m_9236_().f_46443_ && carrying(this.npc) && !threats().isEmpty();
        }

        @Override
        public boolean m_8045_() {
            return carrying(this.npc) && !threats().isEmpty();
        }

        @Override
        public void m_8056_() {
            this.repath = 0;
            this.npc.m_6710_(null);
        }

        @Override
        public void m_8041_() {
            this.npc.m_21573_().m_26573_();
        }

        @Override
        public boolean m_183429_() {
            return true;
        }

        @Override
        public void m_8037_() {
            // Starting at 0 replans at once, then every 20 ticks.
            if (--this.repath > 0) {
                return;
            }
            this.repath = 20;

            List<LivingEntity> threats = threats();
            if (threats.isEmpty()) {
                return;
            }

            // Gathers the threat coordinates for awayFrom and tracks the nearest threat by squared
            // distance in the same pass.
            double[] tx = new double[threats.size()];
            double[] tz = new double[threats.size()];
            LivingEntity nearest = null;
            double nearestDist = Double.MAX_VALUE;
            for (int i = 0; i < threats.size(); i++) {
                LivingEntity t = threats.get(i);
                tx[i] = t.m_20185_();
                tz[i] = t.m_20189_();

                double dist = this.npc.m_20280_(t);
                if (dist < nearestDist) {
                    nearestDist = dist;
                    nearest = t;
                }
            }

            // Heads LEG blocks from the threats' centre at the cultivator's current height; the
            // pathfinder decides how near it can get.
            double[] away = Rules.awayFrom(this.npc.m_20185_(), this.npc.m_20189_(), tx, tz, Rules.LEG);
            this.npc.m_21573_().m_26519_(away[0], this.npc.m_20186_(), away[1], 1.4);

            // Every fifth repath, try a void escape from the nearest threat.
            if (nearest != null && --this.voidTry <= 0) {
                this.voidTry = 5;
                // Any throwable from the cast or the call sets the counter so high that escape is
                // in effect never tried again by this goal instance.
                try {
                    ((WanderingCultivatorEscapeInvoker) this.npc)
                            .realmexp$tryNpcVoidEscape(nearest);
                } catch (Throwable ignored) { // Not available; stop trying.
                    this.voidTry = Integer.MAX_VALUE;
                }
            }
        }

        /**
         * Players count only when both mode checks pass, as in unsheltered; other cultivators
         * always count; any other living entity is ignored.
         */
        private List<LivingEntity> threats() {
            List<LivingEntity> found = new ArrayList<>();
            AABB box = this.npc.m_20191_().m_82400_(Rules.DANGER);

            for (LivingEntity other : this.npc.m_9236_().m_6443_(LivingEntity.class, box,
                    e -> e != this.npc && e.m_6084_())) {

                if (other instanceof Player p) {
                    if (!p.m_7500_() && !p.m_5833_()) {
                        found.add(other);
                    }
                    continue;
                }

                if (other instanceof WanderingCultivatorEntity) {
                    found.add(other);
                }
            }

            return found;
        }
    }

    // --- Taking, carrying, losing it ---

    static void take(WanderingCultivatorEntity npc, ItemEntity prize) {
        // Copies twice: the first keeps the full original amount for counting, the second is what
        // the pack may use up, so the ground stack is never changed during the add.
        ItemStack taken = prize.m_32055_().m_41777_();
        ItemStack left = npc.m_35311_().m_19173_(taken.m_41777_());

        // Nothing fit; leave it.
        int cleared = taken.m_41613_() - left.m_41613_();
        // Example: a prize of 10 where 7 fit leaves 3 on the ground and records 7; if 0 fit, no
        // theft happens.
        if (cleared <= 0) {
            return;
        }

        if (left.m_41619_()) {
            prize.m_146870_();
        } else {
            prize.m_32045_(left);
        }

        // Records a copy sized to the amount moved, not the whole ground stack.
        remember(npc, taken.m_255036_(cleared));
        // The flight lasts at least 5 seconds at 20 ticks each; a configured 3 still gives 100
        // ticks.
        long ticks = Math.max(5, RealmExpansionConfig.npcFleeSeconds()) * 20L;
        CARRYING.put(npc.m_20148_(), npc.m_9236_().m_46467_() + ticks);

        // Tell the nearest player.
        if (npc.m_9236_() instanceof ServerLevel level) {
            // Only the nearest player within SIGHT is told, and the message is sent with the
            // overlay flag.
            ServerPlayer near = (ServerPlayer) level.m_45930_(npc, Rules.SIGHT);
            if (near != null) {
                near.m_5661_(Component.m_237110_(TOOK_KEY, npc.m_5446_(), taken.m_41786_()), true);
            }
        }
    }

    /**
     * Marks the cultivator as carrying {@code took} and records it as spoils.
     */
    public static void carry(WanderingCultivatorEntity npc, ItemStack took) {
        // Unlike take, which runs only from RushGoal after the switch check, this entry point
        // checks the switch itself.
        if (!scrambles() || took == null || took.m_41619_()) {
            return;
        }
        remember(npc, took.m_41777_());
        long ticks = Math.max(5, RealmExpansionConfig.npcFleeSeconds()) * 20L;
        CARRYING.put(npc.m_20148_(), npc.m_9236_().m_46467_() + ticks);
    }

    /**
     * Merges with a matching recorded stack by growing its count; otherwise the given stack itself
     * is stored, so callers pass copies.
     */
    private static void remember(WanderingCultivatorEntity npc, ItemStack took) {
        List<ItemStack> list = SPOILS.computeIfAbsent(npc.m_20148_(), id -> new ArrayList<>());
        for (ItemStack had : list) {
            if (ItemStack.m_150942_(had, took)) {
                had.m_41769_(took.m_41613_());
                return;
            }
        }
        list.add(took);
    }

    /**
     * Drops what the cultivator took from its pack and forgets it.
     */
    public static void spill(WanderingCultivatorEntity npc) {
        // Both maps are cleared first, so even a carrier with no recorded spoils stops counting as
        // carrying.
        List<ItemStack> stolen = SPOILS.remove(npc.m_20148_());
        CARRYING.remove(npc.m_20148_());
        if (stolen == null) {
            return;
        }

        SimpleContainer pack = npc.m_35311_();
        for (ItemStack want : stolen) {
            // Removes up to the recorded count from matching slots in order and drops each part.
            // Example: recorded 5 with slots of 3 and 4 drops 3, then 2, leaving 2 in the second
            // slot.
            int left = want.m_41613_();
            for (int i = 0; i < pack.m_6643_() && left > 0; i++) {
                ItemStack held = pack.m_8020_(i);
                if (held.m_41619_() || !ItemStack.m_150942_(want, held)) {
                    continue;
                }
                int part = Math.min(left, held.m_41613_());
                ItemStack back = held.m_41620_(part);
                // The split has already shrunk the held stack; an emptied slot is set to the empty
                // stack.
                pack.m_6836_(i, held.m_41619_() ? ItemStack.f_41583_ : held);
                left -= part;
                npc.m_19983_(back);
            }
        }
    }

    // --- Everyone else's courage ---

    /**
     * Is {@code attacker} permitted to hit {@code target} outside sect shelter?
     *
     * <p>Only while sects do not shelter, only against targets the attacker is personally
     * hostile to, and only if the target is a cultivator carrying treasure or a player in
     * survival showing a coveted item in hand.
     */
    public static boolean unsheltered(LivingEntity attacker, LivingEntity target) {
        // Checks run cheapest first; non-cultivator attackers, a missing target and self-attacks
        // are refused.
        if (!(attacker instanceof WanderingCultivatorEntity npc) || target == null || attacker == target) {
            return false;
        }
        if (attacker.m_9236_().f_46443_) {
            return false;
        }

        if (Greed.level().sectShelters()) {
            return false;
        }

        // Only a target this attacker is already personally hostile to can be permitted.
        if (!npc.isPersonallyHostileTo(target)) {
            return false;
        }

        if (target instanceof WanderingCultivatorEntity other) {
            return carrying(other);
        }

        if (target instanceof Player p) {
            return !p.m_7500_() && !p.m_5833_() && Greed.handShowing(p) != null;
        }

        return false;
    }

    // --- Wiring ---

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().f_46443_) {
            return;
        }
        if (!(event.getEntity() instanceof WanderingCultivatorEntity npc)) {
            return;
        }
        // Goals are reached through the mixin accessor; a cultivator without it gets no goals.
        if (!(npc instanceof MobGoalsAccessor access)) {
            return;
        }

        GoalSelector goals = access.realmexp$goalSelector();
        // The scan keeps the two goals from being added twice to the same selector.
        for (WrappedGoal wrapped : goals.m_148105_()) {
            if (wrapped.m_26015_() instanceof RushGoal || wrapped.m_26015_() instanceof FleeGoal) {
                return; // Already added.
            }
        }

        // Both goals share top priority; since they claim the same flags, only one runs at a time.
        goals.m_25352_(0, new FleeGoal(npc));
        goals.m_25352_(0, new RushGoal(npc));
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Runs once per server level tick, at its end.
        if (event.phase != TickEvent.Phase.END
                || !(event.level instanceof ServerLevel level)) {
            return;
        }
        // Skipped when nobody is carrying, and otherwise only every 20 game ticks.
        if (CARRYING.isEmpty() || level.m_46467_() % 20 != 0) {
            return;
        }

        // With the switch off all flights end at once; SPOILS is left as is, so spill can still
        // drop recorded spoils.
        if (!scrambles()) {
            CARRYING.clear();
            return;
        }

        long now = level.m_46467_();
        // Expired entries are removed before the loop so only live carriers are looked up.
        CARRYING.values().removeIf(until -> !Rules.running(now, until));

        boolean sectShelters = Greed.level().sectShelters();
        // Loops over a copy because carrying may remove entries from CARRYING during the loop.
        for (UUID id : new ArrayList<>(CARRYING.keySet())) {
            // Carriers not found in this level are skipped here and handled by that level's own
            // tick.
            if (!(level.m_8791_(id) instanceof WanderingCultivatorEntity thief) || !carrying(thief)) {
                continue;
            }

            for (WanderingCultivatorEntity guard : level.m_6443_(WanderingCultivatorEntity.class,
                    thief.m_20191_().m_82400_(Rules.CHASE),
                    e -> e != thief && e.m_6084_())) {

                // A guard that is carrying loot itself is busy fleeing and does not join in.
                if (carrying(guard)) {
                    continue;
                }

                // Only guards with line of sight to the thief react.
                if (!guard.m_142582_(thief)) {
                    continue;
                }

                // If sects still shelter, sectmates leave the thief alone.
                if (sectShelters && Greed.sameSect(level, guard, thief)) {
                    continue;
                }

                // Favour drops by GRUDGE on every sweep the guard sees the thief, so it builds up
                // over time.
                guard.addFavorabilityToward(thief, -Rules.GRUDGE);

                // A guard with another target keeps it.
                if (guard.m_5448_() == null && guard.canUseCombatTarget(thief)) {
                    guard.m_6710_(thief);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // The static maps would otherwise outlive the world and carry UUIDs into the next server
        // run.
        CARRYING.clear();
        SPOILS.clear();
    }
}
