/*
 * Registers one diluted water per real grade (fluid type, still and flowing fluid, placed block
 * and bucket) and decides when a plain water source turns into one. The pure rules in Rules pick
 * the grade and the bucket fuel worth; the rest links those rules to the game. A static block
 * fills SETS and the four deferred registers at class load, so register must run on the mod bus
 * before those registries fire. After that, gradeOf, bucketGrade and fuelWorth map fluids, blocks
 * and stacks back to grades. formOnTick and besideSpiritual do the world change.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.realmexpansion.client.DilutedWaterClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraftforge.client.extensions.common.IClientFluidTypeExtensions;
import net.minecraftforge.common.SoundActions;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fluids.FluidType;
import net.minecraftforge.fluids.ForgeFlowingFluid;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * <p><b>Diluted spiritual water</b>: a plain water source with spiritual water
 * sources of differing grades beside it turns into diluted water of the lowest
 * of those grades. Every grade has its own liquid and bucket; diluted water
 * never makes its own source, and a bucket of it is worth a tenth of its
 * grade's counterpart stone as fuel.</p>
 */
public final class DilutedWater {

    private DilutedWater() {
    }

    // ===================================================================
    // The pure rules — no Minecraft types, so they can be unit-tested raw.
    // ===================================================================

    /**
     * The pure decision rules behind <em>Diluted spiritual water</em>.
     */
    public static final class Rules {

        private Rules() {
        }

        /** No grade — water that has formed nothing. */
        public static final int NONE = -1;

        /** Count of grades that get their own diluted water. */
        public static final int GRADES = 6;

        /** Does diluted water make its own source? */
        public static final boolean MAKES_ITS_OWN_SOURCE = false;

        /** Does diluted water dry up? */
        public static final boolean DRIES = false;

        /** Does diluted water hydrate crops and soil? */
        public static final boolean HYDRATES = false;

        /** Qi a diluted water draws from its surroundings. */
        public static final long AMBIENT_QI = 0L;

        /** Does diluted water bless a crop? */
        public static final boolean BLESSES = false;

        /** Does diluted water steep a tool? */
        public static final boolean STEEPS = false;

        /** Is {@code grade} one of the {@link #GRADES} real grades? */
        public static boolean real(int grade) {
            // GRADES is both the bound here and the length of STONE_OF, so a grade that passes
            // this check can always index STONE_OF.
            return grade >= 0 && grade < GRADES;
        }

        /**
         * The grade formed between the grades of the sides: the lowest one, but only when at least two
         * sides hold differing grades; otherwise {@link #NONE}. Negative sides are ignored.
         */
        public static int formed(int... sides) {
            // NONE (-1) marks "nothing seen yet" for both bounds, and every kept grade is at least
            // 0, so the first kept side always replaces lowest and also beats highest.
            int lowest = NONE;
            int highest = NONE;
            for (int grade : sides) {
                if (grade < 0) continue;
                if (lowest == NONE || grade < lowest) lowest = grade;
                if (grade > highest) highest = grade;
            }
            // Example: sides {3, 1, -1, 3} give lowest 1 and highest 3, so the result is 1. Sides
            // {2, 2, -1, -1} give lowest equal to highest, so nothing forms. Sides {7, 9} pass the
            // spread test but fail real(7), so the result is NONE. With no arguments, or only
            // negative ones, the result is NONE.
            return lowest != NONE && highest != lowest && real(lowest) ? lowest : NONE;
        }

        /** Qi a diluted water of {@code grade} draws from its surroundings. */
        public static long ambientQi(int grade) {
            // The grade is ignored, so every grade returns AMBIENT_QI, which is zero.
            return AMBIENT_QI;
        }

        /**
         * What a tool should steep for the grade it holds, or {@link #NONE}.
         *
         * @param grade   the grade of the water in the tool.
         * @param diluted whether the tool carries diluted water, which steeps nothing.
         */
        public static int steepGrade(int grade, boolean diluted) {
            // A tool that holds diluted water gives NONE whatever its grade. Otherwise the grade
            // passes through unchanged, including NONE or out-of-range values.
            return diluted ? NONE : grade;
        }

