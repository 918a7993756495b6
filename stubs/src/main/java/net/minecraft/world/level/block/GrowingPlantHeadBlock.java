/* Stand-in for Minecraft's GrowingPlantHeadBlock (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public abstract class GrowingPlantHeadBlock extends GrowingPlantBlock {
    public static final IntegerProperty f_53924_ = IntegerProperty.m_61631_("age", 0, 25);

    protected GrowingPlantHeadBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Minecraft gives a newly placed head a random age; here it stays at 0 unless set
        // elsewhere.
        m_49959_(m_49966_().m_61124_(f_53924_, 0));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_53924_);
    }

    protected abstract Block m_7777_();
}
