/* Stand-in for Minecraft's LevelChunkSection (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** A 16 by 16 by 16 cube of block states; an empty slot is air (the array is made at the first block set). */
public class LevelChunkSection {
    private BlockState[] states;
    private int nonEmpty;
    private int ticking;

    private static int index(int x, int y, int z) {
        return (y & 15) << 8 | (z & 15) << 4 | (x & 15);
    }

    public BlockState m_62982_(int x, int y, int z) {
        BlockState state = states == null ? null : states[index(x, y, z)];
        return state == null ? Blocks.f_50016_.m_49966_() : state;
    }

    public BlockState m_62986_(int x, int y, int z, BlockState state) {
        int i = index(x, y, z);
        if (states == null) {
            if (state.m_60795_()) return Blocks.f_50016_.m_49966_();
            states = new BlockState[4096];
        }
        BlockState old = states[i] == null ? Blocks.f_50016_.m_49966_() : states[i];
        if (!old.m_60795_()) nonEmpty--;
        if (old.m_60823_()) ticking--;
        states[i] = state.m_60795_() ? null : state;
        if (!state.m_60795_()) nonEmpty++;
        if (state.m_60823_()) ticking++;
        return old;
    }

    public boolean m_188008_() {
        return nonEmpty == 0;
    }

    /** Whether any state held here passes the test. */
    public boolean m_63002_(java.util.function.Predicate<BlockState> test) {
        if (states == null) return false;
        for (BlockState state : states) {
            if (state != null && test.test(state)) return true;
        }
        return false;
    }

    /** Whether any block here takes random ticks. */
    public boolean m_63014_() {
        return ticking > 0;
    }
}
