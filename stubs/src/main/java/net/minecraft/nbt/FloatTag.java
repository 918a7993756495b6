/* Stand-in for Minecraft's FloatTag (plain stand-in written from the mod's callers). */
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class FloatTag extends NumericTag {
    private final float data;

    FloatTag(float data) {
        this.data = data;
    }

    /** valueOf */
    public static FloatTag m_128566_(float value) {
        // Always a new tag; the game returns one shared tag for 0.0f.
        return new FloatTag(value);
    }

    @Override
    public byte m_7060_() { return TAG_FLOAT; }

    @Override
    public String m_7916_() { return data + "f"; }

    @Override
    public void m_6434_(DataOutput output) throws IOException { output.writeFloat(data); }

    @Override
    public long m_7046_() { return (long) Math.floor(data); }

    @Override
    public int m_7047_() { return (int) Math.floor(data); }

    @Override
    public double m_7061_() { return data; }

    @Override
    public Number m_8103_() { return data; }
}
