/* Stand-in for Minecraft's BaseCoralPlantTypeBlock (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

/** A coral plant or fan, which may stand in water. */
public class BaseCoralPlantTypeBlock extends Block {
    /**
     * Unlike Minecraft's class, this stub does not implement SimpleWaterloggedBlock and overrides
     * neither the shape nor the survival check.
     */
    public static final BooleanProperty f_49158_ = BlockStateProperties.f_61362_;

    public BaseCoralPlantTypeBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(m_49966_().m_61124_(f_49158_, true));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_49158_);
    }

    @Override
    public FluidState m_5888_(BlockState state) {
        return state.m_61143_(f_49158_) ? Fluids.f_76193_.m_76068_(false) : super.m_5888_(state);
    }
}
