/* Stand-in for Minecraft's HoeItem (plain stand-in written from the mod's callers). */
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ToolAction;
import net.minecraftforge.common.ToolActions;

public class HoeItem extends DiggerItem {
    public HoeItem(Tier tier, int attackDamage, float attackSpeed, Properties properties) {
        super(attackDamage, attackSpeed, tier, properties);
    }

    @Override
    public boolean canPerformAction(ItemStack stack, ToolAction action) {
        // Forge's HoeItem answers true for HOE_DIG as well, while this stub accepts HOE_TILL
        // alone.
        return action == ToolActions.HOE_TILL;
    }

    /** useOn: tills the block into whatever it turns into under a hoe, wearing the hoe. */
    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        BlockPos pos = context.m_8083_();
        BlockState tilled = level.m_8055_(pos).getToolModifiedState(context, ToolActions.HOE_TILL, false);
        if (tilled == null) return InteractionResult.PASS;
        // Minecraft plays the till sound here, and this stub plays none.
        if (!level.f_46443_) {
            level.m_7731_(pos, tilled, 11);
            Player player = context.m_43723_();
            if (player != null) context.m_43722_().m_41622_(1, player, p -> p.m_21190_(context.m_43724_()));
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
