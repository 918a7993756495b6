/*
 * Watches dropped spirit-stone items on the server and spends them into water source blocks they
 * sit in or just above. onEntityJoin starts a per-dimension counter for each qualifying item,
 * onEntityLeave drops it, and each END-phase level tick runs soak over a snapshot of that
 * dimension's counters. When a counter reaches DISSOLVE_TICKS, turn prices the stack: plain water
 * banks value in PondCharges until the first grade's price is met and the block is replaced, while
 * spiritual water is fed through SpiritualWater.feed. Overpayment is dropped back as loose stones,
 * and DEPOSITS keeps a bounded, expiring record of recent payments per spot. Nothing runs until
 * register puts the static handlers on the Forge bus.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.item.SpiritStoneItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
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
import net.minecraft.world.level.material.FluidState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * 灵石投入普水或灵水之源格,化开以养池:普水积足则升为灵水,灵水积足则升一阶.
 * 多付之值以散石找还.
 */
public final class SpiritStoneDissolve {

    /** 物在可化之水中须停留之 tick 数,满则化一次. */
    public static final int DISSOLVE_TICKS = 1;

    /** 未满之时,每隔此 tick 数起一次波纹. */
    public static final int PULSE_TICKS = 5;

    /**
     * Only static members are used; the private constructor keeps the class from being
     * instantiated.
     */
    private SpiritStoneDissolve() {}

    /** 此物可否入水化开:灵石、灵石块,或可付池之阶石. */
    public static boolean dissolves(ItemStack stack) {
        // An empty stack is rejected first; otherwise any of the three stone forms qualifies: a
        // loose stone item, a pressed block, or a rung item that can pay a pond.
        return !stack.m_41619_()
            && (stack.m_41720_() instanceof SpiritStoneItem
                || SpiritStoneBlocks.stoneOf(stack) != null
                || SpiritStoneLevels.paysPond(stack) != null);
    }

    /** 单枚灵石之气数;非灵石则为 0. */
    public static int qiOf(ItemStack stack) {
        // Uses a pattern match, so any item that is not a SpiritStoneItem yields 0 rather than
        // failing a cast.
        return stack.m_41720_() instanceof SpiritStoneItem stone
            ? stone.qiAmount() : 0;
    }

    /** 一次转化所用之灵石数. */
    public static final int STONES_PER_CONVERSION = 64;

    /** 一次转化之气数:单枚气数 × {@link #STONES_PER_CONVERSION}. */
    public static long qiPerConversion(ItemStack stack) {
        // The cast to long happens before the multiply, so the product is computed in long
        // arithmetic; for example a stone worth 100 qi gives 6400.
        return (long) qiOf(stack) * STONES_PER_CONVERSION;
    }

    /** 某格近来所投之累计:气数、石数,及最后一次之 tick. */
    public record Deposit(long qi, int stones, long tick) { }

    /** 维度 + 方位之键. */
    private record Spot(String dimension, long pos) { }

    /**
     * Cap on remembered spots; the map's removeEldestEntry drops the oldest entry once a put takes
     * it to 257.
     */
    private static final int MEMORY_SIZE = 256;

    /** 各格所投之记,按访问序,超 {@link #MEMORY_SIZE} 则逐最旧者. */
    private static final Map<Spot, Deposit> DEPOSITS =
        Collections.synchronizedMap(new LinkedHashMap<>(32, 0.75f, true) {
            // Access order is set true in the constructor, so every get or put moves the entry to
            // the end and the eldest is the least recently touched spot.
            @Override
            protected boolean removeEldestEntry(Map.Entry<Spot, Deposit> eldest) {
                return size() > MEMORY_SIZE;
            }
        });

    /** 记录之有效期(tick). */
    public static final int MEMORY_TICKS = 6000;

    /** 取某格之记;过期或时序颠倒者,视同无记. */
    public static Deposit depositAt(Level level, BlockPos pos) {
        // The key combines the dimension id string with the position as a long, so equal
        // coordinates in different dimensions stay apart.
        Spot key = spot(level, pos);
        Deposit had = DEPOSITS.get(key);
        long now = level.m_46467_();
        // A record is kept only while now minus its tick lies between 0 and MEMORY_TICKS,
        // inclusive; stored at 1000, it is still returned at 7000 but replaced by a fresh zero
        // Deposit at 7001. Stale entries are ignored here, not removed, and credit overwrites
        // them.
        return (had != null && (now - had.tick() <= MEMORY_TICKS) && now >= had.tick()) ? had : new Deposit(0, 0, now);
    }

