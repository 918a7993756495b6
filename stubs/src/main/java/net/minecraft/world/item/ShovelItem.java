/* Stand-in for Minecraft's ShovelItem (plain stand-in written from the mod's callers). */
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ToolAction;
import net.minecraftforge.common.ToolActions;

public class ShovelItem extends DiggerItem {
    public ShovelItem(Tier tier, float attackDamage, float attackSpeed, Properties properties) {
        super(attackDamage, attackSpeed, tier, properties);
    }

    @Override
    public boolean canPerformAction(ItemStack stack, ToolAction action) {
        // Only flattening is answered here, whereas Forge's ShovelItem answers every default
        // shovel action, including digging.
        return action == ToolActions.SHOVEL_FLATTEN;
    }

    /** useOn: flattens the block into a path when there is air above it, wearing the shovel. */
    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        BlockPos pos = context.m_8083_();
        if (context.m_43719_() == Direction.DOWN) return InteractionResult.PASS;
        BlockState flat = level.m_8055_(pos).getToolModifiedState(context, ToolActions.SHOVEL_FLATTEN, false);
        if (flat == null || !level.m_8055_(pos.m_7494_()).m_60795_()) return InteractionResult.PASS;
        // Unlike Minecraft's shovel, this stub plays no sound, sends no game event and never puts
        // out a campfire.
        if (!level.f_46443_) {
            level.m_7731_(pos, flat, 11);
            Player player = context.m_43723_();
            if (player != null) context.m_43722_().m_41622_(1, player, p -> p.m_21190_(context.m_43724_()));
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
