/* Stand-in for Minecraft's BlockGetter (plain stand-in written from the mod's callers). */
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public interface BlockGetter extends LevelHeightAccessor {
    BlockEntity m_7702_(BlockPos pos);

    BlockState m_8055_(BlockPos pos);

    FluidState m_6425_(BlockPos pos);

    /**
     * The first block the line from the context's start to its end meets, stepping block by block; a block counts
     * where its shape (collision or outline, as the context asks) or, when asked, its fluid is met.
     */
    default BlockHitResult m_45547_(ClipContext context) {
        Vec3 from = context.m_45702_();
        Vec3 to = context.m_45693_();
        Vec3 way = to.m_82546_(from);
        double length = way.m_82553_();
        int steps = Math.max(1, (int) Math.ceil(length * 8));
        BlockPos last = null;
        for (int i = 0; i <= steps; i++) {
            Vec3 at = from.m_165921_(to, i / (double) steps);
            BlockPos pos = BlockPos.m_274561_(at.f_82479_, at.f_82480_, at.f_82481_);
            if (pos.equals(last)) continue;
            last = pos;
            BlockState state = m_8055_(pos);
            VoxelShape shape = context.m_45694_(state, this, pos);
            if (hits(shape, pos, at) || context.m_45698_(m_6425_(pos))) {
                return new BlockHitResult(at, facing(way), pos, false);
            }
        }
        return BlockHitResult.m_82426_(to, facing(way), BlockPos.m_274561_(to.f_82479_, to.f_82480_, to.f_82481_));
    }

    private static boolean hits(VoxelShape shape, BlockPos pos, Vec3 at) {
        double x = at.f_82479_ - pos.m_123341_(), y = at.f_82480_ - pos.m_123342_(), z = at.f_82481_ - pos.m_123343_();
        for (AABB box : shape.m_83299_()) {
            if (x >= box.f_82288_ && x <= box.f_82291_ && y >= box.f_82289_ && y <= box.f_82292_ && z >= box.f_82290_
                    && z <= box.f_82293_) {
                return true;
            }
        }
        return false;
    }

    /** The face a line going this way enters a block by. */
    private static Direction facing(Vec3 way) {
        double ax = Math.abs(way.f_82479_), ay = Math.abs(way.f_82480_), az = Math.abs(way.f_82481_);
        if (ax >= ay && ax >= az) return way.f_82479_ > 0 ? Direction.WEST : Direction.EAST;
        if (ay >= az) return way.f_82480_ > 0 ? Direction.DOWN : Direction.UP;
        return way.f_82481_ > 0 ? Direction.NORTH : Direction.SOUTH;
    }
}
