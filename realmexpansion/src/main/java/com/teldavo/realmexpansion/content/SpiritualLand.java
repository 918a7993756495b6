/*
 * Registers the spiritual land content: a special grass block, bright and demonic grass, farmland
 * and paths for each grade, and a herb, log and leaves for each element. It also implements how a
 * spring converts the ground and plants around it. Every block and item goes through two
 * DeferredRegisters, so the RegistryObject maps fill during static initialization, but their get()
 * works only after register() has hooked them to the mod bus. serve runs one beat for a pond: it
 * spends a baseline for the pond's grade plus credit stored by quicken on random open-sky spots
 * and hands each spot to turn. turn picks one conversion by block type, Turning.becomes keeps
 * spiritual and demonic ground from dropping in grade, and settle reconciles new element leaves
 * with their neighbours. SERVED and CREDIT are static and shared by every level, keyed by
 * dimension id and packed core position.
 */
package com.teldavo.realmexpansion.content;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DirtPathBlock;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.TallGrassBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraftforge.common.IPlantable;
import net.minecraftforge.common.PlantType;
import net.minecraftforge.common.ToolAction;
import net.minecraftforge.common.ToolActions;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * 灵地：灵草块、分阶灵地/魔地、灵田、灵路，以及五行灵草、仙木与仙木叶。
 * 泉源按阶把周围的地、草、树逐步化为灵地。
 */
public final class SpiritualLand {

    /**
     * Only static members live here, so no instance is ever made.
     */
    private SpiritualLand() {
    }

