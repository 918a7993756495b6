/* Stand-in for Minecraft's PressurePlateBlock (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * This stub never sets the powered flag or emits a signal; in Minecraft a matching entity on the
 * plate powers it.
 */
public class PressurePlateBlock extends Block {
    public static final BooleanProperty f_55249_ = BlockStateProperties.f_61448_;
    private final Sensitivity sensitivity;
    private final BlockSetType type;

    public PressurePlateBlock(Sensitivity sensitivity, BlockBehaviour.Properties properties, BlockSetType type) {
        super(properties);
        this.sensitivity = sensitivity;
        this.type = type;
        m_49959_(m_49966_().m_61124_(f_55249_, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_55249_);
    }

    public enum Sensitivity {
        EVERYTHING,
        MOBS
    }
}
