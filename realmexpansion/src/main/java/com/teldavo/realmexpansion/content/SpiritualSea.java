/*
 * Registers glowing copies of the ocean plants (kelp, seagrass, five coral types in four shapes,
 * sea pickle and lily pad) with their items, and turns vanilla plants in a level into those
 * copies. Blocks and items go into two deferred registers that register() attaches to the mod bus,
 * along with a creative tab filler; the coral sets are built in a static loop. Most plant classes
 * extend their vanilla class with properties copied through like(), and all of them show particles
 * through glimmer. turns() says whether a state can change and turn() changes it, using a
 * plain-to-spiritual map built on first use plus separate paths for seagrass, tall seagrass and
 * kelp columns.
 */
package com.teldavo.realmexpansion.content;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PlaceOnWaterBlockItem;
import net.minecraft.world.item.StandingAndWallBlockItem;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CoralBlock;
import net.minecraft.world.level.block.CoralFanBlock;
import net.minecraft.world.level.block.CoralPlantBlock;
import net.minecraft.world.level.block.CoralWallFanBlock;
import net.minecraft.world.level.block.GrowingPlantHeadBlock;
import net.minecraft.world.level.block.KelpBlock;
import net.minecraft.world.level.block.KelpPlantBlock;
import net.minecraft.world.level.block.SeaPickleBlock;
import net.minecraft.world.level.block.SeagrassBlock;
import net.minecraft.world.level.block.TallSeagrassBlock;
import net.minecraft.world.level.block.WaterlilyBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Spiritual versions of the ocean flora — kelp, seagrass, corals, sea pickle
 * and lily pad — and the turning of the vanilla blocks into them.
 */
public final class SpiritualSea {
    /**
     * Holder of static registries and helpers only; never instantiated.
     */
    private SpiritualSea() {
    }

    /**
     * Both registers use the same namespace, so every block and item ID below lives under it.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "teldavo_realm_expansion");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "teldavo_realm_expansion");

    public static final int COLOR = 0x66FFD0;
    /** Light level every spiritual plant gives off. */
    public static final int LIGHT = 6;

    /** Most kelp parts a turning walks through. */
    public static final int MOST_STEM = 64;

    // Kelp
    public static final RegistryObject<Block> KELP = BLOCKS.register("spiritual_kelp", SpiritKelp::new);
    /**
     * Kelp needs two blocks, the growing head (KELP) and the body parts below it (KELP_PLANT),
     * each pointing at the other through the overrides further down.
     */
    public static final RegistryObject<Block> KELP_PLANT = BLOCKS.register("spiritual_kelp_plant", SpiritKelpPlant::new);

    // Seagrass
    public static final RegistryObject<Block> SEAGRASS = BLOCKS.register("spiritual_seagrass", SpiritSeagrass::new);
    /**
     * Tall seagrass has no item of its own; picking it yields SEAGRASS_ITEM.
     */
    public static final RegistryObject<Block> TALL_SEAGRASS = BLOCKS.register("tall_spiritual_seagrass", SpiritTallSeagrass::new);

    // Kelp and seagrass items
    public static final RegistryObject<Item> KELP_ITEM = ITEMS.register("spiritual_kelp",
            () -> new SpiritualLand.HerbItem(KELP.get(), SpiritualLand.Element.WATER));
    public static final RegistryObject<Item> SEAGRASS_ITEM = ITEMS.register("spiritual_seagrass",
            () -> new SpiritualLand.HerbItem(SEAGRASS.get(), SpiritualLand.Element.WATER));

    // Sea pickle and lily pad
    public static final RegistryObject<Block> SEA_PICKLE = BLOCKS.register("spiritual_sea_pickle", SpiritPickle::new);
    /**
     * The pickle item is a plain BlockItem, unlike kelp and seagrass, which use the herb item with
     * the water element.
     */
    public static final RegistryObject<Item> SEA_PICKLE_ITEM = ITEMS.register("spiritual_sea_pickle",
            () -> new BlockItem(SEA_PICKLE.get(), new Item.Properties()));
    public static final RegistryObject<Block> LILY_PAD = BLOCKS.register("spiritual_lily_pad", SpiritLily::new);
    /**
     * The lily item places onto a water surface, like the vanilla lily pad item.
     */
    public static final RegistryObject<Item> LILY_PAD_ITEM = ITEMS.register("spiritual_lily_pad",
            () -> new PlaceOnWaterBlockItem(LILY_PAD.get(), new Item.Properties()));

