/* Stand-in for Minecraft's PlaceOnWaterBlockItem (plain stand-in written from the mod's callers). */
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class PlaceOnWaterBlockItem extends BlockItem {
    public PlaceOnWaterBlockItem(Block block, Properties properties) {
        super(block, properties);
    }
}
