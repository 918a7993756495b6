/* Stand-in for Forge's RegisterColorHandlersEvent (plain stand-in written from the mod's callers). */
package net.minecraftforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.color.block.BlockColor;
import net.minecraft.client.color.item.ItemColor;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.eventbus.api.Event;

/** Fired on the mod bus to collect tint functions for blocks and items. */
public class RegisterColorHandlersEvent extends Event {
    public static class Block extends RegisterColorHandlersEvent {
        private final Map<net.minecraft.world.level.block.Block, BlockColor> colors = new LinkedHashMap<>();

        public Block() {
        }

        /**
         * Tints go only into this event's own map, here and in Item below; Forge's events pass
         * them on to the game's block and item colour tables.
         */
        public void register(BlockColor blockColor, net.minecraft.world.level.block.Block... blocks) {
            for (net.minecraft.world.level.block.Block block : blocks) colors.put(block, blockColor);
        }

        public Map<net.minecraft.world.level.block.Block, BlockColor> colors() {
            return colors;
        }
    }

    public static class Item extends RegisterColorHandlersEvent {
        private final Map<net.minecraft.world.item.Item, ItemColor> colors = new LinkedHashMap<>();

        public Item() {
        }

        public void register(ItemColor itemColor, ItemLike... items) {
            for (ItemLike item : items) colors.put(item.m_5456_(), itemColor);
        }

        public Map<net.minecraft.world.item.Item, ItemColor> colors() {
            return colors;
        }
    }
}
