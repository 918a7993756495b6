/*
 * Registers a slab and a stairs block, each with a block item, for every spirit stone tier through
 * two deferred registers under the mod id. The static initializer fills the nested stone-to-shape
 * maps when the class loads, so CUTS and CUT_ITEMS are complete before register hooks the
 * registers to the mod event bus. Every cut takes its properties from
 * SpiritStoneBlocks.properties, so it shares the hardness, sound, map colour and light level of
 * its full block. A creative tab listener then lists each cut item in the spiritual water tab,
 * stone by stone.
 */
package com.teldavo.realmexpansion.content;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Slabs and stairs of the four spirit stones, sharing the block properties of their full stone block.
 */
public final class SpiritStoneCuts {

    private SpiritStoneCuts() {
    }

    public static final class Rules {

        private Rules() {
        }

        /**
         * For SLAB, a craft consumes 3 full blocks and yields 6 slabs, which matches 2 slabs per
         * block; for STAIRS, 6 blocks yield 4 stairs at 1 per block.
         */
        public enum Shape {
            SLAB("slab", 2, 6, 3),

            STAIRS("stairs", 1, 4, 6);

            public final String word;
            /** cuts equivalent to one full block */
            public final int perBlock;
            /** cuts one craft yields */
            public final int crafted;
            /** full blocks one craft consumes */
            public final int craftingCost;

            Shape(String word, int perBlock, int crafted, int craftingCost) {
                this.word = word;
                this.perBlock = perBlock;
                this.crafted = crafted;
                this.craftingCost = craftingCost;
            }
        }

        /**
         * Builds the registry path as the stone's path, an underscore and the shape word, so a
         * stone with path "x" gives "x_slab" and "x_stairs".
         */
        public static String nameOf(WaterGrade.Stone stone, Shape shape) {
            return stone.path() + "_" + shape.word;
        }

        public record Cut(WaterGrade.Stone stone, Shape shape) {
        }

        /**
         * Inverts nameOf by trying every stone and shape pair for an exact match; a null path or
         * one that matches no pair yields null.
         */
        public static Cut parse(String path) {
            if (path == null) {
                return null;
            }
            for (WaterGrade.Stone stone : WaterGrade.Stone.values()) {
                for (Shape shape : Shape.values()) {
                    if (path.equals(nameOf(stone, shape))) {
                        return new Cut(stone, shape);
                    }
                }
            }
            return null;
        }
    }

    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "teldavo_realm_expansion");

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "teldavo_realm_expansion");

    public static final Map<WaterGrade.Stone, Map<Rules.Shape, RegistryObject<Block>>> CUTS =
            new EnumMap<>(WaterGrade.Stone.class);

    public static final Map<WaterGrade.Stone, Map<Rules.Shape, RegistryObject<Item>>> CUT_ITEMS =
            new EnumMap<>(WaterGrade.Stone.class);

    static {
        for (WaterGrade.Stone stone : WaterGrade.Stone.values()) {
            // Each stone gets its own pair of EnumMaps, so the inner maps are never shared between
            // tiers.
            Map<Rules.Shape, RegistryObject<Block>> blocks = new EnumMap<>(Rules.Shape.class);
            Map<Rules.Shape, RegistryObject<Item>> items = new EnumMap<>(Rules.Shape.class);
            for (Rules.Shape shape : Rules.Shape.values()) {
                String name = Rules.nameOf(stone, shape);
                // The supplier runs later, when the registry fires, and block is captured so the
                // item supplier can resolve block.get() once blocks are registered.
                RegistryObject<Block> block = BLOCKS.register(name, () -> make(stone, shape));
                blocks.put(shape, block);
                items.put(shape, ITEMS.register(name, () -> new CutItem(block.get(), stone)));
            }
            CUTS.put(stone, blocks);
            CUT_ITEMS.put(stone, items);
        }
    }

    private static Block make(WaterGrade.Stone stone, Rules.Shape shape) {
        // The switch is exhaustive over Shape, so adding a shape fails compilation until it gets a
        // case here.
        return switch (shape) {
            case SLAB -> new SlabBlock(SpiritStoneBlocks.properties(stone));
            // Stairs take their base state from the matching full block, resolved lazily.
            case STAIRS -> new StairBlock(
                    () -> SpiritStoneBlocks.BLOCK.get(stone).get().m_49966_(),
                    SpiritStoneBlocks.properties(stone));
        };
    }

    /**
     * Both registers must be attached to the mod bus before its registry events fire, or none of
     * the cuts exist.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        modBus.addListener(SpiritStoneCuts::fillCreativeTab);
    }

    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Every other tab returns early, so cuts are listed only in SpiritualWater.TAB.
        if (!event.getTabKey().equals(SpiritualWater.TAB.getKey())) {
            return;
        }
        for (WaterGrade.Stone stone : WaterGrade.Stone.values()) {
            for (Rules.Shape shape : Rules.Shape.values()) {
                event.accept(CUT_ITEMS.get(stone).get(shape));
            }
        }
    }

    /**
     * Plain {@link BlockItem} for slabs and stairs, showing a single descriptive tooltip line.
     */
    public static final class CutItem extends BlockItem {

        CutItem(Block block, WaterGrade.Stone stone) {
            // Rarity follows the stone tier, as for the full block item; the stone itself is not
            // kept.
            super(block, new Item.Properties().m_41497_(SpiritStoneBlocks.rarity(stone)));
        }

        @Override
        public void m_7373_(ItemStack stack, Level level,
                            List<Component> tooltip, TooltipFlag flag) {
            // Super is not called, so this gray translated line is the only tooltip line added
            // here.
            tooltip.add(Component
                    .m_237115_("tooltip.teldavo_realm_expansion.spirit_stone_cut")
                    .m_130940_(ChatFormatting.GRAY));
        }
    }
}
