/*
 * Grows a light-giving moss at the rim of a spiritual water pond and registers that moss as a
 * block and an item. ticked rolls against Rules.CHANCE, reads the tier of the water at its
 * position, picks one of four ways, and asks Rules.spot for a cell and a face through a
 * LevelGround bound to that tier. grow then adds that face to air or to moss already there. Rules
 * reach the world only through the Ground interface, so the search can run against any set of
 * answers. FACES must stay index-aligned with Rules.WAYS and Rules.DOWN, because Spot.face indexes
 * into it.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.realmexpansion.content.PondCatalyst.Rules.Cell;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.GlowLichenBlock;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Glow lichen that grows on the spirit obsidian rim of a pond of spiritual
 * water. Each tick of a spiritual water source may, by a rare roll, pick one
 * horizontal way, run across the surface of the pond and settle moss on the
 * lining at its edge, in a place the sky does not see.
 *
 * <p>The rules live in {@link Rules}, apart from the level, and
 * {@link LevelGround} answers them from the real world. Any failure only stops
 * that one growth.
 */
public final class SpiritMoss {
    /**
     * Used as the registry id of both the block and the item, and inside TIP_KEY.
     */
    public static final String NAME = "spirit_moss";

    /**
     * Never instantiated; every member is static.
     */
    private SpiritMoss() {
    }

    /**
     * The spread rules, decoupled from Minecraft. A ground is handed to them, and
     * they say whether and where the moss grows.
     */
    public static final class Rules {

        /** The moss acts on one roll in this many. */
        public static final int CHANCE = 100;

        /** How many cells the search runs up through the water and out across it. */
        public static final int REACH = 10;

        /** The light level the moss gives off. */
        public static final int LIGHT = 10;

        /**
         * Never instantiated; the rules are static functions of a Ground.
         */
        private Rules() {
        }

        /**
         * Whether a roll out of {@link #CHANCE} lets the moss act this tick: true on
         * exactly one value.
         */
        public static boolean acts(int roll) {
            // With a roll drawn from 0 to CHANCE - 1, only 0 passes, so about one tick in 100
            // acts.
            return roll == 0;
        }

        /**
         * The four horizontal ways the moss can run across the water, as x and z steps,
         * in the order north, south, west, east.
         */
        public static final int[][] WAYS = {{0, -1}, {0, 1}, {-1, 0}, {1, 0}};

        /** The face index for moss resting on the block below it. */
        public static final int DOWN = 4;

        /**
         * The ground the rules look at: what is spiritual water, what is pond lining,
         * what has room for moss, and whether sky looks straight down on a cell.
         */
        public interface Ground {
            /** Whether {@code cell} holds a spiritual water source of the patch's tier. */
            boolean water(Cell cell);

            /** Whether {@code cell} is spirit obsidian lining. */
            boolean lining(Cell cell);

            /** Whether {@code cell} is a place the moss may grow into. */
            boolean room(Cell cell);

            /** Whether sky looks straight down on {@code cell}. */
            boolean sky(Cell cell);
        }

        /**
         * Where the moss grows: the cell, and the index into the faces of the side it
         * rests against.
         */
        public record Spot(Cell at, int face) {

        }

