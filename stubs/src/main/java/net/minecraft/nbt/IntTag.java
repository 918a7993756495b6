/* Stand-in for Minecraft's IntTag (plain stand-in written from the mod's callers). */
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class IntTag extends NumericTag {
    private final int data;

    IntTag(int data) {
        this.data = data;
    }

    /** valueOf */
    public static IntTag m_128679_(int value) {
        // Always a new tag; the game reuses cached tags for small values.
        return new IntTag(value);
    }

    @Override
    public byte m_7060_() { return TAG_INT; }

    @Override
    public String m_7916_() { return data + ""; }

    @Override
    public void m_6434_(DataOutput output) throws IOException { output.writeInt(data); }

    @Override
    public long m_7046_() { return data; }

    @Override
    public int m_7047_() { return data; }

    @Override
    public double m_7061_() { return data; }

    @Override
    public Number m_8103_() { return data; }
}
