/*
 * Watches item entities that hold spirit stones while they sit in a water source block, and pours
 * them into the pond on server ticks. Plain water builds up a stored charge until it becomes base
 * spiritual water, and existing spiritual water is fed toward its next tier. Entity join, toss and
 * leave events build a watch table for each dimension. onLevelTick walks that table through soak,
 * which checks the thrower, stone strength and pond tier before turn and pour use up stones and
 * spit back change. Totals for each spot are kept in a bounded, expiring map, and setByHand runs
 * the same pour for a stone clicked straight into the water.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.entity.npc.CultivatorLike;
import com.teldavo.cultivation.item.SpiritStoneItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * 灵玉入灵泉：落入（或手持点入）灵泉方块的灵玉化为池中的修为。
 *
 * 盯住水中的灵玉实体，逐 tick 折算：抬升池阶、找零退回，并按投石点记下投入量。
 * 谁投的才算数由 {@link WaterNumbers} 的设定决定；纯规则在 [Rules] 中。
 */
public final class SpiritStoneDissolve {
    private SpiritStoneDissolve() {}

    /** 一次化枚数。 */
    public static final int STONES_PER_CONVERSION = 64;
    /** 水中累积多少 tick 化一次。 */
    public static final int DISSOLVE_TICKS = 1;
    /** 水声/粒子隔几拍一响。 */
    public static final int PULSE_TICKS = 5;

    /** 每个维度最多盯住的灵玉实体数。 */
    public static final int WATCH_CAP = 256;
    /** 投石记录的有效期（tick）。 */
    public static final int MEMORY_TICKS = 6_000;
    /** 投石记录条数上限。 */
    private static final int MEMORY_SIZE = 256;
    /** 放置方块时的更新标志。 */
    private static final int PLACE_FLAGS = 3 | 8;

    // ==================== 入口 ====================

    /** 投入池中能化水的物品：灵玉物品、灵玉方块之物，或可付池资的回响物。 */
    public static boolean dissolves(ItemStack stack) {
        // True for a non-empty stack whose item is a spirit stone item, a pressed stone-block
        // item, or a leveled item that can pay a pond; any one of these lookups is enough.
        return !stack.m_41619_() && (stack.m_41720_() instanceof SpiritStoneItem
                || SpiritStoneBlocks.stoneOf(stack) != null
                || SpiritStoneLevels.paysPond(stack) != null);
    }

    /** 该看着它么：{@link #dissolves}，或一切修为回响物（{@link SpiritStoneLevels#rungOf}）。 */
    static boolean watched(ItemStack stack) {
        // Watching covers more than dissolving: every leveled item is tracked, so soak can turn
        // away the too-strong ones with a hint instead of ignoring them.
        return dissolves(stack) || SpiritStoneLevels.rungOf(stack) != null;
    }

    /** 物品之（等级, 级别）：方块之物级别 1，回响物其阶梯；不该修为则 null。 */
    static int[] gradeAndLevel(ItemStack stack) {
        WaterGrade.Stone pressed = SpiritStoneBlocks.stoneOf(stack);
        // Block items are checked first and always count as level 1 of their stone's grade, so a
        // block of the grade-0 stone yields {0, 1}.
        if (pressed != null) return new int[] { pressed.ordinal(), 1 };
        SpiritStoneLevels.Rung rung = SpiritStoneLevels.rungOf(stack);
        // Null when neither lookup matches, and soak treats that the same as a stone that cannot
        // make water.
        return rung == null ? null : new int[] { rung.grade(), rung.level() };
    }

    /** 可投石的修仙者实体类型标签。 */
    public static final class Tagged {
        private Tagged() {}
        /**
         * Entity types that carry this tag count as cultivators whether or not they implement
         * CultivatorLike.
         */
        public static final TagKey<EntityType<?>> CULTIVATORS =
                TagKey.m_203882_(Registries.f_256939_,
                        new ResourceLocation("teldavo_realm_expansion", "cultivators"));
    }

