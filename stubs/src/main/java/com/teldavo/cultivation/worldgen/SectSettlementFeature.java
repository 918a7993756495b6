/* Stand-in for the base mod teldavo_cultivation's SectSettlementFeature (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.worldgen;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.WorldGenLevel;

/** Places sect settlements on the cells the planner hands out. */
public final class SectSettlementFeature {
    /** One planned settlement: the cell it belongs to and its rough centre. */
    public record Plan(int cellX, int cellZ, BlockPos centre) {
    }

    private SectSettlementFeature() {
    }

    /** The ground spot a plan's settlement stands on; DEFERRED callers get the planned centre as is. */
    static BlockPos resolveCellSite(WorldGenLevel region, Plan plan, WorldgenPlanner.Urgency urgency) {
        if (plan == null) return null;
        if (urgency == WorldgenPlanner.Urgency.DEFERRED || region == null) return plan.centre();
        BlockPos at = plan.centre();
        int y = region.m_6924_(net.minecraft.world.level.levelgen.Heightmap.Types.WORLD_SURFACE_WG,
                at.m_123341_(), at.m_123343_());
        return new BlockPos(at.m_123341_(), y, at.m_123343_());
    }
}
