/* Stand-in for Minecraft's BaseCoralWallFanBlock (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

/**
 * Minecraft's wall fan extends BaseCoralFanBlock and checks its wall; this stub does neither.
 */
public class BaseCoralWallFanBlock extends BaseCoralPlantTypeBlock {
    public static final DirectionProperty f_49192_ = HorizontalDirectionalBlock.f_54117_;

    public BaseCoralWallFanBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(m_49966_().m_61124_(f_49192_, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        super.m_7926_(builder);
        builder.m_61104_(f_49192_);
    }
}