    /** 投入该物者是否有资格：按 {@link WaterNumbers} 的设定交由 {@link Rules#thrownBy} 判别。 */
    static boolean thrownByOneWhoMay(ItemEntity item) {
        Entity thrower = item.m_19749_();
        // A real player counts only if the tossed-only setting is off or the entity carries the
        // TOSSED mark set in onTossed; a FakePlayer never counts as a player here.
        boolean player = Rules.playersOwn(
                thrower instanceof Player && !(thrower instanceof FakePlayer),
                WaterNumbers.stoneTossedByHand, tossed(item));
        // The cultivator check runs only when the setting is CULTIVATORS and the thrower did not
        // pass as a player, so under other settings humanCultivator is never called.
        boolean cultivator = !player && thrower != null
                && WaterNumbers.stoneThrowers == Rules.CULTIVATORS && humanCultivator(thrower);
        return Rules.thrownBy(WaterNumbers.stoneThrowers, player, cultivator);
    }

    /** 投者是个修仙者么：[Tagged] 标签，或 [CultivatorLike] 之人形。 */
    static boolean humanCultivator(Entity thrower) {
        // A tagged type gets a yes before any CultivatorLike method is called.
        if (thrower.m_6095_().m_204039_(Tagged.CULTIVATORS)) return Rules.cultivator(true, false, false, false);
        if (thrower instanceof CultivatorLike like) {
            // Errors from the CultivatorLike calls are caught and the thrower is treated as not a
            // cultivator, so one entity that throws cannot break the tick loop.
            try {
                return Rules.cultivator(false, true, like.isManufacturedSummon(), like.humanForm());
            } catch (RuntimeException | LinkageError unanswered) {
                // 未能作答者，不作数
            }
        }
        return false;
    }

    /** 该石之灵气量；非灵玉物品为 0。 */
    public static int qiOf(ItemStack stack) {
        return stack.m_41720_() instanceof SpiritStoneItem stone ? stone.qiAmount() : 0;
    }

    /** 一次化之灵气。 */
    public static long qiPerConversion(ItemStack stack) {
        // The value is widened to long before multiplying, so a stone worth 100 qi gives 6,400 and
        // large qiAmount values cannot overflow int.
        return (long) qiOf(stack) * STONES_PER_CONVERSION;
    }

    // ==================== 水意值（累积量，投石点为键）====================

    /** 投石的纯规则。 */
    public static final class Rules {
        private Rules() {}

        /** 谁投的石头算数的设定值。 */
        public static final int PLAYERS = 0;
        /**
         * The settings are ordered so that thrownBy can treat any value at or above ANYTHING as
         * open to all throwers.
         */
        public static final int CULTIVATORS = 1;
        public static final int ANYTHING = 2;
        /** 能化水的最高等级、该等级下的最高级别，以及可抬到的最高池阶。 */
        public static final int TOP_GRADE = 1;
        public static final int TOP_LEVEL = 1;
        public static final int TOP_WATER = 2;

        /** 玩家投的才算；若只认亲手投掷，还须带投掷标记。 */
        public static boolean playersOwn(boolean player, boolean tossedOnly, boolean tossed) {
            return player && (!tossedOnly || tossed);
        }

        /** 投者判别：{@link #PLAYERS} 只认玩家；{@link #CULTIVATORS} 认玩家与修仙者；{@link #ANYTHING} 不问投者。 */
        public static boolean thrownBy(int setting, boolean player, boolean cultivator) {
            // Example: setting 1 with a non-player tagged cultivator returns true, while setting 0
            // with the same thrower falls through to false.
            if (setting >= ANYTHING) return true;
            if (player) return true;
            return setting == CULTIVATORS && cultivator;
        }

        /** 修仙者：带标签者，或 {@code CultivatorLike} 且非召唤物、且具人形。 */
        public static boolean cultivator(boolean tagged, boolean cultivatorLike, boolean summoned, boolean humanForm) {
            return tagged || cultivatorLike && !summoned && humanForm;
        }

