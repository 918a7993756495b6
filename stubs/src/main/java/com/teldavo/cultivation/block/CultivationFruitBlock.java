/* Stand-in for the base mod teldavo_cultivation's CultivationFruitBlock (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** The fruit that hangs from a cultivation tree and ripens over the years. */
public class CultivationFruitBlock extends Block {
    public CultivationFruitBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
