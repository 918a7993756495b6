/* Stand-in for Minecraft's FallingBlock (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class FallingBlock extends Block {
    public FallingBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** Whether a falling block may fall into this state. */
    public static boolean m_53241_(BlockState state) {
        return state.m_60795_() || state.m_60734_() instanceof BaseFireBlock || !state.m_60819_().m_76178_()
                || state.m_247087_();
    }
}