        /**
         * Where the moss fed by {@code source} (a cell of spiritual water) grows when it
         * runs {@code way}. The search climbs to the top of the water column, then runs
         * across the surface until it leaves the water. The cell it reaches must be lining.
         * If the cell above that lining has room, moss rests there on the lining; otherwise,
         * if that cell is lining too, moss rests over the last water cell against it. A
         * spot the sky sees is refused. null where no spot is found.
         */
        public static Spot spot(Ground ground, Cell source, int way) {
            // An out-of-range way would index past WAYS, and a source that is not water of the
            // tier has no pond to search, so both give null before any other lookup.
            if (way < 0 || way >= WAYS.length || !ground.water(source)) {
                return null;
            }
            // Starting at source, the climb stops at the last water cell. For example, a source at
            // y=60 with water at 61 and 62 but not at 63 gives top at y=62. A column taller than
            // REACH stops at y+10, even with more water above.
            Cell top = source;
            for (int rise = 0; rise < REACH; rise++) {
                Cell above = new Cell(top.x(), top.y() + 1, top.z());
                if (!ground.water(above)) {
                    break;
                }
                top = above;
            }
            // The step for the chosen way, for example way 3 (east) gives dx=1, dz=0.
            int dx = WAYS[way][0];
            int dz = WAYS[way][1];
            // edge keeps the last water cell reached and rim the first cell that is not water;
            // both are needed below.
            Cell edge = top;
            Cell rim = null;
            // From top (0,62,0) running east with water at x=1..3, rim becomes (4,62,0) and edge
            // (3,62,0). If all REACH steps stay in water, rim stays null and the spot is refused.
            for (int step = 0; step < REACH; step++) {
                Cell next = new Cell(edge.x() + dx, edge.y(), edge.z() + dz);
                if (!ground.water(next)) {
                    rim = next;
                    break;
                }
                edge = next;
            }
            // A pond that ends in anything but lining, such as plain stone or air, grows nothing
            // this way.
            if (rim == null || !ground.lining(rim)) {
                return null;
            }
            // The first choice is the top face of the rim lining, one cell up.
            Cell onRim = new Cell(rim.x(), rim.y() + 1, rim.z());
            // Moss here uses face index DOWN, so it rests on the lining below it.
            if (ground.room(onRim)) {
                return ground.sky(onRim) ? null : new Spot(onRim, DOWN);
            }
            // Only a second block of lining above the rim makes a wall the moss can cling to; any
            // other block ends the search.
            if (!ground.lining(onRim)) {
                return null;
            }
            // The cell above the last water cell has the upper lining as its neighbour in the
            // direction of way, so face index way points at that wall. In the example, moss goes
            // at (3,63,0) facing east toward (4,63,0).
            Cell overWater = new Cell(edge.x(), edge.y() + 1, edge.z());
            return ground.room(overWater) && !ground.sky(overWater) ? new Spot(overWater, way) : null;
        }

    }

    /**
     * Both registers collect entries while the class initialises; they only take effect once
     * register attaches them to the mod bus.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "teldavo_realm_expansion");

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "teldavo_realm_expansion");

    /** The moss's own lichen block, which bone meal does not grow. */
    public static final class MossBlock extends GlowLichenBlock {
        /**
         * Package-private: only the MOSS supplier builds it.
         */
        MossBlock(Properties properties) {
            super(properties);
        }

        @Override
        public boolean m_7370_(LevelReader level, BlockPos pos, BlockState state, boolean isClient) {
            // bone meal never grows this moss
            return false;
        }

    }

