/*
 * Declares eight cuts of spirit obsidian, each pairing a registry name with a shape and the
 * material it is cut from. A static initializer registers a block and a block item for every cut
 * and keeps both handles in two enum-keyed maps. Blocks are built lazily by make, which picks a
 * block class from the cut's shape and gives every one the stone's shared properties. blockOf and
 * itemOf resolve those handles, so they need register to have attached the deferred registers and
 * the registry events to have run.
 */
package com.teldavo.realmexpansion.content;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The shapes cut from spirit obsidian and its bricks, each registered as a block and
 * its item.
 */
public final class SpiritObsidianCuts {

    private SpiritObsidianCuts() {
    }

    public enum Shape {
        BLOCK, SLAB, STAIRS, WALL, PILLAR;

        /** Two for a slab, one for every other shape. */
        public int perStone() {
            return this == SLAB ? 2 : 1;
        }

        /**
         * Items one recipe yields for each shape. The switch has no default, so a new Shape
         * constant will not compile until it gets a case here and in craftingCost.
         */
        public int crafted() {
            return switch (this) {
                case BLOCK -> 4;
                case SLAB -> 6;
                case STAIRS -> 4;
                case WALL -> 6;
                case PILLAR -> 2;
            };
        }

        /**
         * Inputs one recipe takes for each shape. A slab costs 3 and yields 6 from crafted, which
         * is two per input and matches perStone. Stairs take 6 and give 4.
         */
        public int craftingCost() {
            return switch (this) {
                case BLOCK -> 4;
                case SLAB -> 3;
                case STAIRS -> 6;
                case WALL -> 6;
                case PILLAR -> 2;
            };
        }
    }

    /** What a cut is cut from. */
    public enum Source {
        /**
         * STONE names the plain block registered by SpiritObsidian. BRICKS names the block this
         * class registers as the BRICKS cut.
         */
        STONE("spirit_obsidian"),
        BRICKS("spirit_obsidian_bricks");

        private final String registryName;

        Source(String registryName) {
            this.registryName = registryName;
        }

        public String registryName() {
            return registryName;
        }
    }

    public enum Cut {
        /**
         * BRICKS is itself a cut: a full block made from stone. The three BRICK_ cuts below take
         * it as their source. Each name becomes both a block id and an item id, so the names must
         * stay unique across these registers.
         */
        BRICKS("spirit_obsidian_bricks", Shape.BLOCK, Source.STONE),
        SLAB("spirit_obsidian_slab", Shape.SLAB, Source.STONE),
        STAIRS("spirit_obsidian_stairs", Shape.STAIRS, Source.STONE),
        WALL("spirit_obsidian_wall", Shape.WALL, Source.STONE),
        PILLAR("spirit_obsidian_pillar", Shape.PILLAR, Source.STONE),
        BRICK_SLAB("spirit_obsidian_brick_slab", Shape.SLAB, Source.BRICKS),
        BRICK_STAIRS("spirit_obsidian_brick_stairs", Shape.STAIRS, Source.BRICKS),
        BRICK_WALL("spirit_obsidian_brick_wall", Shape.WALL, Source.BRICKS);

        private final String registryName;
        private final Shape shape;
        private final Source source;

        Cut(String registryName, Shape shape, Source source) {
            this.registryName = registryName;
            this.shape = shape;
            this.source = source;
        }

        public String registryName() {
            return registryName;
        }

        public Shape shape() {
            return shape;
        }

        public Source source() {
            return source;
        }

        public boolean fromBricks() {
            return source == Source.BRICKS;
        }
    }

    public static final DeferredRegister<Block> BLOCKS
            = DeferredRegister.create(ForgeRegistries.BLOCKS, "teldavo_realm_expansion");

    public static final DeferredRegister<Item> ITEMS
            = DeferredRegister.create(ForgeRegistries.ITEMS, "teldavo_realm_expansion");

    /**
     * Filled once by the static block for every Cut constant, so get returns a handle for any
     * non-null cut.
     */
    private static final Map<Cut, RegistryObject<Block>> BLOCK_OF = new EnumMap<>(Cut.class);
    private static final Map<Cut, RegistryObject<Item>> ITEM_OF = new EnumMap<>(Cut.class);

    static {
        for (Cut cut : Cut.values()) {
            // The supplier captures this iteration's cut and runs only when the block registry
            // fires. The item supplier calls block.get(), which relies on blocks being registered
            // before items.
            RegistryObject<Block> block = BLOCKS.register(cut.registryName(), () -> make(cut));
            BLOCK_OF.put(cut, block);
            ITEM_OF.put(cut, ITEMS.register(cut.registryName(),
                    () -> new BlockItem(block.get(), new Item.Properties().m_41497_(Rarity.UNCOMMON))));
        }
    }

    private static Block make(Cut cut) {
        // every stair takes the plain spirit obsidian block as its base state
        return switch (cut.shape()) {
            case SLAB -> new SlabBlock(SpiritObsidian.stoneProperties());
            // The base state is the plain block even for brick stairs, since the source is not
            // consulted here.
            case STAIRS -> new StairBlock(() -> SpiritObsidian.SPIRIT_OBSIDIAN.get().m_49966_(),
                    SpiritObsidian.stoneProperties());
            case WALL -> new WallBlock(SpiritObsidian.stoneProperties());
            case PILLAR -> new RotatedPillarBlock(SpiritObsidian.stoneProperties());
            case BLOCK -> new Block(SpiritObsidian.stoneProperties());
        };
    }

    public static Block blockOf(Cut cut) {
        return BLOCK_OF.get(cut).get();
    }

    public static Item itemOf(Cut cut) {
        return ITEM_OF.get(cut).get();
    }

    public static int count() {
        return Cut.values().length;
    }

    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        if (!event.getTabKey().equals(SpiritualWater.TAB.getKey())) return;
        // Items are added in enum declaration order, so reordering Cut reorders the tab.
        for (Cut cut : Cut.values()) {
            event.accept(ITEM_OF.get(cut));
        }
    }

    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        modBus.addListener(SpiritObsidianCuts::fillCreativeTab);
    }
}
