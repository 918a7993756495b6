/* Stand-in for Minecraft's WeightedPressurePlateBlock (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class WeightedPressurePlateBlock extends Block {
    public static final IntegerProperty f_58198_ = IntegerProperty.m_61631_("power", 0, 15);
    private final int maxWeight;
    private final BlockSetType type;

    /**
     * The weight and set type are stored but never read. The game's plate sets its power from the
     * entities standing on it.
     */
    public WeightedPressurePlateBlock(int maxWeight, BlockBehaviour.Properties properties, BlockSetType type) {
        super(properties);
        this.maxWeight = maxWeight;
        this.type = type;
        m_49959_(m_49966_().m_61124_(f_58198_, 0));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_58198_);
    }
}
