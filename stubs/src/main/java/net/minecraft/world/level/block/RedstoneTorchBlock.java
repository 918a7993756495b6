/* Stand-in for Minecraft's RedstoneTorchBlock (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.block;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * Here the torch is never unlit and gives no power; Minecraft's torch powers neighbours and goes
 * out when its support is powered.
 */
public class RedstoneTorchBlock extends TorchBlock {
    public static final BooleanProperty f_55674_ = BlockStateProperties.f_61443_;

    protected RedstoneTorchBlock(BlockBehaviour.Properties properties, ParticleOptions particle) {
        super(properties, particle);
        m_49959_(m_49966_().m_61124_(f_55674_, true));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_55674_);
    }
}
