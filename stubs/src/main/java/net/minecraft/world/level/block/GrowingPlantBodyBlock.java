/* Stand-in for Minecraft's GrowingPlantBodyBlock (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public abstract class GrowingPlantBodyBlock extends GrowingPlantBlock {
    protected GrowingPlantBodyBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    protected abstract GrowingPlantHeadBlock m_7272_();
}
