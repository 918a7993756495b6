package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.entity.npc.NpcEquipmentRules;
import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BundleItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * <p>The thief half of raiding: a few raiders walk to a chest near the raided
 * bed, take one stack and carry it away.</p>
 *
 * <p>Stolen items are marked, counted per raid in {@link #TAKEN}, and dropped
 * again if the thief dies.</p>
 */
@Mod.EventBusSubscriber(
        modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RaidThieves {

    private RaidThieves() {}

    // ────────────────────────────────────────────────────────────  bookkeeping

    static final String TAG_THIEF    = "teldavo_realm_expansion:raid_thief";
    static final String TAG_THIEF_AT = "teldavo_realm_expansion:raid_thief_at";
    static final String TAG_CARRY    = "teldavo_realm_expansion:raid_carry";

    /** Stolen items carry this, with the raid's id. */
    static final String MARK = "teldavo_realm_expansion:raid_stolen";

    static final String STOLE = "message.teldavo_realm_expansion.raid.stole";

    // ─────────────────────────────────────────────────────────────  the rules

    /** The thief rules, reduced to arithmetic. */
    public static final class Rules {

        private Rules() {}

        /** Horizontal reach from the bed to a chest. */
        public static final double BED_REACH = 16.0;

        /** Vertical reach from the bed to a chest. */
        public static final double BED_HEIGHT = 8.0;

        /** Close enough to open it by hand. */
        public static final double OPEN_REACH = 2.5;

        /** Distance from a player within which a carrier walks away. */
        public static final double KEEP_CLEAR = 10.0;

        /** Length of one step away from a player. */
        public static final double CLEAR_LEG = 8.0;

        /** Cap on thieves per raid and on stacks taken per raid. */
        public static final int MOST = 9;

        /** The only container types that may be robbed. */
        public static final String CHEST  = "minecraft:chest";
        public static final String BARREL = "minecraft:barrel";

        /** Ticks a thief may spend before giving up. */
        public static final long PATIENCE = 20L * 60;

        /** Thieves for a band: no more than the stack cap, {@link #MOST}, or those present. */
        public static int thieves(int stamina, int present) {
            return Math.max(0, Math.min(Math.min(stamina, MOST), present));
        }

        /** Whether the raid may take one more stack. */
        public static boolean mayTake(int taken, int stamina) {
            return taken < Math.max(0, Math.min(stamina, MOST));
        }

        /** Whether a container is a plain chest or barrel of exactly the stock class. */
        public static boolean plain(String hostId, boolean aContainer) {
            return aContainer && (CHEST.equals(hostId) || BARREL.equals(hostId));
        }

        /** One slot worth taking: filled, not gear, and not a container item. */
        public static boolean takeable(boolean empty, boolean gear, boolean holdsMore) {
            return !empty && !gear && !holdsMore;
        }

        /** The {@code skip}-th takeable slot (modulo their count), or {@code -1}. */
        public static int pick(boolean[] taken, int skip) {
            if (taken == null) return -1;
            int seen = 0;
            for (boolean b : taken) if (b) seen++;
            if (seen == 0) return -1;
            skip = Math.floorMod(skip, seen);
            for (int i = 0; i < taken.length; i++) {
                if (!taken[i]) continue;
                if (skip-- == 0) return i;
            }
            return -1;
        }

        /** Whether an offset from the bed lies within reach of it. */
        public static boolean nearBed(double dx, double dy, double dz) {
            return dx * dx + dz * dz <= BED_REACH * BED_REACH && Math.abs(dy) <= BED_HEIGHT;
        }

        /** Whether a thief still has time left. */
        public static boolean patient(long now, long since) {
            return now - since < PATIENCE;
        }
    }

    // ─────────────────────────────────────────────────────────  the ledger

    /** Stacks taken per raid id. Cleared entirely once {@link #TAKEN_KEPT} raids
     *  are held and a new one arrives, so it cannot grow without bound. */
    private static final Map<String, Integer> TAKEN = new ConcurrentHashMap<>();
    static final int TAKEN_KEPT = 1024;

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent e) {
        TAKEN.clear();
    }

    // ────────────────────────────────────────────────────────  choosing thieves

    /** Tag random members of the landed band as thieves. */
    static void choose(List<WanderingCultivatorEntity> landed, int stamina, RandomSource rand) {
        int pair = Rules.thieves(stamina, landed == null ? 0 : landed.size());
        if (pair <= 0) return;
        List<WanderingCultivatorEntity> pool = new ArrayList<>(landed);
        for (int i = 0; i < pair && !pool.isEmpty(); i++) {
            var npc = pool.remove(rand.m_188503_(pool.size()));
            npc.getPersistentData().m_128379_(TAG_THIEF, true);
        }
    }

    // ───────────────────────────────────────────────────────────────  the walk

    /** Drive one thief; returns whether thieving took over its movement this tick. */
    static boolean busy(WanderingCultivatorEntity npc, ServerLevel level,
                        CompoundTag tag, ServerPlayer target, long now) {
        if (tag.m_128471_(TAG_CARRY)) {
            keepClear(npc, target);
            return true;
        }
        if (!tag.m_128471_(TAG_THIEF)) return false;

        String raid = tag.m_128461_("teldavo_realm_expansion:raid");
        if (!tag.m_128441_("teldavo_realm_expansion:raid_bed")
                || !Rules.patient(now, tag.m_128454_("teldavo_realm_expansion:raid_since"))
                || !Rules.mayTake(TAKEN.getOrDefault(raid, 0), UniverseNumbers.raidTheftStacks)) {
            // No bed, out of time, or the raid has taken all it may.
            giveUp(tag);
            return false;
        }

        BlockPos spot = chestFor(npc, level, tag);
        if (spot == null) { giveUp(tag); return false; }
        if (npc.m_5448_() != null) npc.m_6710_(null);   // they came to steal, not to fight
        Vec3 to = Vec3.m_82512_(spot);
        if (npc.m_20238_(to) > 2.5 * 2.5) {
            npc.m_21573_().m_26519_(to.f_82479_, spot.m_123342_(), to.f_82481_, 1.2);
        } else {
            take(npc, level, spot, tag, target, raid);
        }
        return true;
    }

    /** Stop thieving: drop the thief tag and the chosen chest. */
    static void giveUp(CompoundTag tag) {
        tag.m_128473_(TAG_THIEF);
        tag.m_128473_(TAG_THIEF_AT);
    }

    /** The chest to empty: remembered once chosen, otherwise the nearest robbable
     *  one near the bed. */
    static BlockPos chestFor(WanderingCultivatorEntity npc, ServerLevel level, CompoundTag tag) {
        if (tag.m_128441_(TAG_THIEF_AT)) {
            BlockPos spot = BlockPos.m_122022_(tag.m_128454_(TAG_THIEF_AT));
            // Keep the remembered chest only while it still holds something takeable.
            if (level.m_46805_(spot) && pickFrom(level.m_7702_(spot), 0) >= 0) return spot;
            tag.m_128473_(TAG_THIEF_AT);
        }
        BlockPos bed = BlockPos.m_122022_(tag.m_128454_("teldavo_realm_expansion:raid_bed"));
        BlockPos best = null; double bestD = Double.MAX_VALUE;
        // Only chunks already loaded are searched.
        int reach = (int) Math.ceil(RaidThieves.Rules.BED_REACH);
        for (int cx = (bed.m_123341_() - reach) >> 4; cx <= (bed.m_123341_() + reach) >> 4; cx++)
        for (int cz = (bed.m_123343_() - reach) >> 4; cz <= (bed.m_123343_() + reach) >> 4; cz++) {
            if (!level.m_7232_(cx, cz)) continue;
            var chunk = level.m_6325_(cx, cz);
            for (var entry : chunk.m_62954_().values()) {
                BlockPos p = entry.m_58899_();
                if (!RaidThieves.Rules.nearBed(p.m_123341_() - bed.m_123341_(),
                                               p.m_123342_() - bed.m_123342_(),
                                               p.m_123343_() - bed.m_123343_())) continue;
                if (pickFrom(entry, 0) < 0) continue;
                double d = npc.m_20238_(Vec3.m_82512_(p));
                if (d < bestD) { bestD = d; best = p; }
            }
        }
        if (best != null) tag.m_128356_(TAG_THIEF_AT, best.m_121878_());
        return best;
    }

    /** Whether {@code be} is a stock chest or barrel, and not a subclass of one. */
    static boolean plain(BlockEntity be) {
        if (be == null) return false;
        ResourceLocation id = BuiltInRegistries.f_257049_.m_7981_(be.m_58903_());
        boolean exact = be.getClass() == ChestBlockEntity.class
                     || be.getClass() == BarrelBlockEntity.class;
        return id != null && RaidThieves.Rules.plain(id.toString(), exact);
    }

    /** A slot a thief may take from {@code be}, or {@code -1}. */
    static int pickFrom(BlockEntity be, int skip) {
        if (!plain(be)) return -1;
        if (!(be instanceof Container box)) return -1;
        boolean[] open = new boolean[box.m_6643_()];
        for (int i = 0; i < open.length; i++) {
            ItemStack held = box.m_8020_(i);
            open[i] = RaidThieves.Rules.takeable(held.m_41619_(), gear(held), holdsMore(held));
        }
        return RaidThieves.Rules.pick(open, skip);
    }

    /** Whether a stack is equipment an NPC could wear or wield. */
    static boolean gear(ItemStack held) {
        if (held.m_41619_()) return false;
        try {
            return NpcEquipmentRules.kind(held) != NpcEquipmentRules.Kind.NONE;
        } catch (Throwable t) {
            return true;   // cannot say, so do not take
        }
    }

    /** A bundle, a shulker box, or anything carrying block entity data. */
    static boolean holdsMore(ItemStack held) {
        if (held.m_41619_()) return false;
        if (held.m_41720_() instanceof BundleItem) return true;
        if (held.m_41720_() instanceof BlockItem item
                && item.m_40614_() instanceof ShulkerBoxBlock) return true;
        return held.m_41737_("BlockEntityTag") != null;
    }

    /** Take one stack from the chest at {@code spot} into the main hand. */
    static void take(WanderingCultivatorEntity npc, ServerLevel level, BlockPos spot,
                     CompoundTag tag, ServerPlayer target, String raid) {
        BlockEntity be = level.m_7702_(spot);
        int slot = pickFrom(be, npc.m_217043_().m_188503_(1 << 16));   // re-checked at the moment of opening
        if (slot < 0 || !(be instanceof Container box)) {
            tag.m_128473_(TAG_THIEF_AT);   // nothing left here: choose another
            return;
        }
        ItemStack hand = npc.m_21205_();
        SimpleContainer bag = npc.m_35311_();
        if (!hand.m_41619_() && !bag.m_19183_(hand)) {
            // No room to stow what is in hand: give up rather than lose it.
            giveUp(tag);
            return;
        }
        ItemStack stolen = box.m_8016_(slot);
        box.m_6596_();
        if (!hand.m_41619_()) bag.m_19173_(hand.m_41777_());
        stolen.m_41784_().m_128359_(MARK, raid);
        npc.m_21008_(InteractionHand.MAIN_HAND, stolen);
        npc.m_6674_(InteractionHand.MAIN_HAND);
        giveUp(tag);
        tag.m_128379_(TAG_CARRY, true);   // now they only walk away
        if (TAKEN.size() >= TAKEN_KEPT && !TAKEN.containsKey(raid))
            TAKEN.clear();
        TAKEN.merge(raid, 1, Integer::sum);

        level.m_5594_(null, spot,
                be instanceof BarrelBlockEntity ? SoundEvents.f_11725_ : SoundEvents.f_11749_,
                SoundSource.BLOCKS, 0.6F, 0.9F + npc.m_217043_().m_188501_() * 0.1F);
        if (target != null) {
            target.m_5661_(Component.m_237110_(STOLE,
                    npc.m_5446_(), stolen.m_41613_(), stolen.m_41786_()), true);
        }
    }

    /** Drop any target and, if the player is near, walk away from them. */
    static void keepClear(WanderingCultivatorEntity npc, ServerPlayer target) {
        if (npc.m_5448_() != null) npc.m_6710_(null);
        if (target == null || target.m_9236_() != npc.m_9236_()) return;
        if (npc.m_20270_(target) > RaidThieves.Rules.KEEP_CLEAR) return;
        double[] out = TreasureRun.Rules
                .awayFrom(npc.m_20185_(), npc.m_20189_(),
                          new double[]{target.m_20185_()}, new double[]{target.m_20189_()},
                          RaidThieves.Rules.CLEAR_LEG);
        npc.m_21573_().m_26519_(out[0], npc.m_20186_(), out[1], 1.2);
    }

    // ────────────────────────────────────────────────────────  held and ours

    /** Is {@code stack} something one of our thieves took? */
    static boolean marked(ItemStack stack) {
        return !stack.m_41619_() && stack.m_41782_() && stack.m_41783_().m_128441_(MARK);
    }

    static void unmark(ItemStack stack) {
        if (marked(stack)) stack.m_41749_(MARK);
    }

    /** The stolen goods become the NPC's own: unmark everything, and move a
     *  marked main-hand stack into the pack if it fits. */
    static void keep(WanderingCultivatorEntity npc) {
        ItemStack hand = npc.m_21205_();
        if (marked(hand)) {
            unmark(hand);
            if (npc.m_35311_().m_19183_(hand)) {
                npc.m_35311_().m_19173_(hand.m_41777_());
                npc.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            }
        }
        unmark(npc.m_21206_());
        SimpleContainer bag = npc.m_35311_();
        for (int i = 0; i < bag.m_6643_(); i++) unmark(bag.m_8020_(i));
    }

    /** A dying thief drops every stolen stack, unmarked, from hands and pack. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeath(LivingDeathEvent e) {
        if (!(e.getEntity() instanceof WanderingCultivatorEntity npc)) return;
        if (npc.m_9236_().m_5776_()) return;
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack held = npc.m_21120_(hand);
            if (marked(held)) {
                npc.m_21008_(hand, ItemStack.f_41583_);
                unmark(held);
                npc.m_19983_(held);
            }
        }
        SimpleContainer bag = npc.m_35311_();
        for (int i = 0; i < bag.m_6643_(); i++) {
            ItemStack held = bag.m_8020_(i);
            if (marked(held)) {
                bag.m_6836_(i, ItemStack.f_41583_);
                unmark(held);
                npc.m_19983_(held);
            }
        }
    }

    /** Raiding thieves, carriers and fleeing raiders take no new targets. */
    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent e) {
        if (!(e.getEntity() instanceof WanderingCultivatorEntity npc)) return;
        if (e.getNewTarget() == null) return;
        CompoundTag tag = npc.getPersistentData();
        if (!tag.m_128441_("teldavo_realm_expansion:raid")) return;   // only a raiding caster refuses
        if (tag.m_128471_(TAG_THIEF) || tag.m_128471_(TAG_CARRY) || Raids.fleeing(npc)) {
            e.setCanceled(true);
        }
    }

    /** Whether {@code who} is carrying stolen goods away. */
    public static boolean carrying(LivingEntity who) {
        return who != null && who.getPersistentData().m_128471_(TAG_CARRY);
    }
}