        /**
         * Does a diluted water dry up? Gated by {@link #DRIES}.
         *
         * @param lined    whether the water lies on lined ground.
         * @param inBucket whether the water is in a bucket.
         */
        public static boolean dries(boolean lined, boolean inBucket) {
            // All three must hold. While DRIES is false, this returns false for every input.
            return DRIES && lined && inBucket;
        }

        /** Buckets a counterpart stone's worth is split across. */
        public static final int BUCKETS_PER_STONE = 10;

        /** The counterpart stone (0–3) of each grade. */
        public static final int[] STONE_OF = {0, 0, 1, 2, 3, 3};

        /** The counterpart stone (0–3) of a grade, or {@link #NONE} for a grade that isn't real. */
        public static int stoneOf(int grade) {
            // Example: grade 4 gives STONE_OF[4] = 3. Grade 6 or -1 gives NONE instead of an index
            // error.
            return grade < 0 || grade >= STONE_OF.length ? NONE : STONE_OF[grade];
        }

        /**
         * Split a level-1 stone's work across its {@link #BUCKETS_PER_STONE buckets}.
         *
         * @param levelOneWorth the level-1 counterpart stone's worth, in work.
         * @return one bucket's worth. Never negative.
         */
        public static long bucketWorth(long levelOneWorth) {
            // Negative worths clamp to zero before the division, and the integer division rounds
            // down: a worth of 1000 gives 100, 15 gives 1, and 9 gives 0.
            return Math.max(0L, levelOneWorth) / BUCKETS_PER_STONE;
        }

        /**
         * The work a bucket of {@code grade} is worth.
         *
         * @param grade           a grade's ordinal.
         * @param levelOneByStone the four level-1 stone worths in low → supreme order.
         * @return one bucket's worth, or 0 for a grade with no stone.
         */
        public static long bucketWorth(int grade, long... levelOneByStone) {
            // Example: grade 2 maps to stone 1, so with worths {a, b, c, d} the result is b / 10.
            // A grade without a stone, a null array, or an array too short to reach the stone
            // gives 0.
            int stone = stoneOf(grade);
            return stone < 0 || levelOneByStone == null || stone >= levelOneByStone.length
                    ? 0L : bucketWorth(levelOneByStone[stone]);
        }
    }

    // ===================================================================
    // MC-coupled implementation.
    // ===================================================================

    // ----- registries -----

