/*
 * Tracks dropped spirit stones that can still climb a level, and raises one level once its soak
 * time in steeping water is long enough. Join events register a server-side item entity under its
 * dimension's key. Leave and unload events drop it. The end phase of each server level tick walks
 * that dimension's table through steep. Each tracked item has a Soak counter that grows by one per
 * tick in suitable water and resets to zero out of it or after a climb. Sneak-tossing a climbable
 * stone only marks it as resting and messages the player.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.realmexpansion.config.StoneConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * 浸：还能升等的灵石掉落物泡在灵水里会慢慢涵养，涵满便升到下一等。
 * 蹲着丢出的另记为浸着（休眠）。
 *
 * 每个世界按实体 id 跟踪这类掉落物，每 tick 累计它在可浸的水里的时间，离水即清零。
 */
public final class StoneSteeping {

    /** 浸着歇着的印记（ItemEntity PersistentData）。 */
    static final String RESTING_KEY = "teldavo_realm_expansion.steeping";
    /** 浸着时冒泡的间隔（tick）。 */
    static final int PULSE_TICKS = 40;
    /** 升等提示只告诉这距离内最近的玩家。 */
    static final double CLIMBED_TOLD_REACH = 16.0;
    /** 每个世界最多跟踪的掉落物数，超了的不再入册。 */
    static final int WATCH_CAP = 256;

    /**
     * Translation keys for the two player messages. The set-down notice takes the stack's display
     * name; the climbed notice takes the old name and the new level.
     */
    static final String SET_DOWN_KEY =
            "message.teldavo_realm_expansion.spirit_stone_level.set_down";
    static final String CLIMBED_KEY =
            "message.teldavo_realm_expansion.spirit_stone_level.climbed";

    private StoneSteeping() {}

    /** 浸着的一件：在水里累计的 tick，离水即清零。 */
    static final class Soak {
        long ticks;
    }

    /** 维度 id → (ItemEntity id → 涵养)。 */
    private static final Map<String, Map<Integer, Soak>> WATCHED = new HashMap<>();

    /** 这件掉落物是不是蹲着丢下浸着的。 */
    public static boolean resting(ItemEntity item) {
        // False for null. Otherwise it reads the boolean flag that onToss writes under
        // RESTING_KEY, so an item never flagged reads as not resting.
        return item != null && item.getPersistentData().m_128471_(RESTING_KEY);
    }

    /** 还能升等的灵石：HigherStones 可升的，或普通灵石未到 9 等的。 */
    static boolean climbable(ItemStack stack) {
        // Higher stones are checked first. Any other stone qualifies only when rungOf finds a rung
        // below level 9, so a level 9 stone or a non-stone gives false.
        if (HigherStones.climbable(stack)) return true;
        SpiritStoneLevels.Rung rung = SpiritStoneLevels.rungOf(stack);
        return rung != null && rung.level() < 9;
    }

