/* Stand-in for Minecraft's ShortTag (plain stand-in written from the mod's callers). */
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class ShortTag extends NumericTag {
    private final short data;

    ShortTag(short data) {
        this.data = data;
    }

    /** valueOf */
    public static ShortTag m_129258_(short value) {
        // Always a new tag; the game reuses cached tags for small values.
        return new ShortTag(value);
    }

    @Override
    public byte m_7060_() { return TAG_SHORT; }

    @Override
    public String m_7916_() { return data + "s"; }

    @Override
    public void m_6434_(DataOutput output) throws IOException { output.writeShort(data); }

    @Override
    public long m_7046_() { return data; }

    @Override
    public int m_7047_() { return (int) data; }

    @Override
    public double m_7061_() { return data; }

    @Override
    public Number m_8103_() { return data; }
}
