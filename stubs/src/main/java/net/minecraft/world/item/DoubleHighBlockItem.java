/* Stand-in for Minecraft's DoubleHighBlockItem (plain stand-in written from the mod's callers). */
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class DoubleHighBlockItem extends BlockItem {
    public DoubleHighBlockItem(Block block, Properties properties) {
        super(block, properties);
    }
}