    // ---------------------------------------------------------------------
    // Corals
    // ---------------------------------------------------------------------

    /** The five coral types; each has a plain and a spiritual set of blocks. */
    public enum Coral {
        /**
         * Each id is joined with a Form tail to build vanilla and spiritual names, e.g. "tube"
         * plus "_coral_fan" gives "tube_coral_fan".
         */
        TUBE("tube"),
        BRAIN("brain"),
        BUBBLE("bubble"),
        FIRE("fire"),
        HORN("horn");

        public final String id;

        Coral(String id) {
            this.id = id;
        }
    }

    /** A shape a vanilla coral can take. */
    public enum Form {
        /**
         * The tail follows the coral id in every name, so BLOCK gives "brain_coral_block" and
         * WALL_FAN gives "brain_coral_wall_fan".
         */
        BLOCK("_coral_block"),
        PLANT("_coral"),
        FAN("_coral_fan"),
        WALL_FAN("_coral_wall_fan");

        public final String tail;

        Form(String tail) {
            this.tail = tail;
        }

        /** The plain vanilla block of this shape, living or dead. */
        public Block plain(Coral coral, boolean dead) {
            // Looks the vanilla block up by name; with dead true, BRAIN and FAN give
            // "minecraft:dead_brain_coral_fan".
            return ForgeRegistries.BLOCKS.getValue(
                    new ResourceLocation("minecraft", (dead ? "dead_" : "") + coral.id + tail));
        }

        /**
         * Spiritual registry name, e.g. FIRE and PLANT give "spiritual_fire_coral".
         */
        public String spiritual(Coral coral) {
            return "spiritual_" + coral.id + tail;
        }
    }

    /**
     * Filled by the static block below with all four forms for each of the five corals, which
     * makes 20 block entries.
     */
    public static final Map<Coral, Map<Form, RegistryObject<Block>>> CORALS = new EnumMap<>(Coral.class);
    /**
     * Holds only BLOCK, PLANT and FAN per coral (15 items); WALL_FAN has no key here, so looking
     * it up returns null.
     */
    public static final Map<Coral, Map<Form, RegistryObject<Item>>> CORAL_ITEMS = new EnumMap<>(Coral.class);

    static {
        // For each coral, the loop first registers all four block forms, then the items, which
        // need those block entries to exist.
        for (Coral coral : Coral.values()) {
            Map<Form, RegistryObject<Block>> blocks = new EnumMap<>(Form.class);
            Map<Form, RegistryObject<Item>> items = new EnumMap<>(Form.class);
            for (Form form : Form.values()) {
                // The supplier runs later, at registration time, so the vanilla lookups in plain()
                // happen only once the vanilla blocks are registered.
                blocks.put(form, BLOCKS.register(form.spiritual(coral), () -> switch (form) {
                    // The dead vanilla form is what the spiritual coral dies into, while the
                    // properties are copied from the living vanilla form.
                    case BLOCK -> new SpiritCoralBlock(form.plain(coral, true), like(form.plain(coral, false)));
                    case PLANT -> new SpiritCoralPlant(form.plain(coral, true), like(form.plain(coral, false)));
                    case FAN -> new SpiritCoralFan(form.plain(coral, true), like(form.plain(coral, false)));
                    case WALL_FAN -> new SpiritCoralWallFan(form.plain(coral, true), like(form.plain(coral, false)));
                }));
            }
            // Only BLOCK and PLANT get a simple BlockItem; fan and wall fan share the one item
            // made below.
            for (Form form : new Form[]{Form.BLOCK, Form.PLANT}) {
                RegistryObject<Block> block = blocks.get(form);
                items.put(form, ITEMS.register(form.spiritual(coral),
                        () -> new BlockItem(block.get(), new Item.Properties())));
            }
            // The fan item places either the standing fan or the wall fan.
            RegistryObject<Block> fan = blocks.get(Form.FAN);
            // The suppliers capture these RegistryObjects, not the blocks, because the blocks are
            // created only when registration fires.
            RegistryObject<Block> wall = blocks.get(Form.WALL_FAN);
            // Direction.DOWN is the attachment direction passed to StandingAndWallBlockItem for
            // choosing between the standing and wall block.
            items.put(Form.FAN, ITEMS.register(Form.FAN.spiritual(coral),
                    () -> new StandingAndWallBlockItem(fan.get(), wall.get(),
                            new Item.Properties(), Direction.DOWN)));
            // Both maps are filled for one coral before the next one starts, so every coral in
            // CORALS also has its items in CORAL_ITEMS.
            CORALS.put(coral, blocks);
            CORAL_ITEMS.put(coral, items);
        }
    }

