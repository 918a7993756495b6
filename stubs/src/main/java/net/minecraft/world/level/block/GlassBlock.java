/* Stand-in for Minecraft's GlassBlock (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class GlassBlock extends HalfTransparentBlock {
    public GlassBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
