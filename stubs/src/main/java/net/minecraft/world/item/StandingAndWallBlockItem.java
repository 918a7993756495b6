/* Stand-in for Minecraft's StandingAndWallBlockItem (plain stand-in written from the mod's callers). */
package net.minecraft.world.item;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class StandingAndWallBlockItem extends BlockItem {
    private final Block wallBlock;
    private final Direction attachmentDirection;

    public StandingAndWallBlockItem(Block standing, Block wall, Properties properties, Direction attachment) {
        super(standing, properties);
        this.wallBlock = wall;
        this.attachmentDirection = attachment;
    }

    /** place: on a side face the wall block goes in, otherwise the standing one. */
    @Override
    public net.minecraft.world.InteractionResult m_40576_(BlockPlaceContext context) {
        Direction face = context.m_43719_();
        // The clicked face alone picks the block here, whereas Minecraft tries each looking
        // direction and keeps the first state that can survive there.
        if (face == attachmentDirection.m_122424_() || face == attachmentDirection) {
            return super.m_40576_(context);
        }
        BlockState wall = wallBlock.m_5573_(context);
        if (wall == null || !context.m_7059_()) return net.minecraft.world.InteractionResult.FAIL;
        if (!context.m_43725_().m_7731_(context.m_8083_(), wall, 11)) return net.minecraft.world.InteractionResult.FAIL;
        if (context.m_43723_() == null || !context.m_43723_().m_150110_().f_35937_) context.m_43722_().m_41774_(1);
        return net.minecraft.world.InteractionResult.m_19078_(context.m_43725_().f_46443_);
    }
}