    /** 清空全部记录. */
    public static void forget() {
        // Clears every dimension's records at once, not just one level's.
        DEPOSITS.clear();
    }

    private static Spot spot(Level level, BlockPos pos) {
        // pos is reduced to a long through m_121878_, the same form PondCharges is keyed by in
        // turn.
        return new Spot(level.m_46472_().m_135782_().toString(), pos.m_121878_());
    }

    /** 累加某格之记,并刷新其 tick. */
    private static Deposit credit(Level level, BlockPos pos, long qi, int stones) {
        // Reads through depositAt, so an expired or out-of-order record restarts from zero before
        // the new amounts are added.
        Deposit had = depositAt(level, pos);
        Deposit now = new Deposit(had.qi() + qi,
            had.stones() + stones, level.m_46467_());
        // put both stores the sum and moves the spot to the newest end of the access order.
        DEPOSITS.put(spot(level, pos), now);
        return now;
    }

    /** 单个掉落物在水中之计时. */
    static final class Soak {
        /**
         * Counts consecutive ticks in eligible water; soak resets it to 0 whenever the item leaves
         * the water or stops qualifying.
         */
        int ticks;
    }

    /** 各维度中所盯之掉落物(实体 id -> 计时). */
    private static final Map<String, Map<Integer, Soak>> WATCHED = new HashMap<>();

    private static final String FED_KEY =
        "message.teldavo_realm_expansion.spiritual_water.fed";
    private static final String ROSE_KEY =
        "message.teldavo_realm_expansion.spiritual_water.rose";
    private static final String PLAIN_KEY =
        "message.teldavo_realm_expansion.spiritual_water.plain";
    private static final String LABEL_KEY =
        "label.teldavo_realm_expansion.spiritual_water.fed";

