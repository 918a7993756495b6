/* Stand-in for Minecraft's MouseHandler (plain stand-in written from the mod's callers). */
package net.minecraft.client;

/** The cursor position in window pixels. */
public class MouseHandler {
    private double xpos;
    private double ypos;

    public double m_91589_() {
        return xpos;
    }

    public double m_91594_() {
        return ypos;
    }
}