    /**
     * Copies the given block's properties through m_60926_ and sets a light function that returns
     * LIGHT for every state.
     */
    private static BlockBehaviour.Properties like(Block block) {
        return BlockBehaviour.Properties.m_60926_(block).m_60953_(state -> LIGHT);
    }

    // ---------------------------------------------------------------------
    // The plants
    // ---------------------------------------------------------------------

    static void glimmer(Level level, BlockPos pos, RandomSource random) {
        // Returns early unless the roll out of 12 is zero, so about one call in twelve spawns a
        // particle.
        if (random.m_188503_(12) != 0) return;
        // One particle lands in the middle 0.6 of the block on both horizontal axes, at a random
        // height within it, drifting upward at 0.012.
        level.m_7106_(ParticleTypes.f_123810_,
                pos.m_123341_() + 0.2 + random.m_188500_() * 0.6,
                pos.m_123342_() + random.m_188500_(),
                pos.m_123343_() + 0.2 + random.m_188500_() * 0.6, 0.0, 0.012, 0.0);
    }

    /**
     * Head of the spiritual kelp column.
     */
    public static final class SpiritKelp extends KelpBlock {
        SpiritKelp() {
            super(like(Blocks.f_50575_));
        }

        @Override
        protected Block m_7777_() {
            // Names KELP_PLANT as the body block, so the parts this head uses below it are
            // spiritual and not vanilla kelp.
            return KELP_PLANT.get();
        }

