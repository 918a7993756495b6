/* Stand-in for the base mod teldavo_cultivation's CushionBlock (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** A meditation cushion. */
public class CushionBlock extends Block {
    public CushionBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
