/*
 * Reads and changes a player's cultivation data through CultivationCapability, returning false, 0
 * or -1 when the player has none.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.cultivation.CultivationCapability;
import com.teldavo.cultivation.cultivation.CultivationData;

import java.util.Optional;

import net.minecraft.world.entity.player.Player;

/**
 * 访问修仙模组玩家修炼数据的入口。
 */
public final class CultivationBridge {
    private CultivationBridge() {}

    /**
     * 让玩家吸收灵气；无修炼数据或数量不为正时返回 false。
     */
    public static boolean absorb(Player player, int amount) {
        // Nonpositive amounts return false before the capability lookup.
        if (amount <= 0) return false;
        var opt = CultivationCapability.get(player);
        if (opt.isEmpty()) return false;
        opt.get().absorbQi(amount);
        return true;
    }

    /**
     * 按 {@code times} 从玩家当前灵气中扣除，不超过现有灵气。
     *
     * @return 实际扣除的灵气
     */
    public static long dissolve(Player player, double times) {
        var opt = CultivationCapability.get(player);
        if (opt.isEmpty()) return 0L;
        CultivationData cultivation = opt.get();
        long qi = cultivation.getCurrentQi();
        // Example: current qi 300 and a qiTaken cost of 500 drains 300 and leaves 0. Zero qi or
        // zero cost returns 0 with no write.
        long cost = AirRooms.Rules.qiTaken(cultivation.getMaxQi(), times);
        long drained = Math.min(qi, cost);
        if (drained <= 0) return 0L;
        cultivation.setCurrentQi(qi - drained);
        return drained;
    }
    /** 修为进度比例 [0,1]；无数据或上限不为正时为 -1。 */
    public static double progressFraction(Player player) {
        Optional<CultivationData> data = CultivationCapability.get(player);
        if (data.isEmpty()) return -1;
        CultivationData cultivation = data.get();
        long max = cultivation.getMaxCultivation();
        if (max <= 0) return -1;
        // Example: progress 250 of 1000 gives 0.25. Progress above max clamps to 1, and negative
        // progress clamps to 0.
        double fraction = (double) cultivation.getCultivationProgress() / max;
        return Math.max(0, Math.min(1, fraction));
    }

}
