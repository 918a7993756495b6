/* Stand-in for Minecraft's CoralPlantBlock (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/** Living coral; it knows the dead block it turns into. */
public class CoralPlantBlock extends BaseCoralPlantTypeBlock {
    private final Block deadBlock;

    public CoralPlantBlock(Block deadBlock, BlockBehaviour.Properties properties) {
        super(properties);
        this.deadBlock = deadBlock;
    }
}
