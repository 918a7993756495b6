/* Stand-in for Minecraft's Position (plain stand-in written from the mod's callers). */
package net.minecraft.core;

/** A point in the world; {@code m_7096_}/{@code m_7098_}/{@code m_7094_} are x, y and z. */
public interface Position {
    double m_7096_();

    double m_7098_();

    double m_7094_();
}
