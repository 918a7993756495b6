/* Stand-in for Minecraft's LongTag (plain stand-in written from the mod's callers). */
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class LongTag extends NumericTag {
    private final long data;

    LongTag(long data) {
        this.data = data;
    }

    /** valueOf */
    public static LongTag m_128882_(long value) {
        // Always a new tag; the game reuses cached tags for small values.
        return new LongTag(value);
    }

    @Override
    public byte m_7060_() { return TAG_LONG; }

    @Override
    public String m_7916_() { return data + "L"; }

    @Override
    public void m_6434_(DataOutput output) throws IOException { output.writeLong(data); }

    @Override
    public long m_7046_() { return data; }

    @Override
    public int m_7047_() { return (int) data; }

    @Override
    public double m_7061_() { return data; }

    @Override
    public Number m_8103_() { return data; }
}
