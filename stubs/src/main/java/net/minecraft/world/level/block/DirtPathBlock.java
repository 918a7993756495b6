/* Stand-in for Minecraft's DirtPathBlock (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Unlike Minecraft, this stub never turns the path back into dirt when a solid block ends up on
 * top of it.
 */
public class DirtPathBlock extends Block {
    protected static final VoxelShape f_153125_ = Block.m_49796_(0.0, 0.0, 0.0, 16.0, 15.0, 16.0);

    public DirtPathBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return f_153125_;
    }
}
