/* Stand-in for Minecraft's ChunkAccess (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.chunk;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/** One column of sections and the block entities in it. */
public abstract class ChunkAccess implements BlockGetter {
    protected final ChunkPos f_187604_;
    protected final LevelHeightAccessor f_187611_;
    protected final LevelChunkSection[] f_187612_;
    protected final Map<BlockPos, BlockEntity> f_187610_ = new LinkedHashMap<>();

    protected ChunkAccess(ChunkPos pos, LevelHeightAccessor heights) {
        this.f_187604_ = pos;
        this.f_187611_ = heights;
        this.f_187612_ = new LevelChunkSection[Math.max(1, heights.m_141928_() >> 4)];
        for (int i = 0; i < f_187612_.length; i++) f_187612_[i] = new LevelChunkSection();
    }

    public ChunkPos m_7697_() {
        return f_187604_;
    }

    public LevelChunkSection[] m_7103_() {
        return f_187612_;
    }

    @Override
    public int m_141928_() {
        return f_187611_.m_141928_();
    }

    @Override
    public int m_141937_() {
        return f_187611_.m_141937_();
    }

    protected LevelChunkSection sectionAt(int y) {
        int i = m_151564_(y);
        return i < 0 || i >= f_187612_.length ? null : f_187612_[i];
    }

    /** One above the top block of the column that the heightmap kind counts (local x and z). */
    public int m_5885_(Heightmap.Types type, int x, int z) {
        int bx = f_187604_.m_45604_() + (x & 15);
        int bz = f_187604_.m_45605_() + (z & 15);
        for (int y = m_151558_() - 1; y >= m_141937_(); y--) {
            LevelChunkSection section = sectionAt(y);
            if (section.m_188008_()) {
                y -= (y - m_141937_()) & 15;
                continue;
            }
            if (type.m_64299_().test(section.m_62982_(bx, y, bz))) return y + 1;
        }
        return m_141937_();
    }

    public Set<BlockPos> m_5928_() {
        // This is a live view of the map's keys, so removing a key removes the entry, while
        // Minecraft's ChunkAccess returns a new set that also holds pending block entities.
        return f_187610_.keySet();
    }

    /** No structures are generated, so none are referenced. */
    public boolean m_187678_() {
        // This is fixed at false here, while Minecraft's ChunkAccess answers from the structure
        // references it holds.
        return false;
    }

    public Map<Structure, StructureStart> m_6633_() {
        return Map.of();
    }

    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        return f_187610_.get(pos);
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        LevelChunkSection section = sectionAt(pos.m_123342_());
        return section == null ? net.minecraft.world.level.block.Blocks.f_50016_.m_49966_()
                : section.m_62982_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
    }
}
