/* Stand-in for Minecraft's DoubleTag (plain stand-in written from the mod's callers). */
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class DoubleTag extends NumericTag {
    private final double data;

    DoubleTag(double data) {
        this.data = data;
    }

    /** valueOf */
    public static DoubleTag m_128500_(double value) {
        // Always a new tag; the game returns one shared tag for 0.0.
        return new DoubleTag(value);
    }

    @Override
    public byte m_7060_() { return TAG_DOUBLE; }

    @Override
    public String m_7916_() { return data + "d"; }

    @Override
    public void m_6434_(DataOutput output) throws IOException { output.writeDouble(data); }

    @Override
    public long m_7046_() { return (long) Math.floor(data); }

    @Override
    public int m_7047_() { return (int) Math.floor(data); }

    @Override
    public double m_7061_() { return data; }

    @Override
    public Number m_8103_() { return data; }
}
