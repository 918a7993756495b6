/* Stand-in for Minecraft's LevelChunk (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.chunk;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

/** A chunk of a level: the level keeps its blocks and block entities here. */
public class LevelChunk extends ChunkAccess {
    final Level f_62776_;

    public LevelChunk(Level level, ChunkPos pos) {
        super(pos, level);
        this.f_62776_ = level;
    }

    @Override
    public FluidState m_6425_(BlockPos pos) {
        return m_8055_(pos).m_60819_();
    }

    public Map<BlockPos, BlockEntity> m_62954_() {
        return f_187610_;
    }

    /** Puts a state in place and hands back the one that was there (null outside the build height). */
    public BlockState m_6978_(BlockPos pos, BlockState state, boolean moved) {
        LevelChunkSection section = sectionAt(pos.m_123342_());
        if (section == null) return null;
        return section.m_62986_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), state);
    }
}
