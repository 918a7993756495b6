/* Stand-in for Minecraft's CoralFanBlock (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/** Living coral; it knows the dead block it turns into. */
public class CoralFanBlock extends BaseCoralPlantTypeBlock {
    private final Block deadBlock;

    public CoralFanBlock(Block deadBlock, BlockBehaviour.Properties properties) {
        super(properties);
        this.deadBlock = deadBlock;
    }
}
