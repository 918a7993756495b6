/* Stand-in for Minecraft's LongArrayTag (plain stand-in written from the mod's callers). */
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public class LongArrayTag implements Tag {
    private final long[] data;

    public LongArrayTag(long[] data) {
        this.data = data;
    }

    /** getAsLongArray */
    public long[] m_128851_() { return data; }

    @Override
    public byte m_7060_() { return TAG_LONG_ARRAY; }

    @Override
    public LongArrayTag m_6426_() { return new LongArrayTag(data.clone()); }

    /**
     * Prints [1, 2] here; the game's text form is [L;1L,2L].
     */
    @Override
    public String m_7916_() { return Arrays.toString(data); }

    @Override
    public void m_6434_(DataOutput output) throws IOException {
        output.writeInt(data.length);
        for (long value : data) output.writeLong(value);
    }

    @Override
    public boolean equals(Object o) { return o instanceof LongArrayTag other && Arrays.equals(data, other.data); }

    @Override
    public int hashCode() { return Arrays.hashCode(data); }

    @Override
    public String toString() { return m_7916_(); }
}