    /**
     * The supplier runs when the registry fires, not at class load. Light comes from Rules.LIGHT
     * through the GlowLichenBlock helper, and PushReaction.DESTROY makes a piston break the moss
     * instead of moving it.
     */
    public static final RegistryObject<Block> MOSS = BLOCKS.register(NAME,
            () -> new MossBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283769_)
                    .m_280170_()
                    .m_60910_()
                    .m_60978_(0.2F)
                    .m_60918_(SoundType.f_154676_)
                    .m_60953_(GlowLichenBlock.m_181222_(Rules.LIGHT))
                    .m_278183_()
                    .m_278166_(PushReaction.DESTROY)));

    /** Same block, carried in the hand so it can be placed by hand. */
    public static final RegistryObject<Item> MOSS_ITEM = ITEMS.register(NAME,
            () -> new MossItem(MOSS.get(), new Item.Properties()));

    /** The lang key of the moss's tooltip line. */
    static final String TIP_KEY = "block.teldavo_realm_expansion." + NAME + ".tip";

    /** The moss's item, with its tooltip line. */
    public static final class MossItem extends BlockItem {
        /**
         * Package-private: only the MOSS_ITEM supplier builds it.
         */
        MossItem(Block block, Item.Properties properties) {
            super(block, properties);
        }

        /**
         * Keeps the lines the base class adds and appends one gray line resolved from TIP_KEY in
         * the language files.
         */
        @Override
        public void m_7373_(
                ItemStack stack,
                Level level,
                List<Component> tooltip,
                TooltipFlag flag) {
            super.m_7373_(stack, level, tooltip, flag);
            tooltip.add(Component.m_237115_(TIP_KEY).m_130940_(ChatFormatting.GRAY));
        }
    }

    /** The faces, paired by index with {@link Rules#WAYS} then {@link Rules#DOWN}. */
    private static final Direction[] FACES = {
            Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST, Direction.DOWN
    };

    /** The spread rules answered by the level, respecting the patch's tier. */
    private static final class LevelGround implements Rules.Ground {
        /**
         * Every answer is about this level and only water of this tier counts, so a pond of mixed
         * tiers ends the search at the first other tier.
         */
        private final ServerLevel level;
        private final WaterGrade grade;

        LevelGround(ServerLevel level, WaterGrade grade) {
            this.level = level;
            this.grade = grade;
        }

        /**
         * Gives null when either check on the position fails, so water, lining and room all answer
         * false there instead of reading the block.
         */
        private BlockState at(Cell cell) {
            BlockPos pos = new BlockPos(cell.x(), cell.y(), cell.z());
            return level.m_46749_(pos) && !level.m_151570_(pos) ? level.m_8055_(pos) : null;
        }

        @Override
        public boolean water(Cell cell) {
            // A null state, a non-source fluid, or water of another tier all answer false.
            BlockState state = at(cell);
            return state != null && state.m_60819_().m_76170_() && SpiritualWater.tierOf(state) == grade;
        }

        @Override
        public boolean lining(Cell cell) {
            // Either tag counts as lining, so the rim may be any shape of spirit obsidian or a
            // block in HardenedSpiritObsidian.HOLDS.
            BlockState state = at(cell);
            return state != null
                    && (state.m_204336_(SpiritObsidian.ANY_SHAPE) || state.m_204336_(HardenedSpiritObsidian.HOLDS));
        }

        @Override
        public boolean room(Cell cell) {
            // A null state never counts as room.
            BlockState state = at(cell);
            // air, or moss already there that can take another face
            return state != null && (state.m_60795_() || state.m_60713_(MOSS.get()));
        }

        @Override
        public boolean sky(Cell cell) {
            // Reads the level directly without the at guard. Rules.spot only asks after room has
            // answered true for the same cell, so the guard has already passed.
            return level.m_45527_(new BlockPos(cell.x(), cell.y(), cell.z()));
        }

    }

    /**
     * Runs on a server tick of a spiritual water block at pos. Every early return leaves the level
     * untouched.
     */
    public static void ticked(ServerLevel level, BlockPos pos, RandomSource random) {
        try {
            // The cheap roll comes first, so the block lookups below run on about one tick in
            // CHANCE.
            if (!Rules.acts(random.m_188503_(Rules.CHANCE))) {
                return;
            }
            // A null tier means the block at pos is not spiritual water, so there is no pond to
            // grow from.
            WaterGrade grade = SpiritualWater.tierOf(level.m_8055_(pos));
            if (grade == null) {
                return;
            }
            // One uniform direction out of the four per successful roll; the other sides of the
            // pond wait for later rolls.
            int way = random.m_188503_(Rules.WAYS.length);
            Rules.Spot spot = Rules.spot(new LevelGround(level, grade),
                    new Cell(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()), way);
            if (spot == null) {
                return;
            }
            // Spot.face is 0 to 3 for a way or DOWN (4), which maps through FACES to north, south,
            // west, east or down.
            BlockPos up = new BlockPos(spot.at().x(), spot.at().y(), spot.at().z());
            grow(level, up, FACES[spot.face()]);
        } catch (Throwable error) {
            // a failure only stops this one growth
        }
    }

    /**
     * Adds a single face to the block at at; it never replaces a block other than air or moss.
     */
    private static void grow(ServerLevel level, BlockPos at, Direction face) {
        BlockState here = level.m_8055_(at);
        // Existing moss keeps the faces it already holds; air starts from the block's default
        // state.
        BlockState base = here.m_60713_(MOSS.get()) ? here : MOSS.get().m_49966_();
        // Any other block, including one that is not room to LevelGround, stops here.
        if (!here.m_60795_() && !here.m_60713_(MOSS.get())) {
            return;
        }
        // lichen only ever sits on an open side, rests against real ground, and never doubles
        // up on a face it already holds.
        if (MultifaceBlock.m_153900_(base, face)) {
            return;
        }
        // The face must be able to attach to the block next to at in that direction, for example
        // the lining below for DOWN.
        if (!MultifaceBlock.m_153829_(level, face, at.m_121945_(face), level.m_8055_(at.m_121945_(face)))) {
            return;
        }
        // Sets only the chosen face's property to true on base. Flag 3 both updates neighbours and
        // sends the change to clients.
        level.m_7731_(at, base.m_61124_(MultifaceBlock.m_153933_(face), true), 3);
    }

    /**
     * Other tabs are left as they are; the moss appears only in SpiritualWater's tab.
     */
    private static void fillMossTab(BuildCreativeModeTabContentsEvent event) {
        if (!event.getTabKey().equals(SpiritualWater.TAB.getKey())) {
            return;
        }
        event.accept(MOSS_ITEM);
    }

    /**
     * Must run once with the mod event bus so the deferred blocks, the items and the tab listener
     * are attached before registration fires.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        modBus.addListener(SpiritMoss::fillMossTab);
    }
}
