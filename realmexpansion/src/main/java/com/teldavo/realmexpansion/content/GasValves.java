/*
 * Registers three gas-control blocks with their items and two block entity types, and holds the
 * arithmetic they share. Clicking a vent or relief valve cycles a set-point index stored in block
 * state through Rules.STEPS. Clicking a filter cycles a gas index through Rules.FILTERED instead.
 * Both paths write the new state and send the player a translated message. The vent and filter
 * entities each own a 10,000 mB FluidTank saved under the Tank key: the vent accepts only fluids
 * carrying one of the forge gas tags, while the filter exposes a drain-only handler and is filled
 * solely through keep. Rules converts between kPa gaps, gas units and millibuckets, and register
 * must be given the mod bus for any of this to exist.
 */
package com.teldavo.realmexpansion.content;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.fluids.capability.templates.FluidTank;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Gas controls: the gas vent, the relief valve and the gas filter.
 * <p>
 * <b>Gas vent</b> has a 10&nbsp;B tank that takes any tagged gas. Below its set
 * point it releases gas from that tank into the room.
 * <p>
 * <b>Relief valve</b> has no tank: above its set point it lets gas out.
 * <p>
 * <b>Gas filter</b> keeps one chosen gas in a tank that pipes can drain but not fill.
 * <p>
 * Valves are set by click, shift-click to step down, and report in kPa.
 * This file also carries the block-entity types {@link VentEntity} and
 * {@link FilterEntity}.
 */
public final class GasValves {
    /**
     * Only static members live here; the private constructor keeps the holder from being
     * instantiated.
     */
    private GasValves() {}