        @Override
        public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
            glimmer(level, pos, random);
        }
    }

    /**
     * Body part of the spiritual kelp column.
     */
    public static final class SpiritKelpPlant extends KelpPlantBlock {
        SpiritKelpPlant() {
            super(like(Blocks.f_50576_));
        }

        @Override
        protected GrowingPlantHeadBlock m_7272_() {
            // The cast holds because KELP is registered with SpiritKelp, which extends KelpBlock.
            return (GrowingPlantHeadBlock) KELP.get();
        }

        @Override
        public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
            glimmer(level, pos, random);
        }
    }

    public static final class SpiritCoralBlock extends CoralBlock {
        SpiritCoralBlock(Block dead, Properties properties) {
            super(dead, properties);
        }

        @Override
        public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
            // The particle goes one block above, at pos.m_7494_(), the same above-neighbour call
            // used for seagrass.
            glimmer(level, pos.m_7494_(), random);
        }
    }

    public static final class SpiritCoralPlant extends CoralPlantBlock {
        SpiritCoralPlant(Block dead, Properties properties) {
            super(dead, properties);
        }

        @Override
        public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
            glimmer(level, pos, random);
        }
    }

    public static final class SpiritCoralFan extends CoralFanBlock {
        SpiritCoralFan(Block dead, Properties properties) {
            super(dead, properties);
        }

        @Override
        public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
            glimmer(level, pos, random);
        }
    }

    public static final class SpiritCoralWallFan extends CoralWallFanBlock {
        SpiritCoralWallFan(Block dead, Properties properties) {
            super(dead, properties);
        }

        @Override
        public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
            glimmer(level, pos, random);
        }
    }

    public static final class SpiritPickle extends SeaPickleBlock {
        SpiritPickle() {
            // Copies the vanilla pickle's properties without like(), so this block doesn't get the
            // LIGHT level.
            super(BlockBehaviour.Properties.m_60926_(Blocks.f_50567_));
        }

        @Override
        public void m_214148_(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
            // Nothing grows if the pickle is dead (per turns, m_56132_ marks dead dry pickles) or
            // the block below isn't in the BlockTags.f_13051_ tag.
            if (this.m_56132_(state) || !level.m_8055_(pos.m_7495_()).m_204336_(BlockTags.f_13051_)) {
                return;
            }
            // width and shift describe a diamond in x and z: the five passes cover 1, 3, 5, 3 and
            // 1 z columns, 13 in all, centred on pos.
            int width = 1;
            int shift = 0;
            // x runs from pos.x - 2 to pos.x + 2, one column per passage.
            for (int x = pos.m_123341_() - 2, passage = 0; passage < 5; passage++) {
                for (int z = 0; z < width; z++) {
                    // y is pos.y + 1, so height takes only pos.y - 1 and pos.y, the layer below
                    // the pickle and its own.
                    for (int y = 2 + pos.m_123342_() - 1, height = y - 2; height < y; height++) {
                        // On passage 1, with width 3 and shift 1, z runs from pos.z - 1 to pos.z +
                        // 1.
                        BlockPos patch = new BlockPos(x + passage, height, pos.m_123343_() - shift + z);
                        // Each candidate skips the pickle's own spot, passes with a one-in-six
                        // roll, and needs f_49990_ (the block the seagrass check calls water) at
                        // the spot and a tag block below.
                        if (!patch.equals(pos) && random.m_188503_(6) == 0
                                && level.m_8055_(patch).m_60713_(Blocks.f_49990_)
                                && level.m_8055_(patch.m_7495_()).m_204336_(BlockTags.f_13051_)) {
                            // A new pickle gets a random count of 1 to 4 in f_56074_, from
                            // m_188503_(4) + 1.
                            level.m_7731_(patch, this.m_49966_()
                                    .m_61124_(f_56074_, random.m_188503_(4) + 1), 3);
                        }
                    }
                }
                // The width grows by two for the first two passages and shrinks after, which makes
                // the 1, 3, 5, 3, 1 shape.
                if (passage < 2) {
                    width += 2;
                    shift++;
                } else {
                    width -= 2;
                    shift--;
                }
            }
            // The pickle itself grows to four.
            level.m_7731_(pos, state.m_61124_(f_56074_, 4), 2);
        }

        @Override
        public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
            // Dead pickles stay dark, with no particles.
            if (!this.m_56132_(state)) {
                glimmer(level, pos, random);
            }
        }
    }

    public static final class SpiritLily extends WaterlilyBlock {
        SpiritLily() {
            super(like(Blocks.f_50196_));
        }

        @Override
        public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
            glimmer(level, pos, random);
        }
    }

    public static final class SpiritSeagrass extends SeagrassBlock {
        SpiritSeagrass() {
            super(like(Blocks.f_50037_));
        }

        // Grows into tall spiritual seagrass when there is water above.
        @Override
        public void m_214148_(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
            // Both halves are built from the default state; only the half property differs.
            BlockState lower = TALL_SEAGRASS.get().m_49966_();
            BlockState upper = lower.m_61124_(TallSeagrassBlock.f_154740_, DoubleBlockHalf.UPPER);
            BlockPos above = pos.m_7494_();
            // Growth happens only if the block above is f_49990_; otherwise the call does nothing.
            if (level.m_8055_(above).m_60713_(Blocks.f_49990_)) {
                level.m_7731_(pos, lower, 2);
                level.m_7731_(above, upper, 2);
            }
        }

        @Override
        public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
            glimmer(level, pos, random);
        }
    }

    public static final class SpiritTallSeagrass extends TallSeagrassBlock {
        SpiritTallSeagrass() {
            super(like(Blocks.f_50038_));
        }

        @Override
        public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) {
            // Picking the tall form gives the spiritual seagrass item, since the tall form has no
            // item of its own.
            return new ItemStack(SEAGRASS_ITEM.get());
        }

        @Override
        public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
            glimmer(level, pos, random);
        }
    }

    // ---------------------------------------------------------------------
    // Turning the vanilla flora into the spiritual
    // ---------------------------------------------------------------------

    /** Plain blocks to their spiritual counterpart, built on first use. */
    private static Map<Block, Block> byPlain;

    /**
     * Only corals, the sea pickle and the lily pad are in the map; kelp and seagrass return null
     * and are handled in turn() by name.
     */
    static Block spiritualOf(BlockState state) {
        Map<Block, Block> known = byPlain;
        // The map is filled on first call, not in a static initializer, because
        // RegistryObject.get() needs the blocks to be registered already.
        if (known == null) {
            known = new HashMap<>();
            for (Coral coral : Coral.values()) {
                for (Form form : Form.values()) {
                    // Only the living plain corals turn.
                    known.put(form.plain(coral, false), CORALS.get(coral).get(form).get());
                }
            }
            known.put(Blocks.f_50567_, SEA_PICKLE.get());
            known.put(Blocks.f_50196_, LILY_PAD.get());
            byPlain = known;
        }
        // Lookup is by block, not by state, so every state of a mapped block gives the same
        // counterpart.
        return known.get(state.m_60734_());
    }

    /** Whether {@link #turn} would change this state. */
    public static boolean turns(BlockState state) {
        // Dead (dry) sea pickles don't turn.
        if (state.m_60713_(Blocks.f_50567_) && SeaPickleBlock.m_56132_(state)) return false;
        // The same kinds of block that turn() accepts: the two kelp blocks, the two seagrass
        // blocks, and anything in the map.
        return state.m_60713_(Blocks.f_50575_) || state.m_60713_(Blocks.f_50576_)
                || state.m_60713_(Blocks.f_50037_) || state.m_60713_(Blocks.f_50038_)
                || spiritualOf(state) != null;
    }

    /** Copies every property both states share from one to the other. */
    static BlockState carry(BlockState from, BlockState to) {
        // For example, a waterlogged vanilla coral fan keeps its waterlogged value on the
        // spiritual fan, since both have that property.
        for (Property<?> property : from.m_61147_()) {
            if (to.m_61138_(property)) {
                to = carryOne(property, from, to);
            }
        }
        return to;
    }

    /**
     * A generic helper ties the property's value type T to the call, which a wildcard Property<?>
     * could not do.
     */
    private static <T extends Comparable<T>> BlockState carryOne(Property<T> property, BlockState from, BlockState to) {
        return to.m_61124_(property, from.m_61143_(property));
    }

    /**
     * Turns {@code state} in place into its spiritual counterpart. Tall
     * seagrass turns both halves; kelp turns its whole column from the
     * lowest part up to the head.
     */
    public static boolean turn(ServerLevel level, BlockPos pos, BlockState state) {
        // Map-backed blocks go first, then the seagrass blocks, then kelp; anything else returns
        // false.
        Block single = spiritualOf(state);
        if (single != null) {
            // Dead sea pickles stay as they are.
            if (state.m_60713_(Blocks.f_50567_) && SeaPickleBlock.m_56132_(state)) return false;
            // Flag 3 both notifies neighbours and updates clients, unlike the 18 used for the
            // multi-block cases below.
            return level.m_7731_(pos, carry(state, single.m_49966_()), 3);
        }
        if (state.m_60713_(Blocks.f_50037_)) {
            // Seagrass is set to its default state; no properties are carried over.
            return level.m_7731_(pos, SEAGRASS.get().m_49966_(), 3);
        }
        if (state.m_60713_(Blocks.f_50038_)) {
            // Finds the lower half whichever half was given, so both calls convert the same pair.
            BlockPos lower = state.m_61143_(TallSeagrassBlock.f_154740_) == DoubleBlockHalf.UPPER
                    ? pos.m_7495_() : pos;
            BlockPos upper = lower.m_7494_();
            // If either half isn't vanilla tall seagrass, nothing changes, so a half plant is
            // never left behind.
            if (!level.m_8055_(lower).m_60713_(Blocks.f_50038_)
                    || !level.m_8055_(upper).m_60713_(Blocks.f_50038_)) {
                return false;
            }
            BlockState tall = TALL_SEAGRASS.get().m_49966_();
            // Flag 18 skips the neighbour shape updates, which could otherwise react to a pair
            // whose lower half is already spiritual while the upper is still vanilla.
            level.m_7731_(lower, tall.m_61124_(TallSeagrassBlock.f_154740_, DoubleBlockHalf.LOWER), 18);
            level.m_7731_(upper, tall.m_61124_(TallSeagrassBlock.f_154740_, DoubleBlockHalf.UPPER), 18);
            return true;
        }
        if (!state.m_60713_(Blocks.f_50575_) && !state.m_60713_(Blocks.f_50576_)) {
            return false;
        }
        // Walk down to the lowest kelp part.
        BlockPos floor = pos;
        // Walks down at most MOST_STEM steps, so a very tall column is entered partway up, at most
        // 64 below pos.
        for (int lift = 0; lift < MOST_STEM && isGameKelp(level.m_8055_(floor.m_7495_())); lift++) {
            floor = floor.m_7495_();
        }
        // Turn each part going up, ending at the head.
        boolean changed = false;
        BlockPos.MutableBlockPos at = floor.m_122032_();
        // Turns at most MOST_STEM parts; e.g. three body parts under a head turn all three, then
        // the head, and the call returns true.
        for (int part = 0; part < MOST_STEM; part++) {
            BlockState here = level.m_8055_(at);
            if (here.m_60713_(Blocks.f_50576_)) {
                // Body parts lose any other state values; only the head carries its age over.
                level.m_7731_(at, KELP_PLANT.get().m_49966_(), 18);
                changed = true;
                at.m_122184_(0, 1, 0);
            } else if (here.m_60713_(Blocks.f_50575_)) {
                // The head keeps its age.
                level.m_7731_(at, KELP.get().m_49966_()
                        .m_61124_(GrowingPlantHeadBlock.f_53924_, here.m_61143_(GrowingPlantHeadBlock.f_53924_)),
                        18);
                // Returns at the head, which ends the column even if more kelp is above it.
                return true;
            } else {
                // A non-kelp block before any head ends the walk, returning true only if some body
                // part changed.
                break;
            }
        }
        return changed;
    }

    /**
     * True for both vanilla kelp blocks, head and body.
     */
    private static boolean isGameKelp(BlockState state) {
        return state.m_60713_(Blocks.f_50575_) || state.m_60713_(Blocks.f_50576_);
    }

    // ---------------------------------------------------------------------
    // Creative tab and wiring
    // ---------------------------------------------------------------------

    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Only adds entries to the tab whose key SpiritualWater.TAB holds; all other tabs are left
        // alone.
        if (!event.getTabKey().equals(SpiritualWater.TAB.getKey())) return;
        event.accept(KELP_ITEM);
        event.accept(SEAGRASS_ITEM);
        event.accept(SEA_PICKLE_ITEM);
        event.accept(LILY_PAD_ITEM);
        // Wall fans come with the fan item.
        for (Coral coral : Coral.values()) {
            // WALL_FAN is left out because CORAL_ITEMS has no entry for it, so get() would return
            // null.
            for (Form form : new Form[]{Form.BLOCK, Form.PLANT, Form.FAN}) {
                event.accept(CORAL_ITEMS.get(coral).get(form));
            }
        }
    }

    /**
     * The deferred registers create their blocks and items only after being attached to the mod
     * bus here, and the tab filler runs on the same bus.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        modBus.addListener(SpiritualSea::fillCreativeTab);
    }
}