    // ====================================================================
    // 一、方块
    // ====================================================================

    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS,
            "teldavo_realm_expansion");
    /**
     * Both registers use the same namespace, and nothing in them is registered until register
     * attaches them to the mod bus.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS,
            "teldavo_realm_expansion");

    /** 灵草块的颜色 */
    public static final int GRASS_COLOR = 0x4A7BFF;

    /**
     * spiritualGradeOf reports this block as WaterGrade.IMMORTAL, while tilled and flattened
     * refuse to convert it.
     */
    public static final RegistryObject<Block> GRASS_BLOCK = BLOCKS.register("spiritual_grass_block",
            LevitatingGrass.GrassBlock::new);
    /**
     * The supplier calls GRASS_BLOCK.get() only when the item itself is built, which happens after
     * the block has been registered.
     */
    public static final RegistryObject<Item> GRASS_BLOCK_ITEM = ITEMS.register("spiritual_grass_block",
            () -> new LevitatingGrass.GrassItem(GRASS_BLOCK.get()));

    // --- 五行灵草 / 木 / 叶：每行一份 ---

    public static final Map<Element, RegistryObject<Block>> HERBS = new EnumMap<>(Element.class);
    /**
     * Like the other element maps next to it, this one gets exactly one entry per Element from the
     * static block below, in enum order since it is an EnumMap.
     */
    public static final Map<Element, RegistryObject<Item>> HERB_ITEMS = new EnumMap<>(Element.class);
    public static final Map<Element, RegistryObject<Block>> LOGS = new EnumMap<>(Element.class);
    public static final Map<Element, RegistryObject<Item>> LOG_ITEMS = new EnumMap<>(Element.class);
    public static final Map<Element, RegistryObject<Block>> LEAVES = new EnumMap<>(Element.class);
    public static final Map<Element, RegistryObject<Item>> LEAF_ITEMS = new EnumMap<>(Element.class);

    static {
        // Each element registers three blocks and three items, with names ending in the element's
        // word, such as spiritual_herb_metal, spiritual_log_metal and spiritual_leaves_metal.
        for (Element e : Element.values()) {
            // 灵草：原版「高草」的行为
            final var herb = BLOCKS.<Block>register("spiritual_herb_" + e.word,
                    () -> new TallGrassBlock(BlockBehaviour.Properties.m_284310_()
                            .m_284180_(MapColor.f_283915_).m_280170_()
                            .m_60910_().m_60966_().m_60918_(SoundType.f_56740_)
                            .m_222979_(BlockBehaviour.OffsetType.XYZ)
                            .m_278166_(PushReaction.DESTROY)));
            // The RegistryObject goes into the map right away, but get() on it is only valid after
            // registration.
            HERBS.put(e, herb);
            // The item supplier captures both herb and e, so each herb item knows its own element
            // for HerbItem's qi reward.
            HERB_ITEMS.put(e, ITEMS.register("spiritual_herb_" + e.word, () -> new HerbItem(herb.get(), e)));

            // 仙木原木
            final var log = BLOCKS.<Block>register("spiritual_log_" + e.word,
                    () -> new ElementLog(e, BlockBehaviour.Properties.m_284310_()
                            .m_284180_(MapColor.f_283825_)
                            .m_60978_(2.0F).m_60918_(SoundType.f_56736_)));
            // treeElement and turn look up the log for an element through this map.
            LOGS.put(e, log);
            // The key "wood" is what LookItem reads back from BlockStateTag and what
            // fillCreativeTab writes for each bark variant.
            LOG_ITEMS.put(e, ITEMS.register("spiritual_log_" + e.word,
                    () -> new LookItem(log.get(), "wood")));

            // 仙木叶：不挡视线、不让生物生成
            final var leaves = BLOCKS.<Block>register("spiritual_leaves_" + e.word,
                    () -> new ElementLeaves(e, BlockBehaviour.Properties.m_284310_()
                            .m_284180_(MapColor.f_283915_)
                            .m_60978_(0.2F).m_60977_().m_60918_(SoundType.f_56740_)
                            .m_60955_().m_60922_((s, l, p, t) -> false)
                            .m_60960_((s, l, p) -> false)
                            .m_60971_((s, l, p) -> false)
                            .m_278166_(PushReaction.DESTROY)));
            // turn and settle look up an element's leaves through this map, and leavesOf builds
            // its state from the entry.
            LEAVES.put(e, leaves);
            // Leaf items use the key "kind", which matches the tooltip fallback in LookItem to oak
            // leaves.
            LEAF_ITEMS.put(e, ITEMS.register("spiritual_leaves_" + e.word,
                    () -> new LookItem(leaves.get(), "kind")));
        }
    }

    /** 五行 */
    public enum Element {
        /**
         * Declaration order fixes ordinal(), and of() indexes values() by it, so reordering these
         * constants changes which element every coordinate gets.
         */
        METAL("metal", 0xE4E8F2), WOOD("wood", 0x5CC85C), WATER("water", 0x4A8CFF),
        FIRE("fire", 0xFF6A3C), EARTH("earth", 0xC8A04A);

        /**
         * Lowercase word used in the registry names of herbs, logs and leaves.
         */
        public final String word;
        public final int color;

        Element(String word, int color) {
            this.word = word;
            this.color = color;
        }

        /** 由坐标哈希定五行 */
        public static Element of(int x, int z) {
            Element[] all = values();
            // floorMod keeps the index in 0..4 even when the hash is negative; for example,
            // hash(0, 0) is 0, which picks METAL.
            return all[Math.floorMod(hash(x, z), all.length)];
        }

        /**
         * Int multiplication wraps on overflow and >>> shifts in zeros, so the result depends only
         * on x and z and stays the same across worlds.
         */
        public static int hash(int x, int z) {  // 纯坐标哈希，与 seed 无关
            int h = x * 12143 + z * 28463;
            h ^= h >>> 13;
            h *= 0x5bd1e995;
            h ^= h >>> 15;
            return h;
        }

        /**
         * Every element returns 40, which HerbItem passes to CultivationBridge.absorb when the
         * herb is eaten.
         */
        public int herbQi() {
            return 40 + 0;
        }
    }

    /** 分阶灵地 / 魔地：头顶无遮盖才冒光 */
    public static final class LandGrass extends Block {
        /**
         * Grade and the demonic flag are fixed per registered block, so each grade/flag pair is
         * its own block rather than a state property.
         */
        private final WaterGrade grade;
        private final boolean demonic;

        /**
         * Map colour depends on the demonic flag; hardness 0.6 and the sound are shared by both
         * kinds.
         */
        LandGrass(WaterGrade grade, boolean demonic) {
            super(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(demonic ? MapColor.f_283909_ : MapColor.f_283869_)
                    .m_60978_(0.6F).m_60918_(SoundType.f_56740_));
            this.grade = grade;
            this.demonic = demonic;
        }

        public WaterGrade grade() {
            return grade;
        }

        public boolean demonic() {
            return demonic;
        }

        /** 阶越高，光点越密；魔地用另一种粒子 */
        @Override
        public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
            // One roll in max(4, 40 - 5 × ordinal) emits a particle: ordinal 0 gives 1 in 40,
            // ordinal 4 gives 1 in 20, and from ordinal 8 up the floor of 4 applies.
            if (random.m_188503_(Math.max(4, 40 - 5 * grade.ordinal())) != 0)
                return;
            // Stops when the state above fails m_60795_, which is how the class doc's "uncovered
            // above" rule is checked.
            if (!level.m_8055_(pos.m_7494_()).m_60795_())
                return;
            // The particle is placed at a random x and z within the block's top face, just above
            // it at y + 1.05, drifting up at 0.01; demonic ground uses a different particle type.
            level.m_7106_(demonic ? ParticleTypes.f_123784_ : ParticleTypes.f_123810_,
                    pos.m_123341_() + random.m_188500_(), pos.m_123342_() + 1.05, pos.m_123343_() + random.m_188500_(),
                    0.0, 0.01, 0.0);
        }
    }

    /**
     * These blank finals are assigned in the static block below; static initializers run top to
     * bottom, so the element maps are filled first.
     */
    public static final Map<WaterGrade, RegistryObject<Block>> GRADED_GRASS;
    public static final Map<WaterGrade, RegistryObject<Item>> GRADED_GRASS_ITEMS;
    public static final Map<WaterGrade, RegistryObject<Block>> DEMONIC_GRASS;
    public static final Map<WaterGrade, RegistryObject<Item>> DEMONIC_GRASS_ITEMS;
    static {
        GRADED_GRASS = new EnumMap<>(WaterGrade.class);
        GRADED_GRASS_ITEMS = new EnumMap<>(WaterGrade.class);
        DEMONIC_GRASS = new EnumMap<>(WaterGrade.class);
        DEMONIC_GRASS_ITEMS = new EnumMap<>(WaterGrade.class);
        // For each grade, two blocks are registered: gradeWord prefixes the names, so IMMORTAL
        // gives immortal_spiritual_grass_block and immortal_demonic_grass_block.
        for (WaterGrade b : WaterGrade.values()) {
            String w = gradeWord(b);
            final var bright = BLOCKS.<Block>register(w + "_spiritual_grass_block",
                    () -> new LandGrass(b, false));
            // The bright grass map also supplies untilled(), the state that farmland and paths
            // fall back to.
            GRADED_GRASS.put(b, bright);
            GRADED_GRASS_ITEMS.put(b, ITEMS.register(w + "_spiritual_grass_block",
                    () -> new BlockItem(bright.get(), new Item.Properties())));
            final var dark = BLOCKS.<Block>register(w + "_demonic_grass_block",
                    () -> new LandGrass(b, true));
            // turnDemonic places states from this map.
            DEMONIC_GRASS.put(b, dark);
            DEMONIC_GRASS_ITEMS.put(b, ITEMS.register(w + "_demonic_grass_block",
                    () -> new BlockItem(dark.get(), new Item.Properties())));
        }
    }

    /**
     * Farmland and paths are filled one per grade, the same way as the grass maps above.
     */
    public static final Map<WaterGrade, RegistryObject<Block>> FARMLAND;
    public static final Map<WaterGrade, RegistryObject<Item>> FARMLAND_ITEMS;
    public static final Map<WaterGrade, RegistryObject<Block>> PATHS;
    public static final Map<WaterGrade, RegistryObject<Item>> PATH_ITEMS;
    static {
        FARMLAND = new EnumMap<>(WaterGrade.class);
        FARMLAND_ITEMS = new EnumMap<>(WaterGrade.class);
        PATHS = new EnumMap<>(WaterGrade.class);
        PATH_ITEMS = new EnumMap<>(WaterGrade.class);
        for (WaterGrade b : WaterGrade.values()) {
            String w = gradeWord(b);
            // Each farmland block keeps its own grade, which spiritualGradeOf and the growth boost
            // read.
            final var block = BLOCKS.<Block>register(w + "_spiritual_farmland",
                    () -> new SpiritualFarmland(b));
            FARMLAND.put(b, block);
            FARMLAND_ITEMS.put(b, ITEMS.register(w + "_spiritual_farmland",
                    () -> new BlockItem(block.get(), new Item.Properties())));
            // Each path block keeps its grade, so flattening and reverting stay within the same
            // grade.
            final var path = BLOCKS.<Block>register(w + "_spiritual_path",
                    () -> new SpiritualPath(b));
            PATHS.put(b, path);
            PATH_ITEMS.put(b, ITEMS.register(w + "_spiritual_path",
                    () -> new BlockItem(path.get(), new Item.Properties())));
        }
    }

    public static String gradeWord(WaterGrade b) {
        return b.name().toLowerCase(Locale.ROOT);
    }

    /** 灵地（草、田、路、灵草块）的阶；魔地与其他方块为 null */
    public static WaterGrade spiritualGradeOf(BlockState state) {
        // Checks run in order: bright grass, farmland, path, then the special grass block;
        // anything else gives null.
        Block b = state.m_60734_();
        // Demonic LandGrass deliberately yields null here, so tilling, flattening and
        // isSpiritualLand ignore demonic ground.
        if (b instanceof LandGrass lg)
            return lg.demonic() ? null : lg.grade();
        if (b instanceof SpiritualFarmland sf)
            return sf.grade();
        if (b instanceof SpiritualPath sp)
            return sp.grade();
        // The special grass block has no grade field and is treated as the IMMORTAL grade.
        return state.m_60713_(GRASS_BLOCK.get()) ? WaterGrade.IMMORTAL : null;
    }

    /** 魔地的阶；非魔地为 null */
    public static WaterGrade demonicGradeOf(BlockState state) {
        // The mirror of spiritualGradeOf: only demonic LandGrass returns its grade.
        if (state.m_60734_() instanceof LandGrass lg)
            return lg.demonic() ? lg.grade() : null;
        return null;
    }

    /** 同阶灵地的默认状态 */
    static BlockState untilled(WaterGrade grade) {
        // Always the bright grass of that grade, never demonic, which is why reverted farmland or
        // path comes back spiritual.
        return GRADED_GRASS.get(grade).get().m_49966_();
    }

    /** 灵田/灵路退回同阶灵地 */
    static void untill(BlockState state, Level level, BlockPos pos) {
        // A state with no spiritual grade is left untouched.
        WaterGrade grade = spiritualGradeOf(state);
        if (grade == null)
            return;
        // Block.m_49897_ is given the old and new states before the new state is set, then a game
        // event is sent with a null source entity and the new state.
        BlockState after = Block.m_49897_(state, untilled(grade), level, pos);
        level.m_46597_(pos, after);
        level.m_220407_(GameEvent.f_157792_,
                pos,
                GameEvent.Context.m_223719_(null, after));
    }

    /** 锄过之后的灵田；不能翻的为 null */
    public static BlockState tilled(BlockState state) {
        // Farmland and the special grass block are turned away before grade lookup, so paths and
        // bright grass are what can be tilled.
        if (state.m_60734_() instanceof SpiritualFarmland || state.m_60713_(GRASS_BLOCK.get()))
            return null;  // 灵田与灵草块不再翻
        // For example, a bright grass or a path of some grade tills into farmland of the same
        // grade; demonic grass gives null here.
        WaterGrade grade = spiritualGradeOf(state);
        if (grade == null)
            return null;
        return FARMLAND.get(grade).get().m_49966_();
    }

    /** 铲过之后的灵路；不能铲的为 null */
    public static BlockState flattened(BlockState state) {
        Block fb = state.m_60734_();
        // Farmland, existing paths and the special grass block cannot be flattened, so only bright
        // LandGrass becomes a path.
        if (fb instanceof SpiritualFarmland || fb instanceof SpiritualPath || state.m_60713_(GRASS_BLOCK.get()))
            return null;
        WaterGrade grade = spiritualGradeOf(state);
        if (grade == null)
            return null;
        return PATHS.get(grade).get().m_49966_();
    }

    // ====================================================================
    // 二、五行识别
    // ====================================================================

    /** 五行灵草、仙木、仙木叶所属的五行；其他方块为 null */
    public static Element elementOf(BlockState state) {
        // Scans elements in order and checks all three of each element's blocks; the first match
        // wins, and a block belonging to none gives null.
        for (Element e : Element.values())
            if (state.m_60713_(HERBS.get(e).get()) || state.m_60713_(LOGS.get(e).get())
                    || state.m_60713_(LEAVES.get(e).get()))
                return e;
        return null;
    }

    // ====================================================================
    // 三、泉源化地
    // ====================================================================

    /** 本刻已服务过的泉源，每源每刻只服务一次 */
    private static final Set<Served> SERVED = new HashSet<>();
    /**
     * MIN_VALUE never equals a real game time, so the first serve call always clears SERVED and
     * records the current time.
     */
    private static long servedAt = Long.MIN_VALUE;

    /** 各泉源积下、尚未用掉的机会数 */
    private static final Map<Served, Integer> CREDIT = new HashMap<>();

    /** 化地的节奏：每拍基线机会数与积欠的动用上限 */
    public static final class Pace {
        /** 每拍基线机会数（再乘阶与速度） */
        public static final int TRIES_PER_BEAT = 4;
        /** 每块灵石折合的机会数 */
        public static final int TRIES_PER_STONE = 20;
        /** 每拍最多动用的积欠 */
        public static final int CREDIT_PER_BEAT = 40;

        /**
         * Holds only constants and static helpers, so it is never instantiated.
         */
        private Pace() {
        }

        /** 该阶泉源每拍的基线机会数 */
        public static int triesFor(WaterGrade tier) {
            // A null tier or a non-positive speed setting both mean no baseline tries.
            if (tier == null)
                return 0;
            double m = WaterNumbers.terraformSpeed;
            if (m <= 0)
                return 0;
            // The baseline is 4 × (1 + ordinal) × speed, rounded; for example, ordinal 2 at speed
            // 1.5 gives 4 × 3 × 1.5 = 18.
            return Math.max(0, (int) Math.round(TRIES_PER_BEAT * (1 + tier.ordinal()) * m));
        }

        /**
         * 基线 {@code own} 加上至多 {@link #CREDIT_PER_BEAT} 的积欠 {@code owed}；
         * {@code [0]}=本拍机会数，{@code [1]}=剩余积欠。
         */
        public static int[] spend(int own, int owed) {
            // Credit drawn each beat is capped at 40, so a large deposit is spread over several
            // beats.
            int cap = CREDIT_PER_BEAT;
            // Negative owed clamps to 0 here.
            int pay = Math.max(0, Math.min(owed, cap));
            // For example, spend(18, 55) pays 40 and returns {58, 15}; spend(-3, 10) returns {10,
            // 0}, because own is clamped to zero.
            return new int[] { Math.max(0, own) + pay, Math.max(0, owed - pay) };
        }
    }

    /**
     * A record gives value equality and a hash, so two Served built from the same dimension id and
     * packed position act as the same set and map key.
     */
    private record Served(String dim, long core) {
    }

    /** 投入灵石：每块折 {@link Pace#TRIES_PER_STONE} 次机会，记入该泉源的积欠 */
    public static void quicken(Level level, BlockPos core, int stones) {
        // Ignored when level.f_46443_ is set or when no stones are given, so credit only builds on
        // the server side.
        if (level == null || level.f_46443_ || stones <= 0) return;
        Served k = new Served(level.m_46472_().m_135782_().toString(), core.m_121878_());
        // merge adds to any existing balance; for example, 3 stones add 60 tries to whatever the
        // pond is already owed.
        CREDIT.merge(k, stones * Pace.TRIES_PER_STONE, Integer::sum);
    }

    /** 此泉源账上剩余的机会数 */
    public static int credit(Level level, BlockPos core) {
        // A null level reads as zero credit instead of failing.
        if (level == null) return 0;
        // Uses the same key shape as quicken and serve, so all three see the same balance.
        return CREDIT.getOrDefault(new Served(level.m_46472_().m_135782_().toString(), core.m_121878_()), 0);
    }

    /** 清空所有记录 */
    public static void forget() { SERVED.clear(); CREDIT.clear(); }

    /**
     * 泉源一拍：在泉的范围内随机取点，对露天的点调用 {@link #turn}。
     * 机会数见 {@link Pace}。
     */
    public static void serve(ServerLevel sl, SpiritualWaterField.Pond p) {
        // Returns early on null inputs, on a pond whose projects() is false, or when terraforming
        // is turned off.
        if (sl == null || p == null || !p.projects()) return;
        if (!WaterNumbers.terraform) return;
        // SERVED holds only the current game time's keys; it is cleared whenever the time changes,
        // so the same pond can run again on the next tick.
        long now = sl.m_46467_();
        if (now != servedAt) { SERVED.clear(); servedAt = now; }
        Served key = new Served(sl.m_46472_().m_135782_().toString(), p.core().m_121878_());
        // add returns false for a key already in the set, so a second call for the same pond in
        // the same tick does nothing.
        if (!SERVED.add(key)) return;  // 本刻已服务过

        // The baseline for the tier and the stored credit are combined by spend, and the leftover
        // credit is written back before any blocks change.
        int own = Pace.triesFor(p.tier());
        int credit = CREDIT.getOrDefault(key, 0);
        var sp = Pace.spend(own, credit);
        int n = sp[0];
        // An empty balance removes the key, so CREDIT only holds ponds that still have credit.
        if (sp[1] <= 0) CREDIT.remove(key);
        else CREDIT.put(key, sp[1]);
        if (n <= 0) return;

        RandomSource r = sl.m_213780_();
        int reach = p.reach();
        SpiritualWaterField.Box b = p.box();
        // The sampling box is the pond's box grown by reach on every side; for example, a box from
        // 10 to 12 with reach 3 gives an origin of 7 and an extent of 12 + 1 + 3 - 7 = 9, so x is
        // drawn from [7, 16).
        double ox = b.minX() - reach, oy = b.minY() - reach, oz = b.minZ() - reach;
        double ex = b.maxX() + 1 + reach - ox, ey = b.maxY() + 1 + reach - oy, ez = b.maxZ() + 1 + reach - oz;
        var mp = new BlockPos.MutableBlockPos();
        // Each of the n tries is one random sample, and samples that are outside the pond or not
        // open to the sky use up a try without changing anything.
        for (int i = 0; i < n; i++) {
            double x = ox + r.m_188500_() * ex, y = oy + r.m_188500_() * ey, z = oz + r.m_188500_() * ez;
            // covers() is checked on the raw doubles before they are snapped to a block position.
            if (!p.covers(x, y, z)) continue;
            mp.m_122169_(x, y, z);
            if (!sl.m_46805_(mp)) continue;  // 只处理露天的位置
            // One mutable position is reused across iterations, and turn receives the value of
            // mp.m_7949_().
            turn(sl, mp.m_7949_(), r, p.tier());
        }
    }

    /** 草方块与灵地/魔地的地类 */
    static Turning.Ground groundOf(BlockState state) {
        // The block tested here counts as PLAIN, and LandGrass is SPIRITUAL or DEMONIC by its
        // flag; anything else is not ground by this test.
        if (state.m_60713_(Blocks.f_50440_))
            return Turning.Ground.PLAIN;
        if (state.m_60734_() instanceof LandGrass lg)
            return lg.demonic() ? Turning.Ground.DEMONIC : Turning.Ground.SPIRITUAL;
        return null;
    }

    static WaterGrade gradeOfGround(BlockState state) {
        // The grade comes only from LandGrass; plain ground has none, which Turning.becomes does
        // not need for PLAIN.
        return state.m_60734_() instanceof LandGrass lg ? lg.grade() : null;
    }

    /** 泥土、砂土、灰化土、缠根泥土 */
    static boolean isBareSoil(BlockState state) {
        return state.m_60713_(Blocks.f_50493_) || state.m_60713_(Blocks.f_50546_) || state.m_60713_(Blocks.f_50599_)
                || state.m_60713_(Blocks.f_152549_);
    }

    /** 地类；裸土要头顶通透且光照不低于 9 才算凡草地 */
    static Turning.Ground groundAt(LevelReader level, BlockPos pos, BlockState state) {
        // Ground already classified, or any block that is not bare soil, is returned as is; only
        // bare soil needs the extra test of the space above.
        Turning.Ground g = groundOf(state);
        if (g != null || !isBareSoil(state))
            return g;
        BlockPos up = pos.m_7494_();
        BlockState above = level.m_8055_(up);
        // The block above must have a fluid state that passes m_76178_, and must pass either
        // m_60795_ or m_247087_; otherwise the soil is not ground.
        if (!above.m_60819_().m_76178_() || !(above.m_60795_() || above.m_247087_()))
            return null;
        // The light value at the block above must be at least 9 for bare soil to count as plain
        // grass ground.
        return level.m_46803_(up) >= 9 ? Turning.Ground.PLAIN : null;
    }

    /**
     * 按泉的阶把一格化为灵地、灵田、灵路、灵草、仙木或仙木叶。
     *
     * @return 是否改变了格子
     */
    public static boolean turn(ServerLevel sl, BlockPos pos, RandomSource r, WaterGrade grade) {
        // top0 is the original state and top is the replacement; the first branch that matches
        // decides, so this order matters when a block would match several branches.
        BlockState top0 = sl.m_8055_(pos);
        BlockState top = null;
        Turning.Ground ground = groundAt(sl, pos, top0);
        if (ground != null) {
            // Ground becomes bright grass at the grade Turning.becomes returns; for example, plain
            // ground under an ordinal-3 spring goes straight to grade 3, and grade-3 spiritual
            // ground under the same spring stays as it is.
            WaterGrade to = Turning.becomes(ground, gradeOfGround(top0), grade, false);
            top = to == null ? null : GRADED_GRASS.get(to).get().m_49966_();
        } else if (top0.m_60713_(Blocks.f_50093_) || top0.m_60734_() instanceof SpiritualFarmland) {
            WaterGrade to = Turning.becomes(top0.m_60713_(Blocks.f_50093_) ? Turning.Ground.PLAIN : Turning.Ground.SPIRITUAL, spiritualGradeOf(top0), grade, false);
            top = to == null ? null : FARMLAND.get(to).get().m_49966_();
        } else if (top0.m_60713_(Blocks.f_152481_) || top0.m_60734_() instanceof SpiritualPath) {
            WaterGrade to = Turning.becomes(top0.m_60713_(Blocks.f_152481_) ? Turning.Ground.PLAIN : Turning.Ground.SPIRITUAL, spiritualGradeOf(top0), grade, false);
            top = to == null ? null : PATHS.get(to).get().m_49966_();
        } else if (top0.m_60713_(Blocks.f_50034_) || top0.m_60713_(Blocks.f_50035_)
                || top0.m_60713_(Blocks.f_50359_) || top0.m_60713_(Blocks.f_50360_)) {
            // For a two-block plant seen at its upper half, the position and state shift to the
            // lower half, so the herb is placed there.
            if ((top0.m_60713_(Blocks.f_50359_) || top0.m_60713_(Blocks.f_50360_))
                    && top0.m_61143_(DoublePlantBlock.f_52858_) == DoubleBlockHalf.UPPER) {
                pos = pos.m_7495_();  // a two-block plant turns from its lower half
                top0 = sl.m_8055_(pos);
            }
            // PlaceElements.at picks the element from the position, so the herb that replaces the
            // plant depends on where it grows.
            top = HERBS.get(PlaceElements.at(sl, pos)).get().m_49966_();
        } else if (SpiritualSea.turns(top0)) {
            // Sea and flower blocks are converted by their own classes; the event with the old
            // state's id runs only when their turn reports a change, and this method returns early
            // without the sound or settle steps.
            if (!SpiritualSea.turn(sl, pos, top0)) return false;
            sl.m_46796_(2001, pos, Block.m_49956_(top0));
            return true;
        } else if (SpiritualFlowers.turns(top0)) {
            if (!SpiritualFlowers.turn(sl, pos, top0)) return false;
            sl.m_46796_(2001, pos, Block.m_49956_(top0));
            return true;
        } else if (top0.m_204336_(BlockTags.f_13106_)) {
            // Returns false for any block that FruitTrees.bearsFruit reports as part of a
            // fruit-bearing tree.
            if (FruitTrees.bearsFruit(sl, pos)) return false;  // 结果的树不动
            Element e = treeElement(sl, pos, false);
            // A log from another element or from vanilla becomes this element's log, keeping its
            // bark look and, when the old state has one, its axis.
            if (!top0.m_60713_(LOGS.get(e).get())) {
                top = LOGS.get(e).get().m_49966_().m_61124_(TreeLooks.WOOD, woodOf(top0));
                if (top0.m_61138_(RotatedPillarBlock.f_55923_))
                    top = top.m_61124_(RotatedPillarBlock.f_55923_, top0.m_61143_(RotatedPillarBlock.f_55923_));
            } else if (top0.m_61143_(TreeLooks.WOOD) == TreeLooks.Wood.OAK_LOG) {
                // 仍是橡木皮的仙木：随轴向邻木的皮色
                TreeLooks.Wood along = woodAlong(sl, pos, top0);
                if (along != null && along != TreeLooks.Wood.OAK_LOG)
                    top = top0.m_61124_(TreeLooks.WOOD, along);
            }
        } else if (top0.m_204336_(BlockTags.f_13035_)) {
            if (FruitTrees.bearsFruit(sl, pos)) return false;
            Element e = treeElement(sl, pos, true);
            if (!top0.m_60713_(LEAVES.get(e).get())) {
                // Other leaves become this element's leaves with the same leaf kind; leaves
                // already of this element are left alone.
                top = leavesOf(e, leavesKindOf(top0));
            }
        }
        if (top == null) return false;

        // Flag 3 is passed when the new state is set; the level event 2001 carries the old state's
        // id, and a sound plays on one roll in 4.
        sl.m_7731_(pos, top, 3);
        sl.m_46796_(2001, pos, Block.m_49956_(top0));
        if (r.m_188503_(4) == 0)
            sl.m_5594_(null, pos, SoundEvents.f_144243_, SoundSource.BLOCKS, 0.15F, 1.8F);

        // New element leaves are checked right away against their neighbours, which can replace or
        // burn them.
        if (top.m_60734_() instanceof ElementLeaves) settle(sl, pos);
        return true;
    }

    /** 魔源在周围随机几格化出魔地；阶越高，范围越大、次数越多 */
    public static void turnDemonic(ServerLevel sl, BlockPos source, WaterGrade grade, RandomSource r) {
        // The radius is 2 + 2 × ordinal and the tries are 1 + ordinal / 2 in integer division; for
        // example, ordinal 3 gives radius 8 and 2 tries, each offset within ±8 on x and z and ±2
        // on y.
        int radius = 2 + 2 * grade.ordinal();
        int tries = 1 + grade.ordinal() / 2;
        for (int i = 0; i < tries; i++) {
            BlockPos at = source.m_7918_(r.m_188503_(2 * radius + 1) - radius, r.m_188503_(5) - 2,
                    r.m_188503_(2 * radius + 1) - radius);
            // Spots that fail sl.m_46749_ are skipped, so the check happens before the block state
            // is read.
            if (!sl.m_46749_(at)) continue;
            BlockState s = sl.m_8055_(at);
            Turning.Ground ground = groundAt(sl, at, s);
            if (ground == null) continue;
            // With demonic true, plain ground takes the source's grade, and existing spiritual or
            // demonic ground changes only when the source's grade is higher.
            WaterGrade to = Turning.becomes(ground, gradeOfGround(s), grade, true);
            if (to == null) continue;
            // Any ground that qualifies, bright spiritual included, becomes demonic grass of the
            // resulting grade.
            sl.m_7731_(at, DEMONIC_GRASS.get(to).get().m_49966_(), 3);
            sl.m_46796_(2001, at, Block.m_49956_(s));
        }
    }

    /** 持久、距离 1 的仙木叶 */
    private static BlockState leavesOf(Element e, TreeLooks.Leaves kind) {
        // Both LeavesBlock properties are set, the first to true and the second to 1, before the
        // leaf kind is applied.
        return LEAVES.get(e).get().m_49966_()
                .m_61124_(LeavesBlock.f_54419_, true)
                .m_61124_(LeavesBlock.f_54418_, 1)
                .m_61124_(TreeLooks.LEAVES, kind);
    }

    /** 原木的皮色：仙木读属性，原版木按注册名，认不出时为橡木 */
    static TreeLooks.Wood woodOf(BlockState state) {
        // Element logs carry their bark as a property; other blocks are mapped by registry path,
        // and only the minecraft namespace is tried.
        if (state.m_61138_(TreeLooks.WOOD))
            return state.m_61143_(TreeLooks.WOOD);
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        TreeLooks.Wood wood = id != null && "minecraft".equals(id.m_135827_()) ? TreeLooks.Wood.byId(id.m_135815_())
                : null;
        // Unknown logs, including ones from other mods, fall back to oak bark.
        return wood != null ? wood : TreeLooks.Wood.OAK_LOG;
    }

    /** 沿轴向两头各看一格，取邻木非橡木的皮色；没有则 null */
    static TreeLooks.Wood woodAlong(LevelReader level, BlockPos pos, BlockState state) {
        // A state without an axis property is treated as vertical.
        Direction.Axis axis = state.m_61138_(RotatedPillarBlock.f_55923_)
                ? state.m_61143_(RotatedPillarBlock.f_55923_) : Direction.Axis.Y;
        // The negative side is checked before the positive side, so when both neighbours have a
        // bark, the negative one wins.
        for (Direction way : new Direction[] { Direction.m_122387_(axis, Direction.AxisDirection.NEGATIVE),
                Direction.m_122387_(axis, Direction.AxisDirection.POSITIVE) }) {
            BlockState there = level.m_8055_(pos.m_121945_(way));
            if (!there.m_204336_(BlockTags.f_13106_)) continue;
            if (there.m_61138_(TreeLooks.WOOD)) {
                // An element-log neighbour with oak bark is skipped, so that the search goes on to
                // the other end.
                if (there.m_61143_(TreeLooks.WOOD) != TreeLooks.Wood.OAK_LOG)
                    return there.m_61143_(TreeLooks.WOOD);
                continue;
            }
            ResourceLocation id = ForgeRegistries.BLOCKS.getKey(there.m_60734_());
            TreeLooks.Wood wood = id != null && "minecraft".equals(id.m_135827_())
                    ? TreeLooks.Wood.byId(id.m_135815_()) : null;
            // A vanilla neighbour's bark is returned even when it is oak; turn checks for that
            // case itself.
            if (wood != null) return wood;
        }
        return null;
    }

    /** 树叶的形：仙木叶读属性，原版叶按注册名，认不出时为橡叶 */
    static TreeLooks.Leaves leavesKindOf(BlockState state) {
        // Leaves with the kind property keep their kind; other leaves map by vanilla registry
        // path, otherwise oak.
        if (state.m_61138_(TreeLooks.LEAVES))
            return state.m_61143_(TreeLooks.LEAVES);
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        TreeLooks.Leaves kind = id != null && "minecraft".equals(id.m_135827_())
                ? TreeLooks.Leaves.byId(id.m_135815_()) : null;
        return kind != null ? kind : TreeLooks.Leaves.OAK_LEAVES;
    }

    /** 按整棵树与地格定此格的五行 */
    static Element treeElement(ServerLevel sl, BlockPos pos, boolean leaf) {
        // One mutable probe is shared by both lookups below; each lookup sets it before reading,
        // so the two do not interfere.
        var probe = new BlockPos.MutableBlockPos();
        // TreeElements.elementAt gets three callbacks: one reports loaded log blocks, one reports
        // loaded leaf blocks, and one gives the element for a spot, so the result depends on the
        // whole tree.
        return TreeElements.elementAt(new TreeElements.Spot(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()), leaf,
                (x, y, z) -> sl.m_46749_(probe.m_122178_(x, y, z))
                        && sl.m_8055_(probe).m_204336_(BlockTags.f_13106_),
                (x, y, z) -> sl.m_46749_(probe.m_122178_(x, y, z))
                        && sl.m_8055_(probe).m_204336_(BlockTags.f_13035_),
                (x, y, z) -> PlaceElements.at(sl, new BlockPos(x, y, z)));
    }

    /**
     * 邻叶五行不同时：先重定本叶；本叶无误则逐个重定邻叶，
     * 仍不相同的两片叶一并焚去。
     */
    static void settle(ServerLevel sl, BlockPos pos) {
        // Does nothing unless the position still holds element leaves.
        if (!(sl.m_8055_(pos).m_60734_() instanceof ElementLeaves mine))
            return;
        boolean differs = false;
        // The first pass only checks whether any of the six neighbours is element leaves of a
        // different element.
        for (Direction face : Direction.values()) {
            if (sl.m_8055_(pos.m_121945_(face)).m_60734_() instanceof ElementLeaves other
                    && other.element() != mine.element()) {
                differs = true;
                break;
            }
        }
        if (!differs) return;
        // When this leaf's own recomputed element is different, only this leaf is replaced, with
        // its kind kept, and nothing burns.
        Element own = treeElement(sl, pos, true);
        if (own != mine.element()) {
            sl.m_7731_(pos, leavesOf(own, leavesKindOf(sl.m_8055_(pos))), 3);
            return;
        }
        // With this leaf correct, each mismatched neighbour is recomputed: one that is corrected
        // to match is left alone, and one that still differs is burned together with this leaf.
        // That includes a neighbour corrected to a third element.
        for (Direction face : Direction.values()) {
            BlockPos beside = pos.m_121945_(face);
            if (sl.m_8055_(beside).m_60734_() instanceof ElementLeaves other && other.element() != own) {
                Element theirs = treeElement(sl, beside, true);
                if (theirs != other.element()) {
                    sl.m_7731_(beside, leavesOf(theirs, leavesKindOf(sl.m_8055_(beside))), 3);
                    if (theirs == own) continue;
                }
                burn(sl, beside);
                burn(sl, pos);
                // Returns right after the first burn, since this position is now gone.
                return;
            }
        }
    }

    /** 焚去一片仙木叶，带烟火与声响 */
    static void burn(ServerLevel sl, BlockPos pos) {
        // Only element leaves are burned; any other block there is left as it is.
        if (!(sl.m_8055_(pos).m_60734_() instanceof ElementLeaves)) return;
        // The block is removed with m_7471_ and false, then the smoke particles and the sound
        // follow at the block's centre.
        sl.m_7471_(pos, false);
        double x = pos.m_123341_() + 0.5, y = pos.m_123342_() + 0.5, z = pos.m_123343_() + 0.5;
        sl.m_8767_(ParticleTypes.f_123744_, x, y, z, 6, 0.3, 0.3, 0.3, 0.01);
        sl.m_8767_(ParticleTypes.f_123762_, x, y, z, 3, 0.3, 0.3, 0.3, 0.01);
        sl.m_5594_(null, pos, SoundEvents.f_11937_, SoundSource.BLOCKS, 0.3F, 1.6F);
    }

    /** 灵地或五行草木 */
    public static boolean isSpiritualLand(BlockState state) {
        // The special grass block, bright grass, farmland, paths, and every element herb, log and
        // leaf count here; demonic grass does not.
        return spiritualGradeOf(state) != null || elementOf(state) != null;
    }

    // ====================================================================
    // 四、注册 + 创造栏
    // ====================================================================

    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent e) {
        // Only the tab whose key matches SpiritualWater.TAB adds these items, and every other tab
        // is left alone.
        if (!e.getTabKey().equals(SpiritualWater.TAB.getKey()))
            return;
        e.accept(GRASS_BLOCK_ITEM);
        // Items go in by group: the special grass, then bright grass, farmland, paths and demonic
        // grass, each in grade order.
        for (WaterGrade b : WaterGrade.values())
            e.accept(GRADED_GRASS_ITEMS.get(b));
        for (WaterGrade b : WaterGrade.values())
            e.accept(FARMLAND_ITEMS.get(b));
        for (WaterGrade b : WaterGrade.values())
            e.accept(PATH_ITEMS.get(b));
        for (WaterGrade b : WaterGrade.values())
            e.accept(DEMONIC_GRASS_ITEMS.get(b));
        for (Element el : Element.values()) {
            e.accept(HERB_ITEMS.get(el));
            e.accept(LOG_ITEMS.get(el));
            // 各种皮色的仙木（去皮的不入栏）
            for (TreeLooks.Wood wd : TreeLooks.Wood.values()) {
                // The default oak bark is already the plain log item, and stripped barks are left
                // out of the tab.
                if (wd == TreeLooks.Wood.OAK_LOG
                        || wd.id().startsWith("stripped_")) continue;
                // Each variant stack has its bark stored in BlockStateTag under "wood".
                e.m_246342_(LookItem.with(LOG_ITEMS.get(el).get(), "wood", wd.id()));
            }
            e.accept(LEAF_ITEMS.get(el));
            // 各种叶形的仙木叶
            for (TreeLooks.Leaves lv : TreeLooks.Leaves.values()) {
                // Oak leaves are skipped, since the plain leaf item already stands for them.
                if (lv == TreeLooks.Leaves.OAK_LEAVES) continue;
                e.m_246342_(LookItem.with(LEAF_ITEMS.get(el).get(), "kind", lv.id()));
            }
        }
    }

    /** 注册方块、物品与创造栏 */
    public static void register(IEventBus modBus) {
        // Both registers are attached before the tab listener, and all three hooks go on the same
        // mod bus.
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        modBus.addListener(SpiritualLand::fillCreativeTab);
    }

    // ====================================================================
    // 五、田、路、仙木、物品
    // ====================================================================

    /** 灵田：始终湿润，不会被踩坏，并催长上方作物 */
    public static final class SpiritualFarmland extends FarmBlock {
        /**
         * The grade fixes how strong the growth boost and the particle rate are.
         */
        private final WaterGrade grade;

        SpiritualFarmland(WaterGrade grade) {
            super(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283762_).m_60977_().m_60978_(0.6F)
                    .m_60918_(SoundType.f_56739_).m_60971_((s, l, p) -> true).m_60960_((s, l, p) -> true));
            this.grade = grade;
            // Moisture (f_53243_) starts at 7 in the default state, so placed or converted
            // farmland begins fully wet.
            m_49959_(m_49966_().m_61124_(f_53243_, 7));
        }

        public WaterGrade grade() {
            return grade;
        }

        @Override
        public BlockState m_5573_(BlockPlaceContext context) {
            // When the default state cannot survive where it is placed, this grade's bright grass
            // is placed instead.
            return m_49966_().m_60710_(context.m_43725_(), context.m_8083_()) ? m_49966_()
                    : SpiritualLand.untilled(grade);
        }

        @Override
        public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
            // On a scheduled tick, farmland that can no longer survive reverts to bright grass of
            // its grade.
            if (!state.m_60710_(level, pos))
                SpiritualLand.untill(state, level, pos);
        }

        @Override
        public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
            // The survival check runs first, so reverted farmland gets no moisture update and no
            // growth boost.
            if (!state.m_60710_(level, pos)) {
                SpiritualLand.untill(state, level, pos);
                return;
            }
            // Moisture is brought back to 7 whenever it has dropped, using flag 2.
            if (state.m_61143_(f_53243_) < 7)
                level.m_7731_(pos, state.m_61124_(f_53243_, 7), 2);
            // The block above gets an extra growth chance from SpiritualFields.Rules.extraGrowth,
            // based on the grade and the farmlandGrowth setting.
            SpiritualFields.quicken(level, pos.m_7494_(), random,
                    SpiritualFields.Rules.extraGrowth(grade, WaterNumbers.farmlandGrowth));
        }

        /** 只受摔落伤害，田不被踩坏 */
        @Override
        public void m_142072_(Level level, BlockState state, BlockPos pos, Entity entity, float distance) {
            // The entity takes its normal fall handling with a multiplier of 1.0, and the
            // FarmBlock trampling logic is not called.
            entity.m_142535_(distance, 1.0F, entity.m_269291_().m_268989_());
        }

        public boolean isFertile(BlockState state, BlockGetter level, BlockPos pos) {
            return true;
        }

        @Override
        public boolean canSustainPlant(BlockState state, BlockGetter level, BlockPos pos, Direction facing,
                IPlantable plantable) {
            // The plant type is read at the neighbouring position on the given face.
            PlantType type = plantable.getPlantType(level, pos.m_121945_(facing));
            // Crops and plains plants are always accepted, and other types use FarmBlock's rule.
            if (PlantType.CROP.equals(type) || PlantType.PLAINS.equals(type))
                return true;
            return super.canSustainPlant(state, level, pos, facing, plantable);
        }

        @Override
        public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
            // Particles appear on one roll in max(6, 48 - 6 × ordinal): 1 in 48 at ordinal 0, down
            // to the floor of 6 from ordinal 7.
            if (random.m_188503_(Math.max(6, 48 - 6 * grade.ordinal())) != 0)
                return;
            level.m_7106_(ParticleTypes.f_123810_, pos.m_123341_() + random.m_188500_(), pos.m_123342_() + 0.95,
                    pos.m_123343_() + random.m_188500_(), 0.0, 0.01, 0.0);
        }
    }

    /** 灵路：放不住时退回同阶灵地 */
    public static final class SpiritualPath extends DirtPathBlock {
        /**
         * The grade is read by spiritualGradeOf and used when the path reverts.
         */
        private final WaterGrade grade;

        SpiritualPath(WaterGrade grade) {
            super(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283762_).m_60978_(0.65F)
                    .m_60918_(SoundType.f_56740_).m_60971_((s, l, p) -> true).m_60960_((s, l, p) -> true));
            this.grade = grade;
        }

        public WaterGrade grade() {
            return grade;
        }

        @Override
        public BlockState m_5573_(BlockPlaceContext context) {
            BlockState own = m_49966_();
            // When the path cannot survive at the placement spot, Block.m_49897_ turns it into
            // this grade's bright grass.
            return own.m_60710_(context.m_43725_(), context.m_8083_()) ? own
                    : Block.m_49897_(own, SpiritualLand.untilled(grade), context.m_43725_(), context.m_8083_());
        }

        @Override
        public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
            // A scheduled tick reverts the path to bright grass of its grade once it can no longer
            // survive.
            if (!state.m_60710_(level, pos))
                SpiritualLand.untill(state, level, pos);
        }

        @Override
        public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
            // Particles appear on one roll in max(10, 80 - 10 × ordinal), so paths show fewer
            // particles than farmland of the same grade.
            if (random.m_188503_(Math.max(10, 80 - 10 * grade.ordinal())) != 0)
                return;
            level.m_7106_(ParticleTypes.f_123810_, pos.m_123341_() + random.m_188500_(), pos.m_123342_() + 0.95,
                    pos.m_123343_() + random.m_188500_(), 0.0, 0.01, 0.0);
        }
    }

    /** 仙木叶：带叶形属性，随机刻时与邻叶比对五行 */
    public static final class ElementLeaves extends LeavesBlock {
        /**
         * The element is fixed per block, so leaves of different elements are different blocks,
         * and settle compares them by this field.
         */
        private final Element element;

        ElementLeaves(Element element, BlockBehaviour.Properties props) {
            super(props);
            this.element = element;
            // New and default leaves start with the oak leaf kind.
            m_49959_(m_49966_().m_61124_(TreeLooks.LEAVES, TreeLooks.Leaves.OAK_LEAVES));
        }

        public Element element() {
            return element;
        }

        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
            super.m_7926_(b);
            // The leaf-kind property is added on top of LeavesBlock's own properties, so the
            // vanilla properties still work.
            b.m_61104_(TreeLooks.LEAVES);
        }

        @Override
        public boolean m_6724_(BlockState state) {
            // Returns true for every state, whatever its properties.
            return true;
        }

        @Override
        public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
            super.m_213898_(state, level, pos, random);
            // The parent's random tick may already have replaced this block, and settle is skipped
            // if it is gone.
            if (!level.m_8055_(pos).m_60713_(this))
                return;
            SpiritualLand.settle(level, pos);
        }
    }

    /** 仙木原木：带皮色属性，可用斧去皮 */
    public static final class ElementLog extends RotatedPillarBlock {
        private final Element element;

        ElementLog(Element element, BlockBehaviour.Properties props) {
            super(props);
            this.element = element;
            // New and default logs start with oak bark, which turn later replaces by copying or
            // neighbour matching.
            m_49959_(m_49966_().m_61124_(TreeLooks.WOOD, TreeLooks.Wood.OAK_LOG));
        }

        public Element element() {
            return element;
        }

        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
            super.m_7926_(b);
            // The bark property is added on top of the axis from RotatedPillarBlock.
            b.m_61104_(TreeLooks.WOOD);
        }

        /** 去皮：换成对应的去皮皮色；没有去皮形的交给父类 */
        @Override
        public BlockState getToolModifiedState(BlockState state, UseOnContext context, ToolAction toolAction,
                boolean simulateFinalState) {
            if (toolAction == ToolActions.AXE_STRIP) {
                // Stripping keeps the same block and axis and only changes the bark; a bark with
                // no stripped form returns null and falls through to the parent.
                TreeLooks.Wood bare = state.m_61143_(TreeLooks.WOOD).stripped();
                if (bare != null)
                    return state.m_61124_(TreeLooks.WOOD, bare);
            }
            return super.getToolModifiedState(state, context, toolAction, simulateFinalState);
        }
    }

    /** 带外观（皮色/叶形）的方块物品；外观存在 BlockStateTag 里 */
    public static final class LookItem extends BlockItem {
        /**
         * Either "wood" or "kind", naming the entry in BlockStateTag that holds the look.
         */
        private final String key;

        LookItem(Block block, String key) {
            super(block, new Item.Properties());
            this.key = key;
        }

        public static String lookOf(ItemStack stack, String key) {
            CompoundTag tag = stack.m_41783_();
            // Missing or non-compound tags give null, so the tooltip falls back to oak.
            if (tag == null || !tag.m_128425_("BlockStateTag", 10))  // 10 = 复合标签
                return null;
            CompoundTag states = tag.m_128469_("BlockStateTag");
            return states.m_128425_(key, 8) ? states.m_128461_(key) : null;  // 8 = 字符串
        }

        /**
         * The stack is built with the look stored as a string under key inside BlockStateTag.
         */
        public static ItemStack with(Item item, String key, String look) {
            ItemStack stack = new ItemStack(item);
            stack.m_41698_("BlockStateTag").m_128359_(key, look);
            return stack;
        }

        /** 提示里写出对应原版方块的名字 */
        @Override
        public void m_7373_(ItemStack stack, Level level, List<Component> lines, TooltipFlag flag) {
            String look = lookOf(stack, key);
            // With no stored look, log items show oak log and leaf items show oak leaves.
            String id = look != null ? look
                    : "wood".equals(key) ? TreeLooks.Wood.OAK_LOG.id() : TreeLooks.Leaves.OAK_LEAVES.id();
            // The line added is the vanilla block's translated name, in gray.
            lines.add(Component.m_237115_("block.minecraft." + id).m_130940_(ChatFormatting.GRAY));
        }
    }

    /** 五行灵草：可食，服下得灵气 */
    public static final class HerbItem extends BlockItem {
        private final Element element;

        HerbItem(Block block, Element element) {
            // The herb is food with nutrition 1 and saturation 0.2, and three more flags are set
            // on the builder.
            super(block, new Item.Properties()
                    .m_41489_(new FoodProperties.Builder().m_38760_(1).m_38758_(0.2F).m_38765_().m_38766_().m_38767_()));
            this.element = element;
        }

        public Element element() {
            return element;
        }

        @Override
        public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity eater) {
            // Only the server side grants qi, and only to players; other eaters just finish eating
            // through the parent.
            if (!level.f_46443_ && eater instanceof Player player)
                CultivationBridge.absorb(player, element.herbQi());
            return super.m_5922_(stack, level, eater);
        }
    }

    /** 化地规则：地类与阶 */
    public static final class Turning {
        private Turning() {
        }

        public enum Ground {
            PLAIN, SPIRITUAL, DEMONIC
        }

        /** 化后的阶；凡地直接取泉的阶，灵地/魔地只升不降，不变时为 null */
        public static WaterGrade becomes(Ground ground, WaterGrade has, WaterGrade turner, boolean demonic) {
            // A null ground or turner means no change.
            if (ground == null || turner == null)
                return null;
            // Plain ground always takes the turner's grade, whatever grade it had before.
            if (ground == Ground.PLAIN)
                return turner;
            if (has == null)
                return null;
            // Grades only go up: has ordinal 1 with turner ordinal 3 gives the turner's grade,
            // while equal or lower gives null.
            return has.ordinal() < turner.ordinal() ? turner : null;
        }
    }
}