    //#region Identity

    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "teldavo_realm_expansion");
    /**
     * All three registers share one namespace, so a name such as gas_vent is reused once per
     * registry type without clashing.
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "teldavo_realm_expansion");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "teldavo_realm_expansion");

    //#region Names

    public static final String VENT = "gas_vent";
    /**
     * These names serve as registry ids and as the middle part of message and tooltip keys, so
     * renaming one changes both the saved id and its translation keys.
     */
    public static final String VALVE = "relief_valve";
    public static final String FILTER = "gas_filter";
    /**
     * Ends with a dot so that appending a block name and suffix gives keys such as
     * message.teldavo_realm_expansion.gas_vent.set.
     */
    static final String MESSAGE = "message.teldavo_realm_expansion.";

    //#region Pressure setting

    /**
     * The set point, as an index into {@link Rules#STEPS}. Kept in the block state,
     * so a save keeps it.
     */
    public static final IntegerProperty SETTING =
            IntegerProperty.m_61631_("setting", 0, Rules.STEPS.length - 1);

    /**
     * What the <b>filter</b> keeps, as an index into {@link Rules#FILTERED}.
     * Kept in the block state, like {@link #SETTING}.
     */
    public static final IntegerProperty GAS =
            IntegerProperty.m_61631_("gas", 0, Rules.FILTERED.size() - 1);

    //#region Gas vent

    public static final RegistryObject<Block> VENT_BLOCK = BLOCKS.register(VENT, VentBlock::new);
    /**
     * The block is fetched inside the supplier, so VENT_BLOCK.get() runs when the item registers
     * rather than at class load, when the block would not yet be filled in.
     */
    public static final RegistryObject<Item> VENT_ITEM = ITEMS.register(VENT,
            () -> new Described(VENT_BLOCK.get(), VENT));
    /**
     * VentEntity's constructor looks this type up, so it must be registered before any vent entity
     * is created by VentBlock.
     */
    public static final RegistryObject<BlockEntityType<VentEntity>> VENT_ENTITY = BLOCK_ENTITIES.register(VENT,
            () -> BlockEntityType.Builder.m_155273_(VentEntity::new, VENT_BLOCK.get()).m_58966_(null));

    //#region Relief valve

    /** Lets gas out above its set point; it has no tank. */
    public static final RegistryObject<Block> VALVE_BLOCK = BLOCKS.register(VALVE, ValveBlock::new);
    /**
     * The relief valve gets an item but no block entity type; all of its state is the SETTING
     * value.
     */
    public static final RegistryObject<Item> VALVE_ITEM = ITEMS.register(VALVE,
            () -> new Described(VALVE_BLOCK.get(), VALVE));

    //#region Filter

    /** Keeps one chosen gas in a tank that pipes can drain but not fill. */
    public static final RegistryObject<Block> FILTER_BLOCK = BLOCKS.register(FILTER, FilterBlock::new);
    /**
     * Same lazy block lookup as the vent item; the gas_filter name also selects its tooltip keys.
     */
    public static final RegistryObject<Item> FILTER_ITEM = ITEMS.register(FILTER,
            () -> new Described(FILTER_BLOCK.get(), FILTER));
    /**
     * FilterEntity's constructor reads this type, so it must be registered before any filter
     * entity is made.
     */
    public static final RegistryObject<BlockEntityType<FilterEntity>> FILTER_ENTITY = BLOCK_ENTITIES.register(FILTER,
            () -> BlockEntityType.Builder.m_155273_(FilterEntity::new, FILTER_BLOCK.get()).m_58966_(null));

    /** Metal casing shared by all three blocks. */
    private static BlockBehaviour.Properties casing() {
        // A fresh properties object is built on every call, and every block constructor calls it,
        // so a change here alters all three blocks alike.
        return BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283906_)
                .m_60918_(SoundType.f_56743_).m_60913_(5f, 6f).m_60999_();
    }

    /** Both valves are set the same way — click up, shift-click down — and report the same. */
    static InteractionResult set(BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, String name) {
        // Only a main-hand click that passes the held-item check goes on; PASS lets the game offer
        // the click to other handlers, such as the off hand.
        if (hand != InteractionHand.MAIN_HAND || !player.m_21205_().m_41619_()) {
            return InteractionResult.PASS;
        }
        // When level.m_5776_() is true the click reports success without touching the state or
        // sending a message; only the other branch changes the setting.
        if (level.m_5776_()) {
            return InteractionResult.SUCCESS;
        }

        // The player flag is passed as down: with 8 steps, index 7 going up wraps to 0 (20 kPa)
        // and index 0 going down wraps to 7 (1000 kPa).
        int step = Rules.step(state.m_61143_(SETTING), player.m_6144_());
        // The block state is the only place the set point lives; no entity field holds a copy.
        level.m_7731_(pos, state.m_61124_(SETTING, step), 3);

        // The plain report is the default, and the relief valve always gets it because no entity
        // exists at its position.
        Component message = Component.m_237110_(MESSAGE + name + ".set", Rules.kilopascals(step));
        // The longer report appears only for a vent whose tank is non-empty, and held() is in
        // millibuckets, so 2500 mB reads as 2500, not 2.5 units.
        if (level.m_7702_(pos) instanceof VentEntity vent && vent.held() > 0) {
            message = Component.m_237110_(MESSAGE + name + ".holding",
                    Rules.kilopascals(step), vent.held(),
                    Component.m_237115_(MESSAGE + "gas." + vent.gas()));
        }
        // Both reports are styled the same way, and CONSUME below marks the click as handled.
        player.m_5661_(message.m_6881_().m_130940_(ChatFormatting.AQUA), true);
        return InteractionResult.CONSUME;
    }

    //#region Control

    /** The numbers behind the valves and the filter. */
    public static final class Rules {
        /**
         * Holds only constants and pure functions; nothing in Rules reads or writes the world.
         */
        private Rules() {}

        /** The selectable set points, in kilopascals. */
        public static final int[] STEPS = {20, 50, 100, 150, 200, 300, 500, 1000};

        /** A vent's starting set point, as an index into {@link #STEPS}. */
        public static final int VENT_FIRST = 2;

        /** A relief valve's starting set point, as an index into {@link #STEPS}. */
        public static final int VALVE_FIRST = 3;

        /** Millibuckets per unit of gas. */
        public static final double MB_PER_UNIT = 1000.0;

        /** The vent's pace, in units. */
        public static final double VENT_PACE = 10;

        /** The relief valve's pace, in units. */
        public static final double VALVE_PACE = 100;

        /** Capacity of a vent's or filter's tank, in mB. */
        public static final int TANK_MB = 10_000;

        /** The gases a vent accepts, each matched by its {@code forge:} fluid tag. */
        public static final List<String> GASES = List.of("oxygen", "nitrogen", "hydrogen", "methane",
                "carbon_dioxide", "argon", "helium", "ammonia", "sulfur_dioxide", "raw_air");

        /** Dry-air composition as fractions of one, used to split {@code raw_air}. */
        public static final Map<String, Double> RAW_AIR = mix(
                "nitrogen", 780840.0, "oxygen", 209460.0,
                "argon", 9340.0, "carbon_dioxide", 400.0);

        /** Turns name/weight pairs into fractions that sum to one. */
        private static Map<String, Double> mix(Object... parts) {
            // LinkedHashMap keeps argument order, so RAW_AIR iterates nitrogen, oxygen, argon,
            // carbon dioxide, and split returns its parts in that order.
            Map<String, Double> mixed = new LinkedHashMap<>();
            double total = 0;
            // Weights sit at odd positions and must be boxed Double, as an Integer would fail the
            // cast; for RAW_AIR they total 1,000,040, so nitrogen becomes 780840 / 1000040 ≈
            // 0.7808 and carbon dioxide ≈ 0.0004.
            for (int i = 1; i < parts.length; i += 2) total += (double) parts[i];
            // The i + 1 bound stops before a trailing name with no weight instead of reading past
            // the end of the array.
            for (int i = 0; i + 1 < parts.length; i += 2) {
                mixed.put((String) parts[i], (double) parts[i + 1] / total);
            }
            // Returned read-only, so callers cannot change RAW_AIR.
            return Collections.unmodifiableMap(mixed);
        }

        /** Next set point, wrapping — shift goes down. */
        public static int step(int current, boolean down) {
            int count = STEPS.length;
            // floorMod keeps the result within 0 to 7 even for -1, and also folds an out-of-range
            // current back in: 9 going up gives floorMod(10, 8) = 2.
            return Math.floorMod(current + (down ? -1 : 1), count);
        }

        /** A set point's value in kilopascals, clamped to the table. */
        public static int kilopascals(int set) {
            // Clamping makes an out-of-range index report the nearest end: -3 gives 20 and 12
            // gives 1000.
            return STEPS[Math.max(0, Math.min(STEPS.length - 1, set))];
        }

        /**
         * Units the vent should release to raise the room towards its target: the
         * pressure gap over one standard atmosphere times the volume, capped by what
         * the tank holds and by the pace.
         */
        public static double vented(double roomKpa, double targetKpa, int volume, double held, double pace) {
            // A non-positive volume, or a room already at or above the target, releases nothing.
            if (volume <= 0 || targetKpa <= roomKpa) return 0;
            // The kPa gap is scaled by one standard atmosphere: room 50, target 100, volume 10
            // wants 50 / 101.325 × 10 ≈ 4.93 units.
            double wanted = (targetKpa - roomKpa) / 101.325 * volume;
            // Takes the smallest of wanted, held and pace, each floored at zero: with 3 units held
            // and a pace of 10 the example releases 3.
            return Math.max(0, Math.min(wanted, Math.min(Math.max(0, held), Math.max(0, pace))));
        }

        /** Units the relief valve should let out above its set point, capped by the pace. */
        public static double relieved(double roomKpa, double targetKpa, int volume, double pace) {
            // Mirrors vented: nothing leaves at or below the target or when the volume is not
            // positive.
            if (volume <= 0 || roomKpa <= targetKpa) return 0;
            // Room 300, target 150, volume 2 gives 150 / 101.325 × 2 ≈ 2.96 units, under
            // VALVE_PACE of 100, so all of it is let out; there is no tank to cap it.
            double excess = (roomKpa - targetKpa) / 101.325 * volume;
            return Math.max(0, Math.min(excess, Math.max(0, pace)));
        }

        /**
         * Spreads units across the gases they are made of. {@code raw_air} is four gases;
         * anything else is the one named.
         */
        public static Map<String, Double> split(String gas, double amount) {
            Map<String, Double> parts = new LinkedHashMap<>();
            // A null gas or a non-positive amount yields an empty, still writable map rather than
            // null.
            if (gas == null || amount <= 0) return parts;
            // For 10 units of raw_air the parts come to about 7.81 nitrogen, 2.09 oxygen, 0.093
            // argon and 0.004 carbon dioxide, summing back to 10.
            if ("raw_air".equals(gas)) {
                for (Map.Entry<String, Double> part : RAW_AIR.entrySet()) {
                    parts.put(part.getKey(), part.getValue() * amount);
                }
            } else {
                // Any other name passes through unchecked, even one outside GASES.
                parts.put(gas, amount);
            }
            return parts;
        }

        //#region Filter

        /** What a filter may be set to, in menu order. */
        public static final List<String> FILTERED = List.of(
                "carbon_dioxide", "carbon_monoxide", "oxygen", "nitrogen", "hydrogen",
                "methane", "sulfur_dioxide", "hydrogen_sulfide", "ammonia", "argon",
                "helium", "water_vapour", "ozone", "hydrogen_chloride", "hydrogen_fluoride",
                "chlorine", "nitrogen_dioxide", "hydrogen_cyanide", "phosgene",
                "qi_dissolving_miasma", "immortal_bane_miasma");

        /** A filter's starting gas, as an index into {@link #FILTERED}. */
        public static final int FILTER_FIRST = 0;

        /** The filter's pace, in units. */
        public static final double FILTER_PACE = 10;

        /** The gas at a filter index, clamped to the list. */
        public static String filterGas(int slot) {
            // Same clamping as kilopascals: a negative slot gives carbon_dioxide, and any slot
            // past 20 gives immortal_bane_miasma.
            return FILTERED.get(Math.max(0, Math.min(FILTERED.size() - 1, slot)));
        }

        /** Next gas, wrapping — shift goes back. */
        public static int nextGas(int current, boolean back) {
            // FILTERED has 21 entries, so going forward from 20 wraps to 0 and back from 0 wraps
            // to 20, matching the GAS property range.
            return Math.floorMod(current + (back ? -1 : 1), FILTERED.size());
        }

        /** Units a filter takes: what is held, capped by the pace. */
        public static double filtered(double held, double pace) {
            // No pressure test here: the filter takes whatever is held up to its pace, so 25 held
            // with pace 10 gives 10 and a negative held gives 0.
            return Math.max(0, Math.min(Math.max(0, held), Math.max(0, pace)));
        }

        /** Units as whole millibuckets, rounded down and kept between 0 and {@code held}. */
        public static int millibuckets(double amount, int held) {
            // Floors amount × 1000 into a long and then caps at held: 2.5 units with 1200 mB held
            // gives 1200, 0.0004 units gives 0, and a negative held gives 0; going through long
            // lets a huge amount cap at held rather than overflowing an int first.
            return (int) Math.max(0, Math.min(held, (long) Math.floor(Math.max(0, amount) * MB_PER_UNIT)));
        }
    }

    //#region Fluid tags

    /** The {@code forge:} fluid tag of each of {@link Rules#GASES}, in the same order. */
    private static final List<TagKey<Fluid>> TAGS = tags();

    /**
     * Built once at class load with one tag per GASES entry in the same order, so gasOf can map a
     * tag's index straight back to its gas name; the returned list is unmodifiable.
     */
    private static List<TagKey<Fluid>> tags() {
        List<TagKey<Fluid>> out = new ArrayList<>();
        for (String gas : Rules.GASES) {
            out.add(FluidTags.create(new ResourceLocation("forge", gas)));
        }
        return List.copyOf(out);
    }

    /** The gas a fluid is tagged as, or {@code null} for a fluid that is no gas at all. */
    public static String gasOf(Fluid fluid) {
        // Tags are tried in GASES order and the first match wins, so a fluid tagged both oxygen
        // and raw_air reports oxygen.
        if (fluid == null) return null;
        for (int i = 0; i < TAGS.size(); i++) {
            if (fluid.m_205067_(TAGS.get(i))) return Rules.GASES.get(i);
        }
        return null;
    }

    /** A gas's source fluid, found through its {@code forge:} tag, or {@code null}. */
    public static Fluid fluidOf(String gas) {
        // The tag is created afresh instead of taken from TAGS, so names outside GASES, such as
        // the filter's gases, can be looked up too.
        if (gas == null) return null;
        // the tag may also hold flowing variants, so only a source fluid is taken
        TagKey<Fluid> tag = FluidTags.create(new ResourceLocation("forge", gas));
        // The first qualifying holder in the tag's own order is returned; an empty tag, or one
        // where none qualifies, yields null.
        for (Holder<Fluid> candidate : BuiltInRegistries.f_257020_.m_206058_(tag)) {
            Fluid fluid = candidate.m_203334_();
            if (fluid.m_7444_(fluid.m_76145_())) return fluid;
        }
        return null;
    }

    //#region Blocks

    /** Set point is right-click (up) or shift-right-click (down); readout is the action bar. */
    public static final class VentBlock extends Block implements EntityBlock {
        /**
         * The default state starts at VENT_FIRST, index 2, which reads as 100 kPa.
         */
        public VentBlock() {
            super(casing());
            m_49959_(m_49966_().m_61124_(SETTING, Rules.VENT_FIRST));
        }

        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
            // SETTING must be declared here, because the constructor's default state and set()
            // both write it on this block's states.
            builder.m_61104_(SETTING);
        }

        @Override
        public BlockEntity m_142194_(BlockPos pos, BlockState state) {
            // Each vent gets its own entity holding the tank that set() checks for the holding
            // report.
            return new VentEntity(pos, state);
        }

        @SuppressWarnings("deprecation")
        @Override
        public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                InteractionHand hand, BlockHitResult hit) {
            // Shares the set-point logic with the valve; VENT selects the vent's message keys.
            return set(state, level, pos, player, hand, VENT);
        }
    }

    /** Set like the vent, but without a block entity. */
    public static final class ValveBlock extends Block {
        public ValveBlock() {
            super(casing());
            // Starts at VALVE_FIRST, index 3, which reads as 150 kPa.
            m_49959_(m_49966_().m_61124_(SETTING, Rules.VALVE_FIRST));
        }

        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
            builder.m_61104_(SETTING);
        }

        @SuppressWarnings("deprecation")
        @Override
        public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                InteractionHand hand, BlockHitResult hit) {
            // No entity exists at this position, so set() always sends the plain report.
            return set(state, level, pos, player, hand, VALVE);
        }
    }

    /** Click to step through {@link Rules#FILTERED}, shift-click back. */
    public static final class FilterBlock extends Block implements EntityBlock {
        public FilterBlock() {
            super(casing());
            // Starts on carbon_dioxide, since FILTER_FIRST is slot 0.
            m_49959_(m_49966_().m_61124_(GAS, Rules.FILTER_FIRST));
        }

        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
            // The filter's state has GAS but no SETTING, which is why its click is routed to
            // choose rather than set.
            builder.m_61104_(GAS);
        }

        @Override
        public BlockEntity m_142194_(BlockPos pos, BlockState state) {
            return new FilterEntity(pos, state);
        }

        @SuppressWarnings("deprecation")
        @Override
        public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                InteractionHand hand, BlockHitResult hit) {
            return choose(state, level, pos, player, hand);
        }
    }

    /** Next gas, shift back — set like the valves, and reported the same way. */
    static InteractionResult choose(BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand) {
        // Same guard as set: other hands and a failed held-item check pass the click on, and the
        // early SUCCESS leaves the state unchanged.
        if (hand != InteractionHand.MAIN_HAND || !player.m_21205_().m_41619_()) {
            return InteractionResult.PASS;
        }
        if (level.m_5776_()) return InteractionResult.SUCCESS;

        // The new index comes from nextGas, so it always stays within the GAS range of 0 to 20.
        int gas = Rules.nextGas(state.m_61143_(GAS), player.m_6144_());
        level.m_7731_(pos, state.m_61124_(GAS, gas), 3);

        // The gas name becomes a key such as message.teldavo_realm_expansion.gas.oxygen, the
        // same family the vent's holding report uses.
        Component chosen = Component.m_237115_(MESSAGE + "gas." + Rules.filterGas(gas));
        Component message = Component.m_237110_(MESSAGE + FILTER + ".set", chosen);
        // Changing the choice never touches the tank, so the amount reported may be of a gas other
        // than the one just selected.
        if (level.m_7702_(pos) instanceof FilterEntity filter && filter.held() > 0) {
            message = Component.m_237110_(MESSAGE + FILTER + ".holding", chosen, filter.held());
        }
        player.m_5661_(message.m_6881_().m_130940_(ChatFormatting.AQUA), true);
        return InteractionResult.CONSUME;
    }

    //#region Vent entity

    /** A vent's tank, open to pipes for any tagged gas. */
    public static final class VentEntity extends BlockEntity {
        /**
         * The validator accepts only fluids that gasOf recognises, so untagged fluids cannot be
         * piped in; the 10,000 mB capacity is ten units.
         */
        private final FluidTank tank = new FluidTank(Rules.TANK_MB,
                s -> gasOf(s.getFluid()) != null) {
            // Every change, whether a pipe fill or a drain from take, is followed by a call to the
            // entity's m_6596_.
            @Override protected void onContentsChanged() { m_6596_(); }
        };

        /**
         * One LazyOptional is handed to every caller on every face, and invalidateCaps ends it.
         */
        private final LazyOptional<IFluidHandler> handler = LazyOptional.of(() -> tank);

        public VentEntity(BlockPos pos, BlockState state) {
            super(VENT_ENTITY.get(), pos, state);
        }

        /** The gas held, or {@code null} when the tank is empty. */
        public String gas() {
            FluidStack held = tank.getFluid();
            // The empty check comes first, so a blank stack is never looked up; a stored fluid
            // with no gas tag would still give null.
            return held.isEmpty() ? null : gasOf(held.getFluid());
        }

        public int held() {
            // In millibuckets, not units: a full tank reports 10000.
            return tank.getFluidAmount();
        }

        /** Takes at most {@code amount} units in whole mB; returns the units actually removed. */
        public double take(double amount) {
            // Converts units to whole millibuckets capped at what is held: asking for 3.2 units
            // from 1500 mB drains 1500 and returns 1.5.
            int mb = Rules.millibuckets(amount, tank.getFluidAmount());
            // Less than one millibucket, or an empty tank, removes nothing and returns 0.
            if (mb <= 0) return 0;
            tank.drain(mb, IFluidHandler.FluidAction.EXECUTE);
            return mb / Rules.MB_PER_UNIT;
        }

        @Override
        public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
            // The side is ignored, so every face exposes the same tank for filling and for
            // draining.
            return cap == ForgeCapabilities.FLUID_HANDLER ? handler.cast() : super.getCapability(cap, side);
        }

        @Override
        public void invalidateCaps() {
            super.invalidateCaps();
            // After super runs, holders of the handler are told it is gone, so nothing keeps using
            // the tank of a removed vent.
            handler.invalidate();
        }

        @Override
        public void m_142466_(CompoundTag tag) {
            super.m_142466_(tag);
            // Reads the same Tank key that the save method writes; renaming one without the other
            // loses the stored gas on load.
            tank.readFromNBT(tag.m_128469_("Tank"));
        }

        @Override
        protected void m_183515_(CompoundTag tag) {
            super.m_183515_(tag);
            tag.m_128365_("Tank", tank.writeToNBT(new CompoundTag()));
        }
    }

    //#region Filter entity

    /**
     * One gas, kept in a tank.
     * <p>
     * Pipes see an {@link IFluidHandler} that can be drained but never filled;
     * only {@link #keep} puts fluid in.
     */
    public static final class FilterEntity extends BlockEntity {
        /**
         * No validator, so keep can store any fluid its caller passes.
         */
        private final FluidTank tank = new FluidTank(Rules.TANK_MB) {
            @Override protected void onContentsChanged() { m_6596_(); }
        };

        /**
         * A drain-only view of the one tank; the index arguments are ignored.
         */
        private final IFluidHandler out = new IFluidHandler() {
            @Override public int getTanks() { return 1; }
            @Override public FluidStack getFluidInTank(int i) { return tank.getFluid(); }
            @Override public int getTankCapacity(int i) { return tank.getCapacity(); }
            /** Nothing may be poured in from outside. */
            @Override public boolean isFluidValid(int i, FluidStack s) { return false; }
            // Rejects every fill whatever the action, which leaves keep as the only way in.
            @Override public int fill(FluidStack s, FluidAction a) { return 0; }
            // Both drain forms go straight to the tank, so pipes can empty the filter by stack or
            // by amount.
            @Override public FluidStack drain(FluidStack s, FluidAction a) { return tank.drain(s, a); }
            @Override public FluidStack drain(int m, FluidAction a) { return tank.drain(m, a); }
        };

        /**
         * Hands out the restricted view, never the tank itself.
         */
        private final LazyOptional<IFluidHandler> handler = LazyOptional.of(() -> out);

        public FilterEntity(BlockPos pos, BlockState state) {
            super(FILTER_ENTITY.get(), pos, state);
        }

        public int held() {
            return tank.getFluidAmount();
        }

        /** Stores up to {@code amount} units of the fluid; returns the units the tank actually took. */
        public double keep(Fluid fluid, double amount) {
            if (fluid == null) return 0;
            // Caps at free space: with 9,500 mB held, asking for 2 units gives 500 mB.
            int mb = Rules.millibuckets(amount, tank.getCapacity() - tank.getFluidAmount());
            if (mb <= 0) return 0;
            // Returns what fill reports rather than mb; if the tank already holds a different
            // fluid, FluidTank adds none and this returns 0.
            return tank.fill(new FluidStack(fluid, mb), IFluidHandler.FluidAction.EXECUTE) / Rules.MB_PER_UNIT;
        }

        @Override
        public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
            // As with the vent, every side gets the same drain-only view.
            return cap == ForgeCapabilities.FLUID_HANDLER ? handler.cast() : super.getCapability(cap, side);
        }

        @Override
        public void invalidateCaps() {
            super.invalidateCaps();
            handler.invalidate();
        }

        @Override
        public void m_142466_(CompoundTag tag) {
            super.m_142466_(tag);
            // Same Tank key as the vent; the chosen gas itself is kept in the block state, not in
            // this tag.
            tank.readFromNBT(tag.m_128469_("Tank"));
        }

        @Override
        protected void m_183515_(CompoundTag tag) {
            super.m_183515_(tag);
            tag.m_128365_("Tank", tank.writeToNBT(new CompoundTag()));
        }
    }

    //#region Item

    /** Block item with three tooltip lines. */
    public static final class Described extends BlockItem {
        private final String key;

        public Described(Block block, String key) {
            // Every described item shares this rarity; only key differs between them.
            super(block, new Properties().m_41497_(Rarity.UNCOMMON));
            this.key = key;
        }

        @Override
        public void m_7373_(ItemStack stack, Level level, List<Component> lines, TooltipFlag flag) {
            // The base lines come first, then three lines built from key, such as
            // tooltip.teldavo_realm_expansion.gas_vent.use, each in its own colour.
            super.m_7373_(stack, level, lines, flag);
            lines.add(Component.m_237115_("tooltip.teldavo_realm_expansion." + key + ".use")
                    .m_130940_(ChatFormatting.AQUA));
            lines.add(Component.m_237115_("tooltip.teldavo_realm_expansion." + key + ".set")
                    .m_130940_(ChatFormatting.GRAY));
            lines.add(Component.m_237115_("tooltip.teldavo_realm_expansion." + key + ".redstone")
                    .m_130940_(ChatFormatting.DARK_RED));
        }
    }

    /**
     * Must be given the bus the registries fire on; until then every RegistryObject here is empty,
     * and calling get() on one fails.
     */
    public static void register(IEventBus init) {
        BLOCKS.register(init);
        ITEMS.register(init);
        BLOCK_ENTITIES.register(init);
    }
}
