/* Stand-in for Minecraft's ByteTag (plain stand-in written from the mod's callers). */
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class ByteTag extends NumericTag {
    private final byte data;

    ByteTag(byte data) {
        this.data = data;
    }

    /** valueOf */
    public static ByteTag m_128266_(byte value) {
        // Always a new tag; the game returns a cached tag for every byte value.
        return new ByteTag(value);
    }

    /** valueOf(boolean) */
    public static ByteTag m_128273_(boolean value) {
        return new ByteTag((byte) (value ? 1 : 0));
    }

    @Override
    public byte m_7060_() { return TAG_BYTE; }

    @Override
    public String m_7916_() { return data + "b"; }

    @Override
    public void m_6434_(DataOutput output) throws IOException { output.writeByte(data); }

    @Override
    public long m_7046_() { return data; }

    @Override
    public int m_7047_() { return (int) data; }

    @Override
    public double m_7061_() { return data; }

    @Override
    public Number m_8103_() { return data; }
}
