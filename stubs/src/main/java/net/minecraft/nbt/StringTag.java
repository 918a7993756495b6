/* Stand-in for Minecraft's StringTag (plain stand-in written from the mod's callers). */
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class StringTag implements Tag {
    private final String data;

    private StringTag(String data) {
        this.data = data;
    }

    /** valueOf */
    public static StringTag m_129297_(String value) {
        // null becomes the empty string here; the game's valueOf throws on null.
        return new StringTag(value == null ? "" : value);
    }

    @Override
    public byte m_7060_() { return TAG_STRING; }

    @Override
    public StringTag m_6426_() { return this; }

    @Override
    public String m_7916_() { return data; }

    @Override
    public void m_6434_(DataOutput output) throws IOException { output.writeUTF(data); }

    @Override
    public boolean equals(Object o) { return o instanceof StringTag s && data.equals(s.data); }

    @Override
    public int hashCode() { return data.hashCode(); }

    @Override
    public String toString() { return '"' + data.replace("\\", "\\\\").replace("\"", "\\\"") + '"'; }
}
