/* Stand-in for the base mod teldavo_cultivation's CultivationFruitGrowthHandler (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.event;

import com.teldavo.cultivation.block.CultivationFruitBlock;
import com.teldavo.cultivation.block.CultivationFruitBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/** Cultivation-fruit trees: the fruit block sits under a log; the tree is the fruit's anchor. */
public final class CultivationFruitGrowthHandler {
    public static final int REACH = 6;

    private CultivationFruitGrowthHandler() {
    }

    /** The fruit block belonging to the tree at {@code pos}, or null. */
    public static BlockPos resolveTreeAnchor(ServerLevel level, BlockPos pos) {
        for (int dy = -REACH; dy <= REACH; dy++) {
            BlockPos at = pos.m_6630_(dy);
            if (level.m_8055_(at).m_60734_() instanceof CultivationFruitBlock) return at;
        }
        return null;
    }

    /** Whether the anchor carries a growing fruit. */
    public static boolean isSelectedTree(ServerLevel level, BlockPos anchor) {
        return anchor != null && level.m_7702_(anchor) instanceof CultivationFruitBlockEntity;
    }
}