        /** 此石能否化水：低于顶阶者皆可；顶阶只认级别不超过 {@link #TOP_LEVEL} 者。 */
        public static boolean makesWater(int grade, int level) {
            // Negative grades and levels below 1 are rejected outright.
            if (grade < 0 || level < 1) return false;
            // With TOP_GRADE and TOP_LEVEL both 1, grade 0 passes at any level, grade 1 passes
            // only at level 1, and grade 2 or higher never passes.
            return grade < TOP_GRADE
                    || grade == TOP_GRADE && level <= TOP_LEVEL;
        }

        /** 抬阶闸：目标池阶在 [0, {@link #TOP_WATER}] 内才可抬。 */
        public static boolean raisesTo(int water) {
            // soak passes the current tier ordinal plus one, so a pond at ordinal 1 may still rise
            // to 2, but a pond at ordinal 2 is reported as topped out.
            return water >= 0 && water <= TOP_WATER;
        }
    }

    /** 某投石点累计投入的灵气、石数与最后投入时刻。 */
    public record Deposit(long qi, int stones, long tick) {}

    /** 投石点键：维度 + 方块位置。 */
    private record Spot(String dimension, long pos) {}

    /**
     * The map keeps access order and is capped at MEMORY_SIZE: when a 257th spot is stored, the
     * spot least recently read or written is dropped. It is synchronized because even get reorders
     * an access-ordered map.
     */
    private static final Map<Spot, Deposit> DEPOSITS = Collections.synchronizedMap(
            new LinkedHashMap<Spot, Deposit>(32, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<Spot, Deposit> eldest) {
                    return size() > MEMORY_SIZE;
                }
            });

    /** 该点的投入记录；不存在或已过期则为空记录。 */
    public static Deposit depositAt(Level level, BlockPos pos) {
        Spot key = spot(level, pos);
        Deposit had = DEPOSITS.get(key);
        long now = level.m_46467_();
        // A record is stale once more than MEMORY_TICKS have passed, or when the game time is
        // earlier than the stored tick. Example: written at tick 1,000, it is still valid at 7,000
        // and empty at 7,001.
        if (had == null || now - had.tick() > MEMORY_TICKS || now < had.tick()) {
            // The empty record carries the current tick so that credit can add to it directly.
            return new Deposit(0L, 0, now);
        }
        return had;
    }

    /** 清空全部投石记录。 */
    public static void forget() {
        DEPOSITS.clear();
    }

    private static Spot spot(Level level, BlockPos pos) {
        // The key is the dimension id plus the packed block position, so the same coordinates in
        // two dimensions stay separate.
        return new Spot(level.m_46472_().m_135782_().toString(), pos.m_121878_());
    }

    private static Deposit credit(Level level, BlockPos pos, long qi, int stones) {
        // Reading through depositAt means an expired total restarts from zero instead of adding to
        // old stones.
        Deposit had = depositAt(level, pos);
        // Every credit refreshes the timestamp, so a spot that is fed regularly never expires.
        Deposit now = new Deposit(had.qi() + qi, had.stones() + stones, level.m_46467_());
        DEPOSITS.put(spot(level, pos), now);
        return now;
    }

    /** 每个被盯灵玉实体的累计 tick 与是否已提示过。 */
    static final class Soak {
        /**
         * Counts consecutive ticks in which the entity qualified for dissolving; any failed check
         * in soak resets it to 0.
         */
        int ticks;
        /**
         * One flag is shared by both rejection hints, so an entity shows a message at most once
         * for as long as it is watched.
         */
        boolean told;
    }

    /** 水中的灵玉实体，按维度键。 */
    private static final Map<String, Map<Integer, Soak>> WATCHED = new HashMap<>();

    // ---- i18n：语言文件键 ----

    static final String TOSSED = "teldavo_realm_expansion:tossed";
    /**
     * Arguments: current tier name, stones still needed, thrown item name, next tier name.
     */
    private static final String FED_KEY =
            "message.teldavo_realm_expansion.spiritual_water.fed";
    /**
     * Argument: the rejected stack's hover name.
     */
    static final String STRONG_KEY =
            "message.teldavo_realm_expansion.spiritual_water.stone_too_strong";
    /** 池阶已到顶。 */
    static final String TOP_KEY =
            "message.teldavo_realm_expansion.spiritual_water.stones_top";

    /** 不能化水之石的下沉速度。 */
    static final double SINK_SPEED = -0.1;
    /**
     * Argument: the name of the tier the water has just reached.
     */
    private static final String ROSE_KEY =
            "message.teldavo_realm_expansion.spiritual_water.rose";
    /** 凡水尚未成灵泉时的进度提示。 */
    private static final String PLAIN_KEY =
            "message.teldavo_realm_expansion.spiritual_water.plain";
    /** 池上标牌：进度 / 所需 / 石名 / 下一阶。 */
    private static final String LABEL_KEY =
            "label.teldavo_realm_expansion.spiritual_water.fed";

    // ==================== 入水：开始观察 ====================

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        Level level = event.getLevel();
        // Only the server side watches entities; client copies are ignored.
        if (level.f_46443_) return;
        if (!(event.getEntity() instanceof ItemEntity item)) return;
        if (!watched(item.m_32055_())) return;
        String worldKey = key(level);
        Map<Integer, Soak> by = WATCHED.computeIfAbsent(worldKey, k -> new HashMap<>());
        // The cap is checked only here, so an entity refused while the table was full is never
        // picked up later, even after slots free up. putIfAbsent keeps an existing Soak for an id
        // that joins again.
        if (by.size() >= WATCH_CAP) return; // 盯的灵玉太多就不再加（每拍要扫的）
        by.putIfAbsent(item.m_19879_(), new Soak());
    }

    @SubscribeEvent
    public static void onTossed(ItemTossEvent event) {
        Player player = event.getPlayer();
        // Skips missing and client-side players. The mark goes into the entity's persistent data
        // so that tossed can read it later and giveBackLoose can copy it onto change.
        if (player == null || player.m_9236_().f_46443_) return;
        // FakePlayer 等自动投抛不算真投
        if (player instanceof FakePlayer) return;
        // 在实体上记下“亲手投掷”的标记
        event.getEntity().getPersistentData().m_128379_(TOSSED, true);
    }

    /** 该物是否带亲手投掷的标记（见 {@link Rules#playersOwn}）。 */
    static boolean tossed(ItemEntity item) {
        // Handles null, and an entity that was never marked reads as false.
        return item != null && item.getPersistentData().m_128471_(TOSSED);
    }

    // ==================== 离开：停止观察 ====================

    @SubscribeEvent
    public static void onEntityLeave(EntityLeaveLevelEvent event) {
        if (event.getLevel().f_46443_) return;
        Map<Integer, Soak> by = WATCHED.get(key(event.getLevel()));
        // Removing by entity id does nothing for entities that were never watched.
        if (by != null) by.remove(event.getEntity().m_19879_());
    }

    // ==================== 每 tick：逐个检查 ====================

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Runs once per tick, in the END phase, after the level has ticked its entities.
        if (event.phase != TickEvent.Phase.END) return;
        if (event.level.f_46443_) return;
        if (!(event.level instanceof ServerLevel level)) return;

        Map<Integer, Soak> by = WATCHED.get(key(level));
        if (by == null || by.isEmpty()) return;
        soak(level, by);
    }

    /** 卸载维度时清掉其观察表与投石记录。 */
    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        if (event.getLevel().m_5776_()) return;
        // Only the unloaded dimension's watch table is dropped, but forget clears the deposit
        // records for every dimension.
        WATCHED.remove(key(event.getLevel()));
        forget();
    }

    private static String key(LevelAccessor level) {
        // Accessors that are not a Level fall back to their string form as the key.
        return level instanceof Level real ? real.m_46472_().m_135782_().toString() : String.valueOf(level);
    }

    /** 条目快照，遍历时可删原表。 */
    static List<Map.Entry<Integer, Soak>> candidates(Map<Integer, Soak> by) {
        // soak iterates this copy so it can remove entries from the live HashMap without a
        // ConcurrentModificationException.
        return new ArrayList<>(by.entrySet());
    }

    private static void soak(ServerLevel level, Map<Integer, Soak> by) {
        for (Map.Entry<Integer, Soak> entry : candidates(by)) {
            // Entities are looked up by id on every tick, and ones that are gone or removed are
            // dropped from the table here instead of waiting for onEntityLeave.
            Entity raw = level.m_6815_(entry.getKey());
            if (!(raw instanceof ItemEntity item) || item.m_213877_()) {
                by.remove(entry.getKey());
                continue;
            }
            ItemStack stack = item.m_32055_();
            Soak soak = entry.getValue();
            // Resting entities and stacks that no longer qualify stay in the table, but their
            // count starts over.
            if (!watched(stack) || StoneSteeping.resting(item)) {
                soak.ticks = 0;
                continue;
            }
            BlockPos spot = spotFor(level, item);
            // No eligible water in the entity's block or the block below, or a thrower who may not
            // feed, also restarts the count without any hint.
            if (spot == null || !thrownByOneWhoMay(item)) {
                soak.ticks = 0;
                continue;
            }
            int[] stone = gradeAndLevel(stack);
            // Too-strong stones are pushed downward on every tick they are seen, but the hint
            // fires only while told is still false.
            if (stone == null || !Rules.makesWater(stone[0], stone[1])) {
                // 不能化水：沉底并提示一次
                sink(item);
                if (!soak.told) {
                    soak.told = true;
                    hiss(level, item, spot, Component.m_237110_(STRONG_KEY, stack.m_41786_()));
                }
                soak.ticks = 0;
                continue;
            }
            WaterGrade water = SpiritualWater.tierOf(level.m_8055_(spot));
            // A null tier means plain water, which is never capped here; only an existing
            // spiritual tier with no room above it is refused.
            if (water != null && !Rules.raisesTo(water.ordinal() + 1)) {
                // 池阶已到顶
                if (!soak.told) {
                    soak.told = true;
                    hiss(level, item, spot, Component.m_237110_(TOP_KEY, Component.m_237115_(water.nameKey())));
                }
                soak.ticks = 0;
                continue;
            }
            // With DISSOLVE_TICKS at 1, the first qualifying tick already reaches the threshold,
            // so a qualifying entity is poured on every tick.
            soak.ticks++;
            if (soak.ticks < DISSOLVE_TICKS) {
                if (soak.ticks % PULSE_TICKS == 0) stir(level, item, spot);
                continue;
            }
            // The count is reset before turn, so a refused pour simply tries again on the next
            // qualifying tick.
            soak.ticks = 0;
            turn(level, item, spot);
        }
    }

    /** 实体所在格或其下一格中可化水的水源；都不是则 null。 */
    private static BlockPos spotFor(Level level, ItemEntity item) {
        BlockPos at = item.m_20183_();
        // The entity's own block is tried first; the block below covers an entity whose position
        // lies in the block just above the source.
        if (eligible(level, at)) return at;
        BlockPos below = at.m_7495_();
        return eligible(level, below) ? below : null;
    }

    /** 水源方块，且为凡水或灵泉。 */
    static boolean eligible(Level level, BlockPos pos) {
        FluidState fluid = level.m_6425_(pos);
        // Flowing water never qualifies; only a source block of plain or spiritual water does.
        if (!fluid.m_76170_()) return false;
        return WaterTierLookup.isPlainWater(fluid) || WaterTierLookup.isSpiritual(fluid);
    }

    private static void stir(ServerLevel level, ItemEntity item, BlockPos spot) {
        level.m_8767_(ParticleTypes.f_123772_, item.m_20185_(), item.m_20186_() + 0.2, item.m_20189_(),
                4, 0.18, 0.1, 0.18, 0.0);
        level.m_8767_(ParticleTypes.f_123810_, item.m_20185_(), item.m_20186_() + 0.3, item.m_20189_(),
                2, 0.12, 0.05, 0.12, 0.01);
        level.m_5594_(null, spot, SoundEvents.f_144243_, SoundSource.BLOCKS, 0.25f, 1.6f);
    }

    /** 化掉水中实体的一部分灵玉，剩余留在原处，找零就地吐出。 */
    private static void turn(ServerLevel level, ItemEntity item, BlockPos spot) {
        // This is the entity's live stack, and it is shrunk in place by the number of items pour
        // used.
        ItemStack stack = item.m_32055_();
        Poured pay = pour(level, spot, stack);
        // A null result leaves the entity and its stack untouched.
        if (pay == null) return;
        stack.m_41774_(pay.items());
        if (stack.m_41619_()) {
            item.m_146870_();
        } else {
            // The shrunk stack is set back on the entity, and SteepingKept.hold is applied to what
            // remains.
            item.m_32045_(stack);
            SteepingKept.hold(item);
        }
        // Change is spawned at the entity's position only after the stack has been updated.
        giveChange(level, item, pay.change());
    }

    /** 一次投入用掉的物品数与应找回的灵气。 */
    record Poured(int items, long change) {}

    /** 把灵玉灌入该格：凡水累积到一阶所需即化为灵泉，灵泉则喂养抬阶；付不了则 null。 */
    static Poured pour(ServerLevel level, BlockPos spot, ItemStack stack) {
        // The stone is resolved in this order: pressed block, pond-paying leveled item, then the
        // stone that matches the item's registry path.
        WaterGrade.Stone pressed = SpiritStoneBlocks.stoneOf(stack);
        SpiritStoneLevels.Rung leveled = pressed != null ? null : SpiritStoneLevels.paysPond(stack);
        WaterGrade.Stone stone = pressed != null ? pressed
                : leveled != null ? leveled.stone()
                : WaterGrade.stoneOf(ForgeRegistries.ITEMS.getKey(stack.m_41720_()).m_135815_());
        if (stone == null) return null;
        // Value per item: a pressed block is its stone's worth times SpiritStoneBlocks.worth(), a
        // leveled item is its own worth, and a loose stone is its stone's worth.
        long each = pressed != null ? stone.worth() * SpiritStoneBlocks.worth()
                : leveled != null ? leveled.worth() : stone.worth();
        // stonesLeft divides by unit, so progress messages count leveled items in their own units
        // but count blocks in loose stones.
        long unit = leveled != null ? each : stone.worth();
        Component thrown = leveled != null ? stack.m_41720_().m_41466_() : stoneName(stone);
        WaterGrade before = SpiritualWater.tierOf(level.m_8055_(spot));
        WaterGrade.Stone rungStone;
        StonePrice.Payment pay;
        // Plain water stores its progress in PondCharges, keyed by packed position, because the
        // block has no tier yet.
        if (WaterTierLookup.isPlainWater(level.m_6425_(spot))) {
            WaterGrade first = WaterGrade.base();
            rungStone = first.stoneToReach();
            PondCharges charges = PondCharges.of(level);
            long need = StonePrice.rungPrice(first, 1);
            long have = charges.plain(spot.m_121878_());
            // Only the shortfall is requested: with a need of 1,000 and 400 already stored, pay is
            // asked to cover 600 from the stack's count at each per item.
            pay = StonePrice.pay(stack.m_41613_(), each, need - have);
            if (!pay.took()) return null;
            long now = have + pay.paid();
            // Reaching the need clears the stored charge and the label, then places the base
            // spiritual water source block with PLACE_FLAGS.
            if (now >= need) {
                charges.setPlain(spot.m_121878_(), 0L);
                PondLabels.clear(level, spot);
                level.m_7731_(spot, WaterTierLookup.base().m_76145_().m_76188_(), PLACE_FLAGS);
                tell(level, spot, Component.m_237110_(ROSE_KEY, Component.m_237115_(first.nameKey())));
            } else {
                // Below the need, the new total is stored and shown on the label at this spot.
                charges.setPlain(spot.m_121878_(), now);
                PondLabels.show(level, spot, label(now, need, rungStone, first));
                tell(level, spot, Component.m_237110_(PLAIN_KEY, StonePrice.stonesLeft(need - now, unit), thrown));
            }
        } else {
            // A spiritual pond can span several blocks, so labels go on the pond's core instead of
            // the block that was hit.
            BlockPos core = SpiritualWaterField.pondAt(level, spot).core();
            // Progress is expressed in the next tier's stone; with no next tier, it falls back to
            // the thrown stone.
            rungStone = before != null && before.next() != null ? before.next().stoneToReach() : stone;
            pay = SpiritualWater.feed(level, spot, each, stack.m_41613_());
            if (!pay.took()) return null;
            WaterGrade after = SpiritualWater.tierOf(level.m_8055_(spot));
            // A tier change is announced and the old label cleared; otherwise, if a next tier
            // exists, the current progress toward it is labelled and told.
            if (after != null && after != before) {
                PondLabels.clear(level, core);
                tell(level, spot, Component.m_237110_(ROSE_KEY, Component.m_237115_(after.nameKey())));
            } else if (before != null && before.next() != null) {
                SpiritualWater.Rung rung = SpiritualWater.rungAt(level, spot);
                if (rung != null) {
                    PondLabels.show(level, core, label(rung.have(), rung.need(), rung.up().stoneToReach(), rung.up()));
                    tell(level, spot, Component.m_237110_(FED_KEY,
                            Component.m_237115_(before.nameKey()),
                            StonePrice.stonesLeft(rung.left(), unit), thrown,
                            Component.m_237115_(rung.up().nameKey())));
                }
            }
        }
        // Whichever branch ran, the deposit is credited to the block that was hit, not the core,
        // with the amount paid and the items used.
        credit(level, spot, pay.paid(), pay.items());
        SpiritualLand.quicken(level, SpiritualWaterField.pondAt(level, spot).core(),
                StonePrice.rungStones(pay.paid(), rungStone.worth()));
        level.m_8767_(ParticleTypes.f_123748_, spot.m_123341_() + 0.5, spot.m_123342_() + 0.9, spot.m_123343_() + 0.5,
                12, 0.4, 0.3, 0.4, 0.0);
        level.m_8767_(ParticleTypes.f_123810_, spot.m_123341_() + 0.5, spot.m_123342_() + 1.0, spot.m_123343_() + 0.5,
                8, 0.3, 0.2, 0.3, 0.03);
        level.m_5594_(null, spot, SoundEvents.f_11736_, SoundSource.BLOCKS, 0.6f, 1.5f);
        // The items used and the change are returned, and the callers apply them to the stack and
        // to change.
        return new Poured(pay.items(), pay.change());
    }

    private static Component label(long have, long need, WaterGrade.Stone rungStone, WaterGrade up) {
        // have and need are shown as amounts of the rung stone through StonePrice.inStones,
        // followed by that stone's name and the next tier's name.
        return Component.m_237110_(LABEL_KEY,
                StonePrice.inStones(have, rungStone.worth()), StonePrice.inStones(need, rungStone.worth()),
                stoneName(rungStone), Component.m_237115_(up.nameKey()));
    }

    /** 把找零按各品灵玉吐回水中实体处。 */
    private static void giveChange(ServerLevel level, ItemEntity from, long worth) {
        if (worth <= 0L) return;
        // counts is indexed by Stone ordinal, with one entry for each grade of loose stone.
        int[] counts = StonePrice.change(worth);
        for (WaterGrade.Stone stone : WaterGrade.Stone.values()) {
            giveBackLoose(level, from, stone, counts[stone.ordinal()]);
        }
    }

    private static void giveBackLoose(ServerLevel level, ItemEntity from, WaterGrade.Stone stone, int count) {
        if (count <= 0) return;
        Item loose = SpiritStoneBlocks.looseStone(stone);
        if (loose == null) return;
        // Change is split into full stacks; the floor of 1 keeps the loop moving even if the
        // reported max stack size is 0.
        int most = Math.max(1, new ItemStack(loose).m_41741_());
        while (count > 0) {
            int some = Math.min(count, most);
            ItemEntity back = new ItemEntity(level, from.m_20185_(), from.m_20186_(), from.m_20189_(),
                    new ItemStack(loose, some), 0.0, 0.0, 0.0);
            back.m_32060_();
            // 找零沿用原投者与投掷标记
            Entity thrower = from.m_19749_();
            // Because the owner and toss mark are copied, change that lands in the same water can
            // pass thrownByOneWhoMay again once onEntityJoin starts watching it.
            if (thrower != null) back.m_32052_(thrower.m_20148_());
            if (tossed(from)) back.getPersistentData().m_128379_(TOSSED, true);
            level.m_7967_(back);
            count -= some;
        }
    }

    /** 手持灵玉直接点入水源：创造模式不消耗手中物品。 */
    static boolean setByHand(ServerLevel level, Player player, InteractionHand hand, BlockPos spot) {
        ItemStack held = player.m_21120_(hand);
        if (!dissolves(held) || !eligible(level, spot)) return false;
        // In creative mode the pour runs on a copy, so the held stack keeps its count.
        boolean keeps = player.m_150110_().f_35937_;
        Poured poured = pour(level, spot, keeps ? held.m_41777_() : held);
        // Returning false leaves the held stack unchanged.
        if (poured == null) return false;
        if (!keeps) held.m_41774_(poured.items());
        giveChangeTo(player, poured.change());
        return true;
    }

    /** 找零直接进背包，放不下则丢在脚下。 */
    private static void giveChangeTo(Player player, long worth) {
        if (worth <= 0L) return;
        int[] counts = StonePrice.change(worth);
        for (WaterGrade.Stone stone : WaterGrade.Stone.values()) {
            int count = counts[stone.ordinal()];
            Item loose = SpiritStoneBlocks.looseStone(stone);
            if (count <= 0 || loose == null) continue;
            int most = Math.max(1, new ItemStack(loose).m_41741_());
            while (count > 0) {
                int some = Math.min(count, most);
                ItemStack back = new ItemStack(loose, some);
                // Whatever the inventory refuses is dropped at the player's feet.
                if (!player.m_150109_().m_36054_(back)) player.m_36176_(back, false);
                count -= some;
            }
        }
    }

    private static void sink(ItemEntity item) {
        Vec3 was = item.m_20184_();
        // Horizontal speed is halved and vertical speed is forced to SINK_SPEED on each call, so a
        // rejected stone keeps settling instead of floating.
        item.m_20334_(was.f_82479_ * 0.5, SINK_SPEED, was.f_82481_ * 0.5);
    }

    /** 拒收：冒烟嘶声，并把原因告知投者（或附近的玩家）。 */
    private static void hiss(ServerLevel level, ItemEntity item, BlockPos spot, Component what) {
        level.m_8767_(ParticleTypes.f_123796_, item.m_20185_(), spot.m_123342_() + 1.0, item.m_20189_(),
                10, 0.2, 0.1, 0.2, 0.01);
        level.m_8767_(ParticleTypes.f_123772_, item.m_20185_(), spot.m_123342_() + 0.9, item.m_20189_(),
                10, 0.2, 0.1, 0.2, 0.0);
        level.m_5594_(null, spot, SoundEvents.f_11937_, SoundSource.BLOCKS, 1.0f, 2.0f);
        // A throwing player gets the reason directly; otherwise it goes to the nearest player
        // within 16 blocks.
        if (item.m_19749_() instanceof Player player) {
            player.m_5661_(what, true);
        } else {
            tell(level, spot, what);
        }
    }

    private static Component stoneName(WaterGrade.Stone stone) {
        // Stone names come from the cultivation mod's item translation keys, built from the
        // stone's path.
        return Component.m_237115_("item.teldavo_cultivation." + stone.path());
    }

    /** 告知 16 格内最近的玩家。 */
    private static void tell(ServerLevel level, BlockPos spot, Component what) {
        // Distance is measured from the block centre, and the message is dropped when no player is
        // in range.
        Player near = level.m_45924_(spot.m_123341_() + 0.5, spot.m_123342_() + 0.5, spot.m_123343_() + 0.5,
                16.0, false);
        if (near != null) near.m_5661_(what, true);
    }

    public static void register(IEventBus modBus) {
        // The static handlers are registered on the Forge game bus, where the entity, toss, tick
        // and level-unload events are posted.
        MinecraftForge.EVENT_BUS.register(SpiritStoneDissolve.class);
    }
}
