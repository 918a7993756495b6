/* Stand-in for Minecraft's AbstractTreeGrower (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.block.grower;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;

/** Grows a plain tree: a trunk of the wood's log under a round crown of its leaves. */
public abstract class AbstractTreeGrower {
    private final String log;
    private final String leaves;

    protected AbstractTreeGrower(String log, String leaves) {
        this.log = log;
        this.leaves = leaves;
    }

    /**
     * This draws one fixed shape from the log and leaves names, where the game places the species'
     * configured tree feature. The trunk's first log replaces the sapling at pos, and the height
     * is 4 to 6.
     */
    public boolean m_222904_(ServerLevel level, BlockPos pos, BlockState sapling, RandomSource random) {
        Block trunk = BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation(log));
        Block crown = BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation(leaves));
        int height = 4 + random.m_188503_(3);
        for (int y = 1; y <= height + 1; y++) {
            if (!level.m_8055_(pos.m_6630_(y)).m_247087_() && !level.m_8055_(pos.m_6630_(y)).m_60795_()) return false;
        }
        BlockState leaf = crown.m_49966_().m_61124_(LeavesBlock.f_54418_, 1);
        for (int dy = height - 2; dy <= height + 1; dy++) {
            int reach = dy >= height ? 1 : 2;
            for (int dx = -reach; dx <= reach; dx++) {
                for (int dz = -reach; dz <= reach; dz++) {
                    if (Math.abs(dx) == reach && Math.abs(dz) == reach && random.m_188499_()) continue;
                    BlockPos at = pos.m_7918_(dx, dy, dz);
                    BlockState here = level.m_8055_(at);
                    if (here.m_60795_() || here.m_247087_()) level.m_7731_(at, leaf, 19);
                }
            }
        }
        for (int y = 0; y < height; y++) {
            level.m_7731_(pos.m_6630_(y), trunk.m_49966_(), 19);
        }
        return true;
    }
}
