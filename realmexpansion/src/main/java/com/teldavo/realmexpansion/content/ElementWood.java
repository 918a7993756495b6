/*
 * Registers five spiritual wood blocks for each SpiritualLand element (planks, slab, stairs, fence
 * and door), each with a matching item, and adds them to the spiritual water creative tab. A
 * static initialiser fills the two deferred registers and records the entries in BLOCKS_OF and
 * ITEMS_OF, keyed by element and then by shape name. register must attach both registers to the
 * mod bus before any entry can be resolved. Every block class sends its drops to
 * SteepedBlocks.drops, and elementOf maps a block back to its element.
 */
package com.teldavo.realmexpansion.content;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DoubleHighBlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The spiritual woods, one family of blocks per land element.
 */
public final class ElementWood {

    private ElementWood() {
    }

    public static final class Rules {

        private Rules() {
        }

        /** The shapes made for each element. */
        public static final List<String> SHAPES = List.of(
                "planks", "slab", "stairs", "fence", "door"
        );

        /**
         * Builds the id shared by a block and its item; shape "slab" with an element word w gives
         * "spiritual_slab_w".
         */
        public static String idOf(String shape, String element) {
            return "spiritual_" + shape + "_" + element;
        }
    }

    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "teldavo_realm_expansion");

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "teldavo_realm_expansion");

    /** {@code element -> shape -> block}. */
    public static final Map<SpiritualLand.Element, Map<String, RegistryObject<Block>>> BLOCKS_OF =
            new EnumMap<>(SpiritualLand.Element.class);

    /**
     * Filled only by the static initialiser, with one inner map per element, so lookups by any
     * element value find an entry.
     */
    public static final Map<SpiritualLand.Element, Map<String, RegistryObject<Item>>> ITEMS_OF =
            new EnumMap<>(SpiritualLand.Element.class);

    static {
        for (SpiritualLand.Element element : SpiritualLand.Element.values()) {
            // Insertion-ordered, so shapes iterate as planks, slab, stairs, fence, door, both when
            // items are made and in the creative tab.
            Map<String, RegistryObject<Block>> blocks = new LinkedHashMap<>();
            Map<String, RegistryObject<Item>> items = new LinkedHashMap<>();

            // Kept in a local so that the stairs supplier can call planks.get(); it is added to
            // the register before the stairs, so it exists by the time the stairs are built.
            RegistryObject<Block> planks = BLOCKS.register(
                    Rules.idOf("planks", element.word),
                    () -> new Planks(BlockBehaviour.Properties.m_60926_(Blocks.f_50705_)));
            blocks.put("planks", planks);
            // Each shape copies its block properties from a vanilla block.
            blocks.put("slab", BLOCKS.register(
                    Rules.idOf("slab", element.word),
                    () -> new Slab(BlockBehaviour.Properties.m_60926_(Blocks.f_50398_))));
            blocks.put("stairs", BLOCKS.register(
                    Rules.idOf("stairs", element.word),
                    () -> new Stairs(planks.get(), BlockBehaviour.Properties.m_60926_(Blocks.f_50086_))));
            blocks.put("fence", BLOCKS.register(
                    Rules.idOf("fence", element.word),
                    () -> new Fence(BlockBehaviour.Properties.m_60926_(Blocks.f_50132_))));
            blocks.put("door", BLOCKS.register(
                    Rules.idOf("door", element.word),
                    () -> new Door(BlockBehaviour.Properties.m_60926_(Blocks.f_50154_))));

            // Makes one item per block, under the same id, by walking the block map that was just
            // filled.
            for (Map.Entry<String, RegistryObject<Block>> made : blocks.entrySet()) {
                RegistryObject<Block> block = made.getValue();
                // The door gets a double-high item so that placing it sets both halves; every
                // other shape gets a plain block item. The block is resolved inside the supplier,
                // after the block register has run.
                items.put(made.getKey(), ITEMS.register(
                        Rules.idOf(made.getKey(), element.word),
                        () -> "door".equals(made.getKey())
                                ? new DoubleHighBlockItem(block.get(), new Item.Properties())
                                : new BlockItem(block.get(), new Item.Properties())));
            }

            BLOCKS_OF.put(element, blocks);
            ITEMS_OF.put(element, items);
        }
    }

    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);

        // The tab filler listens on the mod bus, where the creative tab contents event is posted.
        modBus.addListener(ElementWood::fillCreativeTab);
    }

    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Other tabs are ignored; this tab receives the items in element order, then in shape
        // order.
        if (!event.getTabKey().equals(SpiritualWater.TAB.getKey())) {
            return;
        }
        for (SpiritualLand.Element element : SpiritualLand.Element.values()) {
            for (RegistryObject<Item> item : ITEMS_OF.get(element).values()) {
                event.accept(item);
            }
        }
    }

    /** The element these woods belong to, by block, or null. */
    public static SpiritualLand.Element elementOf(Block block) {
        // Linear scan over every element and shape. isPresent skips entries not yet registered, so
        // an early call returns null instead of throwing.
        for (Map.Entry<SpiritualLand.Element, Map<String, RegistryObject<Block>>> e : BLOCKS_OF.entrySet()) {
            for (RegistryObject<Block> made : e.getValue().values()) {
                if (made.isPresent() && made.get() == block) {
                    return e.getKey();
                }
            }
        }
        // Any block that is not one of these woods, including null, gives null.
        return null;
    }

    /**
     * A plain full block; like the other four shapes, it replaces its default loot with
     * SteepedBlocks.drops.
     */
    static final class Planks extends Block {
        Planks(BlockBehaviour.Properties props) {
            super(props);
        }

        @Override
        public List<ItemStack> m_49635_(BlockState state, LootParams.Builder params) {
            return SteepedBlocks.drops(this, state, params);
        }
    }

    static final class Slab extends SlabBlock {
        Slab(BlockBehaviour.Properties props) {
            super(props);
        }

        @Override
        public List<ItemStack> m_49635_(BlockState state, LootParams.Builder params) {
            return SteepedBlocks.drops(this, state, params);
        }
    }

    /** The stairs take their base state from the planks. */
    static final class Stairs extends StairBlock {
        Stairs(Block planks, BlockBehaviour.Properties props) {
            // The planks' default state is passed as a supplier, so it is looked up when the
            // stairs need it rather than at construction.
            super(planks::m_49966_, props);
        }

        @Override
        public List<ItemStack> m_49635_(BlockState state, LootParams.Builder params) {
            return SteepedBlocks.drops(this, state, params);
        }
    }

    static final class Fence extends FenceBlock {
        Fence(BlockBehaviour.Properties props) {
            super(props);
        }

        @Override
        public List<ItemStack> m_49635_(BlockState state, LootParams.Builder params) {
            return SteepedBlocks.drops(this, state, params);
        }
    }

    static final class Door extends DoorBlock {
        Door(BlockBehaviour.Properties props) {
            // The block set type decides the door's sounds and whether it opens by hand.
            super(props, BlockSetType.f_271198_);
        }

        @Override
        public List<ItemStack> m_49635_(BlockState state, LootParams.Builder params) {
            return SteepedBlocks.drops(this, state, params);
        }
    }
}