    @SubscribeEvent
    public static void onToss(ItemTossEvent event) {
        Player player = event.getPlayer();
        ItemEntity item = event.getEntity();
        // Skips the client side, so the flag and the message are set once per toss.
        if (player == null || item == null || player.m_9236_().f_46443_) return;
        // 蹲着丢才记为浸着。
        if (!player.m_6144_() || !climbable(item.m_32055_())) return;
        item.getPersistentData().m_128379_(RESTING_KEY, true);
        player.m_5661_(
                Component.m_237110_(SET_DOWN_KEY, item.m_32055_().m_41786_()), true);
    }

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().f_46443_) return;
        if (!(event.getEntity() instanceof ItemEntity item) || !climbable(item.m_32055_())) return;
        // The key comes from key(), the same one that the leave, tick and unload handlers use, so
        // all four see one table per dimension.
        Map<Integer, Soak> watching = WATCHED.computeIfAbsent(key(event.getLevel()), k -> new HashMap<>());
        // Once 256 items are tracked in this dimension, new arrivals are ignored and are not
        // picked up later unless they join again.
        if (watching.size() >= WATCH_CAP) return;
        // putIfAbsent keeps the existing counter if the same entity id joins again, so a rejoin
        // does not reset its soak time.
        watching.putIfAbsent(item.m_19879_(), new Soak());
    }

    @SubscribeEvent
    public static void onEntityLeave(EntityLeaveLevelEvent event) {
        if (event.getLevel().f_46443_) return;
        Map<Integer, Soak> watching = WATCHED.get(key(event.getLevel()));
        if (watching != null) watching.remove(event.getEntity().m_19879_());
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Only the end phase of a server level's tick does work, so each dimension is steeped once
        // per tick.
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) return;
        Map<Integer, Soak> watching = WATCHED.get(key(level));
        // With steeping off in StoneConfig, counters neither grow nor reset until it is turned
        // back on.
        if (watching == null || watching.isEmpty() || !StoneConfig.steeping()) return;
        steep(level, watching);
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        if (event.getLevel().m_5776_()) return;
        WATCHED.remove(key(event.getLevel()));
    }

    private static String key(LevelAccessor level) {
        // Real levels key by their dimension location string. Any other accessor falls back to its
        // string form.
        return level instanceof Level real
                ? real.m_46472_().m_135782_().toString()
                : String.valueOf(level);   // 非 Level 的对象退到 toString
    }

    /** 扫表快照：扫的同时会删表项，直接遍历会 ConcurrentModificationException。 */
    static List<Map.Entry<Integer, Soak>> candidates(Map<Integer, Soak> watching) {
        return new ArrayList<>(watching.entrySet());
    }

    private static void steep(ServerLevel level, Map<Integer, Soak> watching) {
        for (Map.Entry<Integer, Soak> entry : candidates(watching)) {
            Entity raw = level.m_6815_(entry.getKey());
            // Entries whose entity is gone, marked removed or no longer climbable are dropped from
            // tracking for good.
            if (!(raw instanceof ItemEntity item) || item.m_213877_()
                    || !climbable(item.m_32055_())) {
                watching.remove(entry.getKey());
                continue;
            }
            if (HigherStones.climbable(item.m_32055_())) {
                steepHigher(level, item, entry.getValue());
                continue;
            }
            // Not null here, because climbable passed and the HigherStones branch has already been
            // taken, so rungOf matched a level below 9.
            SpiritStoneLevels.Rung rung = SpiritStoneLevels.rungOf(item.m_32055_());
            Soak soak = entry.getValue();
            if (!SpiritStoneLevels.Rules.climbs(rung.grade(), rung.level(),
                    waterAt(level, item))) {
                soak.ticks = 0L;   // 不在可浸的水里：清零，回水再从头涵
                continue;
            }
            soak.ticks++;
            // Called on every tick the stone spends in suitable water, before the readiness test.
            SteepingKept.hold(item);
            if (!SpiritStoneLevels.Rules.ready(soak.ticks, StoneConfig.steepSeconds())) {
                // Stirs every 40th tick while waiting. stir emits 1 + level/3 particles, so a
                // level 4 stone gets 2 and a level 8 stone gets 3.
                if (soak.ticks % PULSE_TICKS == 0L) stir(level, item, rung.level());
                continue;
            }
            soak.ticks = 0L;
            climb(level, item, rung);
        }
    }

    /** HigherStones 管的灵石的浸法，计时同普通灵石。 */
    private static void steepHigher(ServerLevel level, ItemEntity item, Soak soak) {
        HigherStones.Rung rung = HigherStones.rungOf(item.m_32055_());
        // A null rung is treated like being out of water: the counter resets and nothing else
        // happens.
        if (rung == null || !HigherStones.Rules.climbs(rung.level(), waterAt(level, item))) {
            soak.ticks = 0L;   // 不在可浸的水里：清零，回水再从头涵
            return;
        }
        soak.ticks++;
        SteepingKept.hold(item);
        // Uses the same readiness rule and seconds setting as ordinary stones, so both kinds take
        // equally long per level.
        if (!SpiritStoneLevels.Rules.ready(soak.ticks, StoneConfig.steepSeconds())) {
            if (soak.ticks % PULSE_TICKS == 0L) stir(level, item, rung.level());
            return;
        }
        soak.ticks = 0L;
        HigherStones.climb(level, item);
    }

    private static int waterAt(Level level, ItemEntity item) {
        // Checks the item's own block first, then the block below, so a stone lying on top of a
        // water block still counts. Returns -1 when neither holds steeping water.
        BlockPos at = item.m_20183_();
        int here = steepGradeOf(level.m_8055_(at));
        if (here >= 0) return here;
        return steepGradeOf(level.m_8055_(at.m_7495_()));
    }

    /** 方块所含灵水的浸等：稀释水按 DilutedWater 换算，灵水取其 ordinal，都不是则 -1。 */
    private static int steepGradeOf(BlockState state) {
        WaterGrade diluted = DilutedWater.gradeOf(state);
        // Diluted water is checked before spiritual water and converted through
        // DilutedWater.Rules.steepGrade. Spiritual water uses its WaterGrade ordinal directly.
        if (diluted != null) return DilutedWater.Rules.steepGrade(diluted.ordinal(), true);
        WaterGrade tier = SpiritualWater.tierOf(state);
        return tier == null ? -1 : tier.ordinal();
    }

    private static void stir(ServerLevel level, ItemEntity item, int filled) {
        level.m_8767_(ParticleTypes.f_123810_, item.m_20185_(), item.m_20186_() + 0.3, item.m_20189_(),
                1 + filled / 3, 0.15, 0.1, 0.15, 0.01);
    }

    private static void climb(ServerLevel level, ItemEntity item, SpiritStoneLevels.Rung rung) {
        // Looks up the same grade one level up. With no such item the stone stays as it is, and
        // its counter has already been reset.
        Item next = SpiritStoneLevels.item(rung.grade(), rung.level() + 1);
        if (next == null) return;   // 没有下一等的物品则不升
        ItemStack was = item.m_32055_();
        // The new stack keeps the old count, so a stack of 5 stays 5 after climbing.
        ItemStack now = new ItemStack(next, was.m_41613_());
        if (was.m_41783_() != null) now.m_41751_(was.m_41783_().m_6426_());   // 保留原物的 NBT
        item.m_32045_(now);
        level.m_8767_(ParticleTypes.f_123810_, item.m_20185_(), item.m_20186_() + 0.4, item.m_20189_(),
                10, 0.3, 0.2, 0.3, 0.04);
        level.m_8767_(ParticleTypes.f_123748_, item.m_20185_(), item.m_20186_() + 0.5, item.m_20189_(),
                4, 0.3, 0.2, 0.3, 0.0);
        // Pitch rises with the new level: reaching level 5 gives 0.9 + 0.08 × 5 = 1.3.
        level.m_5594_(null, item.m_20183_(), SoundEvents.f_144243_,
                SoundSource.BLOCKS, 0.7F, 0.9F + 0.08F * (rung.level() + 1));
        // Only the single nearest player within 16 blocks is told. If nobody is that close, no
        // message goes out.
        Player near = level.m_45924_(item.m_20185_(), item.m_20186_(), item.m_20189_(),
                CLIMBED_TOLD_REACH, false);
        if (near != null) near.m_5661_(Component.m_237110_(CLIMBED_KEY,
                was.m_41786_(), rung.level() + 1), true);
    }
}
