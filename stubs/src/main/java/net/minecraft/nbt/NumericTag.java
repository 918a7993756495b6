/* Stand-in for Minecraft's NumericTag (plain stand-in written from the mod's callers). */
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    /** getAsLong */
    public abstract long m_7046_();

    /** getAsInt */
    public abstract int m_7047_();

    /** getAsShort */
    public short m_7053_() { return (short) m_7047_(); }

    /** getAsByte */
    public byte m_7063_() { return (byte) m_7047_(); }

    /** getAsDouble */
    public abstract double m_7061_();

    /** getAsFloat */
    public float m_7057_() { return (float) m_7061_(); }

    /** getAsNumber */
    public abstract Number m_8103_();

    @Override
    public NumericTag m_6426_() { return this; }

    @Override
    public String toString() { return m_7916_(); }

    @Override
    public boolean equals(Object o) {
        // Boxed equals makes NaN equal itself and -0.0 differ from 0.0, unlike the game's ==.
        return o != null && o.getClass() == getClass() && m_8103_().equals(((NumericTag) o).m_8103_());
    }

    @Override
    public int hashCode() { return m_8103_().hashCode(); }
}