    public static final DeferredRegister<FluidType> FLUID_TYPES =
            DeferredRegister.create(ForgeRegistries.Keys.FLUID_TYPES, "teldavo_realm_expansion");
    /**
     * All four registers share the mod namespace. Each needs its own register call on the mod bus,
     * in register below.
     */
    public static final DeferredRegister<Fluid> FLUIDS =
            DeferredRegister.create(ForgeRegistries.FLUIDS, "teldavo_realm_expansion");
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "teldavo_realm_expansion");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "teldavo_realm_expansion");

    /** Shared ARGB tint for every grade's water. */
    public static final int TINT = 0xB070C0D0;

    /**
     * One grade's water: the fluid type, its paired source and
     * flowing fluids, the placed water block and the bucket that dips it.
     */
    public static final class Set {

        /**
         * These fields are filled once by the static block below and never reassigned. Every
         * supplier in that block reads them through the same Set.
         */
        private WaterGrade grade;
        private RegistryObject<FluidType> type;
        private RegistryObject<ForgeFlowingFluid> source;
        private RegistryObject<ForgeFlowingFluid> flowing;
        private RegistryObject<LiquidBlock> block;
        private RegistryObject<Item> bucket;

        public WaterGrade grade() {
            return grade;
        }

        public RegistryObject<FluidType> type() {
            return type;
        }

        public RegistryObject<ForgeFlowingFluid> source() {
            return source;
        }

        public RegistryObject<ForgeFlowingFluid> flowing() {
            return flowing;
        }

        public RegistryObject<LiquidBlock> block() {
            return block;
        }

        public RegistryObject<Item> bucket() {
            return bucket;
        }
    }

    /**
     * EnumMap iterates in ordinal order. That gives grades(), the creative tab and the reverse
     * fluid table their grade order.
     */
    private static final Map<WaterGrade, Set> SETS = new EnumMap<>(WaterGrade.class);

    static {
        // One water per real grade.
        for (WaterGrade grade : WaterGrade.values()) {
            // Only ordinals accepted by Rules.real get water. Later WaterGrade values, if any,
            // have no Set, so set() returns null for them.
            if (!Rules.real(grade.ordinal())) continue;
            String name = registryName(grade);
            Set set = new Set();
            set.grade = grade;
            set.type = FLUID_TYPES.register(name, () -> new DilutedType(grade));
            // The suppliers capture this Set and only run when the registries fire, after the loop
            // has assigned every field. That is why the source supplier can reach set.flowing,
            // which is assigned on the next line.
            set.source = FLUIDS.register(name, () -> new Still(grade, propertiesOf(set)));
            set.flowing = FLUIDS.register(name + "_flowing", () -> new Running(grade, propertiesOf(set)));
            set.block = BLOCKS.register(name, () -> new Liquid(grade, set.source));
            set.bucket = ITEMS.register(name + "_bucket", () -> new Bucket(grade, set.source));
            SETS.put(grade, set);
        }
    }

    /** Registry-path stem for a grade's water. */
    public static String registryName(WaterGrade grade) {
        return "diluted_" + grade.registryName();
    }

    /** A grade's water, or {@code null} for a null grade or one without water. */
    public static Set set(WaterGrade grade) {
        return grade == null ? null : SETS.get(grade);
    }

    /** Every grade that has water, in grade order. */
    public static List<WaterGrade> grades() {
        // Returns a copy, so later changes to SETS don't show in a list already returned. Those
        // changes would only happen during class loading anyway.
        return Collections.unmodifiableList(new ArrayList<>(SETS.keySet()));
    }

    /**
     * Source and flowing both get their properties from here, so both forms share the same type,
     * block and bucket. They also lose one level per block and update every five ticks.
     */
    private static ForgeFlowingFluid.Properties propertiesOf(Set set) {
        return new ForgeFlowingFluid.Properties(set.type, set.source, set.flowing)
                .slopeFindDistance(4)
                .levelDecreasePerBlock(1)
                .tickRate(5)
                .block(set.block)
                .bucket(set.bucket);
    }

    // ----- recognition: which grade is which fluid / block / bucket -----

    /** Reverse map, fluid → grade, built lazily once every source/flowing pair exists. */
    private static volatile Map<Fluid, WaterGrade> BY_FLUID;

    /**
     * The grade of a diluted water fluid — its source <em>or</em> flowing form alike.
     * {@code null} for anything that isn't diluted water and for a null fluid.
     */
    public static WaterGrade gradeOf(Fluid fluid) {
        if (fluid == null) return null;
        Map<Fluid, WaterGrade> table = BY_FLUID;
        if (table == null) {
            // The table is keyed by object identity, because each registered fluid is one
            // instance. It holds two entries per grade, the source and the flowing form.
            Map<Fluid, WaterGrade> built = new IdentityHashMap<>(16);
            for (Set set : SETS.values()) {
                // If any fluid isn't registered yet, the method returns null without caching
                // anything. A later call then tries the build again instead of keeping a partial
                // table.
                if (!set.source.isPresent() || !set.flowing.isPresent()) return null; // registries not filled yet
                built.put(set.source.get(), set.grade);
                built.put(set.flowing.get(), set.grade);
            }
            BY_FLUID = table = built;
            return table.get(fluid);
        }
        return table.get(fluid);
    }

    /** The grade whose water block {@code state} holds, or {@code null}. */
    public static WaterGrade gradeOf(BlockState state) {
        // The lookup reads the fluid out of the block state. Any block whose fluid is diluted
        // water therefore counts, not only the Liquid block itself.
        return state == null ? null : gradeOf(state.m_60819_().m_76152_());
    }

    /** Is {@code state} a diluted water block of any grade? */
    public static boolean is(BlockState state) {
        return gradeOf(state) != null;
    }

    /** The grade a bucket stack carries, or {@code null} for an empty/non-diluted bucket. */
    public static WaterGrade bucketGrade(ItemStack stack) {
        // The grade is read from the Bucket subclass itself. Vanilla buckets and other items fall
        // through to null.
        return stack == null || stack.m_41619_() || !(stack.m_41720_() instanceof Bucket bucket)
                ? null : bucket.grade();
    }

    // ===================================================================
    // Forming.
    // ===================================================================

    /**
     * Turn a plain water source at {@code pos} into diluted water when the spiritual water sources
     * beside it differ in grade (see {@link Rules#formed}). Server side only.
     *
     * @return {@code true} when the water was replaced; {@code false} when the call was a no-op.
     */
    public static boolean formOnTick(Level level, BlockPos pos, FluidState state) {
        // Client levels, a null state and anything other than a plain water source are all
        // rejected before the world is touched.
        if (level == null || level.f_46443_ || state == null) return false;
        if (state.m_76152_() != Fluids.f_76193_ || !state.m_76170_()) return false;
        BlockState here = level.m_8055_(pos);
        // Even a water source fluid is skipped unless the block itself is water. A source held
        // inside some other block is therefore never replaced.
        if (!here.m_60713_(Blocks.f_49990_)) return false;
        int grade = gradeAround(level, pos);
        if (!Rules.real(grade)) return false;
        // Rules.real already bounded grade. gradeAround only produces ordinals of real WaterGrade
        // values, so this index stays in range.
        Set set = SETS.get(WaterGrade.values()[grade]);
        if (set == null || !set.block.isPresent()) return false;
        // The whole block becomes the grade's diluted water in its default state, which is the
        // source form.
        level.m_7731_(pos, set.block.get().m_49966_(), 3);
        if (level instanceof ServerLevel server) {
            server.m_8767_(ParticleTypes.f_123769_, pos.m_123341_() + 0.5, pos.m_123342_() + 0.9,
                    pos.m_123343_() + 0.5, 10, 0.3, 0.1, 0.3, 0.0);
        }
        return true;
    }

    /** The grade formed by the spiritual water sources on the four horizontal sides of {@code pos}. */
    static int gradeAround(Level level, BlockPos pos) {
        // A side keeps NONE when its chunk isn't loaded or its fluid is not a spiritual water
        // source. Flowing spiritual water never counts. The order of sides doesn't matter, because
        // Rules.formed only uses the lowest and highest.
        int[] sides = new int[4];
        int i = 0;
        for (Direction side : Direction.Plane.HORIZONTAL) {
            BlockPos at = pos.m_121945_(side);
            int grade = Rules.NONE;
            if (level.m_46749_(at)) {
                FluidState there = level.m_6425_(at);
                WaterGrade tier = there.m_76170_() ? SpiritualWater.tierOf(there.m_76152_()) : null;
                if (tier != null) grade = tier.ordinal();
            }
            sides[i++] = grade;
        }
        return Rules.formed(sides);
    }

    /** Try to form diluted water in every plain water block beside a spiritual water at {@code pos}. */
    public static void besideSpiritual(ServerLevel level, BlockPos pos) {
        // Each neighbour goes through formOnTick, which rechecks that it is a plain water source
        // and that at least two sides around it differ in grade. One spiritual source alone never
        // converts anything.
        for (Direction side : Direction.Plane.HORIZONTAL) {
            BlockPos at = pos.m_121945_(side);
            if (!level.m_46749_(at)) continue;
            BlockState there = level.m_8055_(at);
            if (!there.m_60713_(Blocks.f_49990_)) continue;
            formOnTick(level, at, there.m_60819_());
        }
    }

    // ===================================================================
    // Bucket fuel values.
    // ===================================================================

    /** A stack's fuel value — a bucket's share of its grade's counterpart stone, else 0. */
    public static long fuelWorth(ItemStack stack, long low, long mid, long high, long supreme) {
        // Empty stacks, non-diluted items and null stacks all yield 0 through bucketGrade.
        WaterGrade grade = bucketGrade(stack);
        return grade == null ? 0L
                : Rules.bucketWorth(grade.ordinal(), low, mid, high, supreme);
    }

    /** {@link #fuelWorth} against the stones' own worths. */
    public static long fuelWorth(ItemStack stack) {
        // The arguments must be in low, mid, high, supreme order, because Rules.STONE_OF indexes
        // stones in that order.
        return fuelWorth(stack,
                WaterGrade.Stone.LOW.worth(), WaterGrade.Stone.MID.worth(),
                WaterGrade.Stone.HIGH.worth(), WaterGrade.Stone.SUPREME.worth());
    }

    /**
     * Localized name of a grade's counterpart stone, read from the teldavo_cultivation item registry;
     * the raw stone path when the item is absent, {@link Component#empty()} when there is no stone to name.
     */
    static Component stoneName(WaterGrade grade) {
        // A grade past the STONE_OF table has no stone, so it gets an empty name rather than an
        // index error.
        int base = Rules.stoneOf(grade.ordinal());
        if (base < 0) return Component.m_237119_();

        WaterGrade.Stone stone = WaterGrade.Stone.values()[base];
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation("teldavo_cultivation", stone.path()));
        // A missing or air lookup falls back to the raw stone path, so the tooltip still shows
        // something readable.
        return item == null || item == Items.f_41852_ ? Component.m_237113_(stone.path()) : item.m_41466_();
    }

    /**
     * Give the empty bucket back to the player, or drop it if the inventory is full.
     */
    public static void giveBackBucket(Player player, InteractionHand hand, ItemStack held) {
        ItemStack empty = new ItemStack(Items.f_42446_);
        // If the held stack is now empty, the empty bucket takes its place in the same hand.
        // Otherwise it goes into the inventory and is dropped in the world if it doesn't fit.
        if (held.m_41619_()) {
            player.m_21008_(hand, empty);
        } else if (!player.m_150109_().m_36054_(empty)) {
            player.m_36176_(empty, false);
        }
    }

    // ===================================================================
    // Block / bucket items.
    // ===================================================================

    /** The placed water block of one grade. */
    public static final class Liquid extends LiquidBlock {

        private final WaterGrade grade;

        /**
         * The block reads its fluid through the registry supplier lazily, because the fluid isn't
         * registered yet when this constructor runs.
         */
        Liquid(WaterGrade grade, RegistryObject<ForgeFlowingFluid> fluid) {
            super(fluid::get, BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283864_)
                    .m_280170_()
                    .m_60910_()
                    .m_60978_(100f)
                    .m_278166_(PushReaction.DESTROY)
                    .m_222994_()
                    .m_278788_());
            this.grade = grade;
        }

        public WaterGrade grade() {
            return grade;
        }

        @Override
        public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState old, boolean moving) {
            super.m_6807_(state, level, pos, old, moving);
            // A water block replacing a different block (not just fluid level churn).
            if (!level.f_46443_ && old.m_60734_() != state.m_60734_()) {
                RuinedWater.noticed(level, pos);
            }
        }

        @Override
        public void m_6861_(BlockState state, Level level, BlockPos pos, Block fromBlock, BlockPos fromPos, boolean moving) {
            super.m_6861_(state, level, pos, fromBlock, fromPos, moving);
            // A neighbour block change next to this water — same hook.
            if (!level.f_46443_) {
                RuinedWater.noticed(level, pos);
            }
        }
    }

    /** A bucket of one grade's water. */
    public static final class Bucket extends BucketItem {

        private final WaterGrade grade;

        Bucket(WaterGrade grade, RegistryObject<ForgeFlowingFluid> fluid) {
            // As with Liquid, the fluid is resolved lazily through the supplier.
            super(fluid::get, new Item.Properties().m_41495_(Items.f_42446_).m_41487_(1));
            this.grade = grade;
        }

        public WaterGrade grade() {
            return grade;
        }

        @Override
        public void m_7373_(ItemStack stack, Level level, List<Component> tips, TooltipFlag flag) {
            super.m_7373_(stack, level, tips, flag);
            // What it is.
            tips.add(Component.m_237115_(grade.nameKey()).m_130940_(ChatFormatting.AQUA));
            // What it does for you (and what it does not).
            tips.add(Component.m_237115_(Bucket.TIP_KEY).m_130940_(ChatFormatting.DARK_AQUA));
            // How many buckets make up its counterpart stone as fuel.
            tips.add(Component.m_237110_(FUEL_KEY, Rules.BUCKETS_PER_STONE, stoneName(grade))
                    .m_130940_(ChatFormatting.GRAY));
        }

        static final String TIP_KEY = "item.teldavo_realm_expansion.diluted_spiritual_water_bucket.tip";
        static final String FUEL_KEY = "item.teldavo_realm_expansion.diluted_spiritual_water_bucket.fuel";
    }

    // ===================================================================
    // Fluid behaviour.
    // ===================================================================

    /** The fluid type of one grade's water. */
    public static final class DilutedType extends FluidType {

        private final WaterGrade grade;

        DilutedType(WaterGrade grade) {
            // canConvertToSource(false) here is backed up by the overrides in Still and Running,
            // which refuse source creation regardless of the type.
            super(FluidType.Properties.create()
                    .descriptionId("fluid.teldavo_realm_expansion." + registryName(grade))
                    .fallDistanceModifier(0f)
                    .canExtinguish(true)
                    .canConvertToSource(false)
                    .supportsBoating(true)
                    .canSwim(true)
                    .canDrown(true)
                    // Diluted water does not hydrate.
                    .canHydrate(false)
                    .sound(SoundActions.BUCKET_FILL, SoundEvents.f_11781_)
                    .sound(SoundActions.BUCKET_EMPTY, SoundEvents.f_11778_));
            this.grade = grade;
        }

        public WaterGrade grade() {
            return grade;
        }

        @Override
        public void initializeClient(Consumer<IClientFluidTypeExtensions> consumer) {
            // Every grade uses the same client extensions object, so grades don't differ in look
            // through this hook.
            consumer.accept(DilutedWaterClient.extensions());
        }
    }

    /** The still source of one grade. */
    public static final class Still extends ForgeFlowingFluid.Source {

        private final WaterGrade grade;

        Still(WaterGrade grade, ForgeFlowingFluid.Properties properties) {
            super(properties);
            this.grade = grade;
        }

        public WaterGrade grade() {
            return grade;
        }

        @Override
        public boolean canConvertToSource(FluidState state, Level level, BlockPos pos) {
            // Diluted water never makes its own source.
            return false;
        }
    }

    /** The flowing form of one grade — shape and level only. */
    public static final class Running extends ForgeFlowingFluid.Flowing {

        private final WaterGrade grade;

        Running(WaterGrade grade, ForgeFlowingFluid.Properties properties) {
            super(properties);
            this.grade = grade;
        }

        public WaterGrade grade() {
            return grade;
        }

        @Override
        public boolean canConvertToSource(FluidState state, Level level, BlockPos pos) {
            // Diluted water never makes its own source.
            return false;
        }
    }

    // ===================================================================
    // Tab.
    // ===================================================================

    /**
     * Add every grade's water bucket to the spiritual water tab.
     */
    private static void fillDilutedTab(BuildCreativeModeTabContentsEvent event) {
        // The listener is called for every tab being built. Only SpiritualWater's tab receives the
        // buckets.
        if (!event.getTabKey().equals(SpiritualWater.TAB.getKey())) return;

        for (Set set : SETS.values()) {
            // Buckets are added in grade order, because SETS is an EnumMap.
            event.accept(set.bucket());
        }
    }

    // ===================================================================
    // Wiring.
    // ===================================================================

    public static void register(IEventBus modBus) {
        // Touching the static registers here also loads this class, so the static block has queued
        // every grade's entries before the registers are attached.
        FLUID_TYPES.register(modBus);
        FLUIDS.register(modBus);
        BLOCKS.register(modBus);
        ITEMS.register(modBus);

        modBus.addListener(DilutedWater::fillDilutedTab);
    }
}
