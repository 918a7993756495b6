package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;
import com.teldavo.realmexpansion.config.GreedLevel;
import com.teldavo.realmexpansion.config.RealmExpansionConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.BucketPickup;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.material.FluidState;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Wandering cultivators that steal spiritual water from nearby ponds.
 * <p>
 * When enabled and {@link Greed} covets anything, a cultivator that can pay
 * for a bucket (an empty bucket or iron) walks to the nearest unwatched
 * spiritual water source, scoops it into a {@link SpiritualWater.Bucket},
 * tells nearby players and carries it off. Later, unwatched and no longer
 * running, it drinks the water for qi.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PondThieves {
    private PondThieves() {}

    /** The numbers and checks behind a theft. */
    public static final class Rules {
        /** Search radius for ponds, in blocks. */
        public static final int LOOK = 24;
        /** A player this close to the water keeps every spirit from it. */
        public static final double WATCHED = 6;
        /** Inside this, stop walking and draw. */
        public static final double SCOOP = 3;
        /** Iron ingots that pay for one bucket. */
        public static final int IRON_PER_BUCKET = 3;
        /** Ticks a stolen bucket is kept before it is drunk. */
        public static final long DRINK_AFTER = 2400;
        /** A player within this distance keeps a spirit from drinking. */
        public static final double DRINK_WATCHED = 12;
        /** Seconds of pool contact qi that one bucket is worth. */
        public static final int DRINK_SECONDS = 60;
        /** Ticks to wait before trying again after a failed attempt. */
        public static final long FAILED_REST = 2400L;

        private Rules() {}

        /** Whether a spirit may start a theft now. */
        public static boolean mayTry(boolean feature, boolean covetous, boolean alreadyHas,
                                     long now, long heldUntil) {
            return feature && covetous && !alreadyHas && now >= heldUntil;
        }

        /** Enough to pay for a bucket: an empty one, or enough iron. */
        public static boolean canPay(int buckets, int iron) {
            return buckets > 0 || iron >= IRON_PER_BUCKET;
        }

        /** Cooldown before the next theft. {@code minutes} is floored at one. */
        public static long nextTry(long now, int minutes) {
            return now + Math.max(1, minutes) * 1200L;
        }

        /** Whether a spirit holding stolen water drinks now: it is not running,
         *  not watched, and {@link #DRINK_AFTER} ticks have passed since the theft. */
        public static boolean drinksNow(long now, long stoleAt, boolean running, boolean watched) {
            return stoleAt > 0 && !running && !watched && now >= stoleAt + DRINK_AFTER;
        }

        /** The pool's contact qi for the grade, times {@link #DRINK_SECONDS}, capped at an int. */
        public static int drinkQi(com.teldavo.realmexpansion.content.WaterGrade t) {
            if (t == null) return 0;
            long perSecond = t.scaleQi(SpiritualWaterField.Grade.POOL.contactQi());
            return (int) Math.min(Integer.MAX_VALUE, perSecond * DRINK_SECONDS);
        }

        /** Whether a spawning spirit carries an empty bucket, given a roll in [0, 100)
         *  and the configured percentage (clamped to 0–100). */
        public static boolean carriesBucket(int roll, int percent) {
            return roll >= 0 && roll < Math.max(0, Math.min(100, percent));
        }
    }

    /** Game time before which this spirit will not try again. */
    static final String NEXT_KEY = "teldavo_realm_expansion.steal_next";
    /** When this spirit last filled a bucket — zero is empty-handed. */
    static final String STOLE_AT_KEY = "teldavo_realm_expansion.stole_at";
    /** The ordinal of what it filled, +1 so zero keeps meaning {@link #STOLE_AT_KEY}'s "nothing". */
    static final String STOLE_GRADE_KEY = "teldavo_realm_expansion.stole_grade";
    /** Set once the spawn bucket has been rolled for this spirit. */
    static final String ROLLED_KEY = "teldavo_realm_expansion.bucket_rolled";
    private static final String STOLE_MESSAGE = "message.teldavo_realm_expansion.cultivator.stole_water";

    static boolean on() { return RealmExpansionConfig.npcStealFromPonds(); }

    static boolean covetsWater() { GreedLevel g = Greed.level(); return g != null && g.covetsAnything(); }

    /**
     * The nearest unwatched spiritual water source within {@link Rules#LOOK} that
     * this spirit may steal from, or null. Sources come from the known loose
     * sources and from every pond projecting near the spirit. When none is
     * found, the next try is put off by {@link Rules#FAILED_REST}.
     */
    static BlockPos target(WanderingCultivatorEntity npc, ServerLevel level, long now) {
        CompoundTag data = npc.getPersistentData();
        if (!Rules.mayTry(on(), covetsWater(), data.m_128454_(STOLE_AT_KEY) > 0,
                now, data.m_128454_(NEXT_KEY))) return null;
        SimpleContainer pack = npc.m_35311_();
        if (!Rules.canPay(count(pack, Items.f_42446_), count(pack, Items.f_42416_))) return null;
        BlockPos at = npc.m_20183_();
        List<BlockPos> candidates = new ArrayList<>();
        for (BlockPos p : SpiritualWaterField.known(level, at, Rules.LOOK)) if (isSource(level, p)) candidates.add(p);
        for (SpiritualWaterField.Pond pond : SpiritualWaterField.projectingNear(level, at, Rules.LOOK)) {
            SpiritualWaterField.Box box = pond.box();
            for (int x = box.minX(); x <= box.maxX(); x++)
            for (int y = box.minY(); y <= box.maxY(); y++)
            for (int z = box.minZ(); z <= box.maxZ(); z++) {
                BlockPos p = new BlockPos(x, y, z);
                if (isSource(level, p)) candidates.add(p);
            }
        }
        BlockPos best = null;
        double bestD = Rules.LOOK * (double) Rules.LOOK;
        for (BlockPos p : candidates) {
            double d = npc.m_20275_(p.m_123341_() + 0.5, p.m_123342_() + 0.5, p.m_123343_() + 0.5);
            if (d > bestD || watched(level, p)) continue;
            best = p; bestD = d;
        }
        if (best == null) data.m_128356_(NEXT_KEY, now + Rules.FAILED_REST);
        return best;
    }

    /** Walks towards {@code water} and, once within {@link Rules#SCOOP}, pays for a bucket
     *  and scoops it. False while still walking; true once the theft is done or given up. */
    static boolean step(WanderingCultivatorEntity npc, ServerLevel level, BlockPos water, long now) {
        CompoundTag data = npc.getPersistentData();
        if (!isSource(level, water) || watched(level, water)) {
            data.m_128356_(NEXT_KEY, now + Rules.FAILED_REST);
            return true;
        }
        double centre = water.m_123341_() + 0.5, mid = water.m_123342_() + 0.5, lc = water.m_123343_() + 0.5;
        npc.m_21563_().m_24946_(centre, mid, lc);
        if (npc.m_20275_(centre, mid, lc) > Rules.SCOOP * Rules.SCOOP) {
            npc.m_21573_().m_26519_(centre, water.m_123342_(), lc, 0.9);
            return false;
        }
        WaterGrade t = SpiritualWaterField.tierAt(level, water);
        BlockState state = level.m_8055_(water);
        if (t == null || !(state.m_60734_() instanceof BucketPickup pickup)
                || !pay(npc.m_35311_())) {
            data.m_128356_(NEXT_KEY, now + Rules.FAILED_REST);
            return true;
        }
        ItemStack drawn = pickup.m_142598_(level, water, state);
        if (drawn.m_41619_()) {
            // Nothing could be picked up: refund a bucket and back off.
            give(npc, new ItemStack(Items.f_42446_));
            data.m_128356_(NEXT_KEY, now + Rules.FAILED_REST);
            return true;
        }
        level.m_142346_(npc, GameEvent.f_157816_, water);
        level.m_5594_(null, water, SoundEvents.f_11781_, SoundSource.NEUTRAL, 1, 1);
        npc.m_6674_(InteractionHand.MAIN_HAND);
        npc.m_21573_().m_26573_();
        give(npc, drawn.m_41777_());
        // Remembered for drink(): when it was taken and which grade it was.
        data.m_128356_(STOLE_AT_KEY, now);
        data.m_128405_(STOLE_GRADE_KEY, t.ordinal() + 1);
        data.m_128356_(NEXT_KEY, Rules.nextTry(now, RealmExpansionConfig.npcStealEveryMinutes()));
        TreasureRun.carry(npc, drawn);
        for (ServerPlayer p : level.m_6907_()) {
            if (p.m_20280_(npc) > 48 * 48) continue;
            p.m_5661_(Component.m_237110_(STOLE_MESSAGE, npc.m_5446_(), drawn.m_41786_()), false);
        }
        return true;
    }

    /** Drinks the stolen water once {@link Rules#drinksNow} allows it: the matching bucket
     *  becomes an empty one and the spirit gains {@link Rules#drinkQi}. The theft record is
     *  cleared either way. True only if a bucket was drunk. */
    static boolean drink(WanderingCultivatorEntity npc, ServerLevel level, long now) {
        CompoundTag data = npc.getPersistentData();
        long at = data.m_128454_(STOLE_AT_KEY);
        if (at <= 0) return false;
        boolean watched = level.m_45914_(npc.m_20185_(), npc.m_20186_(), npc.m_20189_(), Rules.DRINK_WATCHED);
        if (!Rules.drinksNow(now, at, TreasureRun.carrying(npc), watched)) return false;
        int ordinal = data.m_128451_(STOLE_GRADE_KEY) - 1;
        data.m_128473_(STOLE_AT_KEY);
        data.m_128473_(STOLE_GRADE_KEY);
        if (ordinal < 0 || ordinal >= WaterGrade.values().length) return false;
        WaterGrade t = WaterGrade.values()[ordinal];
        SimpleContainer pack = npc.m_35311_();
        for (int i = 0; i < pack.m_6643_(); i++) {
            ItemStack s = pack.m_8020_(i);
            if (s.m_41720_() instanceof SpiritualWater.Bucket b && b.tier() == t) {
                pack.m_6836_(i, new ItemStack(Items.f_42446_));
                pack.m_6596_();
                WildCultivators.feedQi(npc, Rules.drinkQi(t));
                level.m_5594_(null, npc.m_20183_(), SoundEvents.f_11911_, SoundSource.NEUTRAL, 0.8f, 1);
                // A small splash at head height.
                level.m_8767_(ParticleTypes.f_123809_, npc.m_20185_(), npc.m_20186_() + 1.4, npc.m_20189_(),
                        16, 0.4, 0.5, 0.4, 0.4);
                return true;
            }
        }
        return false;
    }

    /** A loaded spiritual water source block. */
    private static boolean isSource(ServerLevel level, BlockPos p) {
        if (!level.m_46749_(p)) return false;
        FluidState f = level.m_6425_(p);
        return f.m_76170_() && SpiritualWater.tierOf(f.m_76152_()) != null;
    }

    /** Is a player near enough to witness it. */
    private static boolean watched(ServerLevel level, BlockPos p) {
        return level.m_45914_(p.m_123341_() + 0.5, p.m_123342_() + 0.5, p.m_123343_() + 0.5, Rules.WATCHED);
    }

    private static int count(SimpleContainer pack, Item item) {
        int n = 0;
        for (int i = 0; i < pack.m_6643_(); i++) {
            ItemStack s = pack.m_8020_(i);
            if (s.m_150930_(item)) n += s.m_41613_();
        }
        return n;
    }

    /** Pays for the bucket: one empty bucket from the pack, or else
     *  {@link Rules#IRON_PER_BUCKET} iron ingots. All or nothing. */
    private static boolean pay(SimpleContainer pack) {
        if (take(pack, Items.f_42446_, 1)) return true;
        if (count(pack, Items.f_42416_) < Rules.IRON_PER_BUCKET) return false;
        return take(pack, Items.f_42416_, Rules.IRON_PER_BUCKET);
    }

    private static boolean take(SimpleContainer pack, Item item, int want) {
        if (count(pack, item) < want) return false;
        int left = want;
        for (int i = 0; i < pack.m_6643_() && left > 0; i++) {
            ItemStack s = pack.m_8020_(i);
            if (!s.m_150930_(item)) continue;
            int take = Math.min(left, s.m_41613_());
            s.m_41774_(take);
            if (s.m_41619_()) pack.m_6836_(i, ItemStack.f_41583_);
            left -= take;
        }
        pack.m_6596_();
        return true;
    }

    private static void give(WanderingCultivatorEntity npc, ItemStack stack) {
        ItemStack left = npc.m_35311_().m_19173_(stack);
        if (!left.m_41619_()) npc.m_19983_(left);
    }

    /**
     * Rolls once per cultivator whether it starts with an empty bucket, using
     * the configured chance.
     */
    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().f_46443_) return;
        if (!(event.getEntity() instanceof WanderingCultivatorEntity npc)) return;
        CompoundTag data = npc.getPersistentData();
        if (data.m_128471_(ROLLED_KEY)) return;
        data.m_128379_(ROLLED_KEY, true);
        if (Rules.carriesBucket(npc.m_217043_().m_188503_(100), RealmExpansionConfig.npcBucketChance())) {
            // If the pack had no room, the roll is forgotten and made again on the next join.
            ItemStack left = npc.m_35311_().m_19173_(new ItemStack(Items.f_42446_));
            if (!left.m_41619_()) data.m_128473_(ROLLED_KEY);
        }
    }
}
