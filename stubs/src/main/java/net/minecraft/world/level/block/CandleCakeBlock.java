/* Stand-in for Minecraft's CandleCakeBlock (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * Unlike Minecraft's candle cake, this stub takes no candle block and cannot be lit, put out or
 * eaten.
 */
public class CandleCakeBlock extends Block {
    public static final BooleanProperty f_152855_ = BlockStateProperties.f_61443_;

    public CandleCakeBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(m_49966_().m_61124_(f_152855_, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_152855_);
    }
}
