/* Stand-in for Minecraft's Util (plain stand-in written from the mod's callers). */
package net.minecraft;

public class Util {
    private Util() {
    }

    /** getMillis: a monotonic clock in milliseconds */
    public static long m_137550_() {
        return m_137569_() / 1_000_000L;
    }

    /** getNanos */
    public static long m_137569_() {
        return System.nanoTime();
    }
}