    /** 普水化为灵水时之放方块标志. */
    private static final int PLACE_FLAGS = 11;

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        // Events on a level with f_46443_ set are ignored, as in the leave and unload handlers.
        if (event.getLevel().f_46443_) return;
        if (!(event.getEntity() instanceof ItemEntity item)) return;
        if (!dissolves(item.m_32055_())) return;
        Map<Integer, Soak> watching =
            WATCHED.computeIfAbsent(key(event.getLevel()), id -> new HashMap<>());
        // Once WATCH_CAP items are watched in a dimension, further qualifying items are not
        // tracked, and because this runs only on join, they are not picked up later.
        if (watching.size() >= WATCH_CAP) return;
        // putIfAbsent keeps an existing counter if the same entity id joins again.
        watching.putIfAbsent(item.m_19879_(), new Soak());
    }

    @SubscribeEvent
    public static void onEntityLeave(EntityLeaveLevelEvent event) {
        if (event.getLevel().f_46443_) return;
        Map<Integer, Soak> watching =
            WATCHED.get(key(event.getLevel()));
        // Removal is by entity id for any entity; ids that were never watched simply miss.
        if (watching != null) watching.remove(event.getEntity().m_19879_());
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Restricting to the END phase makes soak run once per level tick rather than twice.
        if (event.phase != TickEvent.Phase.END) return;
        if (event.level.f_46443_
            || !(event.level instanceof ServerLevel level)) return;
        Map<Integer, Soak> watching = WATCHED.get(key(level));
        if (watching == null || watching.isEmpty()) return;
        soak(level, watching);
    }

    /** 卸载维度时,去其所盯,并清全部记录. */
    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        // Only the unloading dimension loses its watch list, but forget wipes deposit records for
        // all dimensions.
        if (event.getLevel().m_5776_()) return;
        WATCHED.remove(key(event.getLevel()));
        forget();
    }

    /** 每维度最多同时盯之掉落物数. */
    public static final int WATCH_CAP = 256;

    /**
     * A plain Level uses its dimension id string, matching the keys used elsewhere; any other
     * LevelAccessor falls back to String.valueOf, which matches no Level key.
     */
    private static String key(LevelAccessor level) {
        return level instanceof Level real
            ? real.m_46472_().m_135782_().toString()
            : String.valueOf(level);
    }

    /** 取快照,以便遍历时可删. */
    static List<Map.Entry<Integer, Soak>> candidates(Map<Integer, Soak> watching) {
        // soak removes entries while looping, so it iterates this copy; iterating the HashMap's
        // own entry set would throw ConcurrentModificationException.
        return new ArrayList<>(watching.entrySet());
    }

    private static void soak(ServerLevel level, Map<Integer, Soak> watching) {
        for (Map.Entry<Integer, Soak> entry : candidates(watching)) {
            // The id is resolved again each tick; a missing entity, a non-item, or one where
            // m_213877_ is true stops being watched.
            Entity raw = level.m_6815_(entry.getKey());
            if (!(raw instanceof ItemEntity item) || item.m_213877_()) {
                watching.remove(entry.getKey());
                continue;
            }
            ItemStack stack = item.m_32055_();
            Soak soak = entry.getValue();
            // The counter is reset but the item stays watched, so it can resume if its stack
            // qualifies again or StoneSteeping.resting stops reporting it.
            if (!dissolves(stack) || StoneSteeping.resting(item)) {
                soak.ticks = 0;
                continue;
            }
            BlockPos spot = spotFor(level, item);
            // With no eligible water at or below the item, the count restarts, so dissolving needs
            // consecutive ticks in water.
            if (spot == null) {
                soak.ticks = 0;
                continue;
            }
            soak.ticks++;
            // With DISSOLVE_TICKS at 1, the counter is already 1 after the first eligible tick, so
            // this branch is skipped and turn runs on every eligible tick.
            if (soak.ticks < DISSOLVE_TICKS) {
                if (soak.ticks % PULSE_TICKS == 0) stir(level, item, spot);
                continue;
            }
            soak.ticks = 0;
            turn(level, item, spot);
        }
    }

    /** 物所在之格,或其下一格;皆不可化则为 null. */
    private static BlockPos spotFor(Level level, ItemEntity item) {
        // Checks the item's own block first, then the one directly below it.
        BlockPos at = item.m_20183_();
        if (eligible(level, at)) return at;
        BlockPos below = at.m_7495_();
        return eligible(level, below) ? below : null;
    }

    /** 须为源格,且为普水或灵水. */
    private static boolean eligible(Level level, BlockPos pos) {
        FluidState fluid = level.m_6425_(pos);
        if (!fluid.m_76170_()) return false;
        // Both water kinds are accepted here; turn later decides which path applies from the fluid
        // at the chosen spot.
        return WaterTierLookup.isPlainWater(fluid) || WaterTierLookup.isSpiritual(fluid);
    }

    private static void stir(ServerLevel level, ItemEntity item, BlockPos spot) {
        // Only effects are produced: two particle bursts just above the item and a quiet
        // high-pitched sound at the spot, with no state change.
        level.m_8767_(ParticleTypes.f_123772_,
            item.m_20185_(), item.m_20186_() + 0.2D, item.m_20189_(), 4, 0.18D, 0.1D, 0.18D, 0.0);
        level.m_8767_(ParticleTypes.f_123810_,
            item.m_20185_(), item.m_20186_() + 0.3D, item.m_20189_(), 2, 0.12D, 0.05D, 0.12D, 0.01);
        level.m_5594_(null, spot, SoundEvents.f_144243_,
            SoundSource.BLOCKS, 0.25F, 1.6F);
    }

    /**
     * 化一次:普水则积其值,足则化为首阶灵水;灵水则喂池,足则升一阶.
     * 所用之石从物中扣去,多付者找还,并催其旁之灵田.
     */
    private static void turn(ServerLevel level, ItemEntity item, BlockPos spot) {
        ItemStack stack = item.m_32055_();
        // A rung lookup is attempted only when the stack is not a pressed block, and the registry
        // path is consulted only when both fail.
        WaterGrade.Stone pressed = SpiritStoneBlocks.stoneOf(stack);
        SpiritStoneLevels.Rung leveled = pressed != null ? null
            : SpiritStoneLevels.paysPond(stack);
        WaterGrade.Stone stone = pressed != null ? pressed
            : leveled != null ? leveled.stone()
            : WaterGrade.stoneOf(
                ForgeRegistries.ITEMS.getKey(stack.m_41720_()).m_135815_());
        // An unrecognised stone ends the call before anything is charged or consumed.
        if (stone == null) return;
        // 单件之值:灵石块按块值倍之,阶石按其阶值,散石按石值.
        long each = pressed != null
            ? stone.worth() * SpiritStoneBlocks.worth()
            : leveled != null ? leveled.worth() : stone.worth();
        // Progress messages count in this unit: whole rung items for rung stacks, otherwise loose
        // stones of the resolved grade, even when blocks were thrown.
        long unit = leveled != null ? each : stone.worth();
        Component thrown = leveled != null
            ? stack.m_41720_().m_41466_()
            : stoneName(stone);
        // The grade is read before paying so the spiritual branch can tell whether feeding raised
        // it.
        WaterGrade before = SpiritualWater.tierOf(level.m_8055_(spot));
        WaterGrade.Stone rungStone;
        StonePrice.Payment pay;
        if (WaterTierLookup.isPlainWater(level.m_6425_(spot))) {
            // 普水:值存于池之记中,足则化为首阶灵水.
            WaterGrade first = WaterGrade.base();
            rungStone = first.stoneToReach();
            PondCharges charges = PondCharges.of(level);
            // need is the price of the first rung, and have is the value already banked at this
            // spot; pay is asked for at most the remaining need minus have.
            long need = StonePrice.rungPrice(first, 1);
            long have = charges.plain(spot.m_121878_());
            pay = StonePrice.pay(
                stack.m_41613_(), each, need - have);
            // If nothing was taken, the method returns before touching the stack or any stored
            // state.
            if (!pay.took()) return;
            long now = have + pay.paid();
            // For example, with need 640, have 500 and paid 140, now reaches 640: the bank resets
            // to 0, the label goes, and the source is replaced by the base spiritual fluid.
            if (now >= need) {
                charges.setPlain(spot.m_121878_(), 0L);
                PondLabels.clear(level, spot);
                level.m_7731_(spot, WaterTierLookup.base()
                    .m_76145_().m_76188_(), PLACE_FLAGS);
                tell(level, spot, Component.m_237110_(ROSE_KEY,
                    Component.m_237115_(first.nameKey())));
            } else {
                charges.setPlain(spot.m_121878_(), now);
                PondLabels.show(level, spot,
                    label(now, need, rungStone, first));
                tell(level, spot, Component.m_237110_(PLAIN_KEY,
                    StonePrice.stonesLeft(need - now, unit), thrown));
            }
        } else {
            // 灵水:喂池,标签立于池心.
            BlockPos core = SpiritualWaterField.pondAt(level, spot).core();
            // 已满阶者,以所投之石计.
            rungStone = before != null && before.next() != null
                ? before.next().stoneToReach() : stone;
            pay = SpiritualWater.feed(level, spot, each,
                stack.m_41613_());
            if (!pay.took()) return;
            WaterGrade after = SpiritualWater.tierOf(level.m_8055_(spot));
            // A changed grade clears the core label and announces the new grade; an unchanged
            // grade with a next step shows progress instead, and an unchanged top grade says
            // nothing.
            if (after != null && after != before) {
                PondLabels.clear(level, core);
                tell(level, spot, Component.m_237110_(ROSE_KEY,
                    Component.m_237115_(after.nameKey())));
            } else if (before != null && before.next() != null) {
                SpiritualWater.Rung rung = SpiritualWater.rungAt(level, spot);
                if (rung != null) {
                    PondLabels.show(level, core,
                        label(rung.have(), rung.need(), rung.up().stoneToReach(), rung.up()));
                    tell(level, spot, Component.m_237110_(FED_KEY,
                        Component.m_237115_(before.nameKey()),
                        StonePrice.stonesLeft(rung.left(), unit), thrown,
                        Component.m_237115_(rung.up().nameKey())));
                }
            }
        }
        // Only the item count pay reports is removed; an emptied stack discards the entity,
        // otherwise the shortened stack is written back to it.
        stack.m_41774_(pay.items());
        if (stack.m_41619_()) item.m_146870_();
        else item.m_32045_(stack);
        giveChange(level, item, pay.change());
        // The deposit record stores the value actually paid and the number of items used, not the
        // full stack.
        credit(level, spot, pay.paid(), pay.items());
        // The pond is looked up again after any block change, and the paid value is converted into
        // stones of rungStone's grade before reaching the nearby spiritual land.
        SpiritualLand.quicken(level, SpiritualWaterField.pondAt(level, spot).core(),
            StonePrice.rungStones(pay.paid(), rungStone.worth()));
        level.m_8767_(ParticleTypes.f_123748_,
            spot.m_123341_() + 0.5D, spot.m_123342_() + 0.9D, spot.m_123343_() + 0.5D,
            12, 0.4D, 0.3D, 0.4D, 0.0);
        level.m_8767_(ParticleTypes.f_123810_,
            spot.m_123341_() + 0.5D, spot.m_123342_() + 1.0D, spot.m_123343_() + 0.5D,
            8, 0.3D, 0.2D, 0.3D, 0.03D);
        level.m_5594_(null, spot, SoundEvents.f_11736_,
            SoundSource.BLOCKS, 0.6F, 1.5F);
    }

    /** 池上标签:已有/所需(以该阶之石计)、石名、目标阶名. */
    private static Component label(long have, long need,
                                          WaterGrade.Stone stone, WaterGrade up) {
        // have and need are both shown as counts of the target rung's stone, so the label reads in
        // one stone kind regardless of what was thrown.
        return Component.m_237110_(LABEL_KEY,
            StonePrice.inStones(have, stone.worth()),
            StonePrice.inStones(need, stone.worth()),
            stoneName(stone), Component.m_237115_(up.nameKey()));
    }

    /** 多付之值,以各品散石找还于物旁. */
    private static void giveChange(ServerLevel level, ItemEntity from, long worth) {
        // Zero or negative change produces nothing.
        if (worth <= 0) return;
        int[] counts = StonePrice.change(worth);
        for (WaterGrade.Stone stone : WaterGrade.Stone.values()) {
            // counts is indexed by each Stone's ordinal, so change must return one entry per Stone
            // value in enum order.
            giveBackLoose(level, from, stone, counts[stone.ordinal()]);
        }
    }

    private static void giveBackLoose(ServerLevel level, ItemEntity from,
                                      WaterGrade.Stone stone, int count) {
        if (count <= 0) return;
        Item loose = SpiritStoneBlocks.looseStone(stone);
        // Grades with no loose stone item are skipped.
        if (loose == null) return;
        // The lower bound of 1 keeps the loop below advancing even if the reported stack size were
        // 0.
        int most = Math.max(1, new ItemStack(loose).m_41741_());
        // 按最大堆叠分束,生于原物之处.
        while (count > 0) {
            // For example, 150 stones with a stack size of 64 spawn stacks of 64, 64 and 22.
            int some = Math.min(count, most);
            // Each stack spawns at the thrown item's position with zero velocity.
            ItemEntity back = new ItemEntity(level,
                from.m_20185_(), from.m_20186_(), from.m_20189_(), new ItemStack(loose, some),
                0, 0, 0);
            back.m_32060_();
            level.m_7967_(back);
            count -= some;
        }
    }

    /** 石之译名. */
    private static Component stoneName(WaterGrade.Stone stone) {
        // The display name is built from the translation key item.teldavo_cultivation. followed by
        // the stone's path.
        return Component.m_237115_("item.teldavo_cultivation." + stone.path());
    }

    /** 告知 16 格内最近之玩家(动作栏). */
    private static void tell(ServerLevel level, BlockPos spot, Component what) {
        // Searches 16 blocks around the block's centre; if no player is in range, the message is
        // dropped.
        Player near = level.m_45924_(spot.m_123341_() + 0.5, spot.m_123342_() + 0.5, spot.m_123343_() + 0.5, 16.0,
            false);
        if (near != null) {
            near.m_5661_(what, true);
        }
    }

    public static void register(IEventBus modBus) {
        // Registers the class itself, so the static @SubscribeEvent methods attach to
        // MinecraftForge.EVENT_BUS; without this call none of the handlers run.
        MinecraftForge.EVENT_BUS.register(SpiritStoneDissolve.class);
    }
}
