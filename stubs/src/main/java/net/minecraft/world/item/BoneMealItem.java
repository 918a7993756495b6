/* Stand-in for Minecraft's BoneMealItem (plain stand-in written from the mod's callers). */
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.state.BlockState;

public class BoneMealItem extends Item {
    public BoneMealItem(Properties properties) {
        super(properties);
    }

    /** Forge's applyBonemeal: grows a bonemealable block once, using up one item. */
    public static boolean applyBonemeal(ItemStack stack, Level level, BlockPos pos, Player player) {
        BlockState state = level.m_8055_(pos);
        if (state.m_60734_() instanceof BonemealableBlock grower && grower.m_7370_(level, pos, state, level.f_46443_)) {
            if (level instanceof ServerLevel server && grower.m_214167_(level, level.f_46441_, pos, state)) {
                grower.m_214148_(server, server.f_46441_, pos, state);
            }
            stack.m_41774_(1);
            return true;
        }
        return false;
    }
}
