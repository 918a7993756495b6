/* Stand-in for Minecraft's WorldBorder (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

/** A square border around a centre; blocks outside it are out of the world. */
public class WorldBorder {
    private double centreX;
    private double centreZ;
    private double size = 5.999997E7;

    public boolean m_61937_(BlockPos pos) {
        double half = size / 2.0;
        return pos.m_123341_() + 1 > centreX - half && pos.m_123341_() < centreX + half
                && pos.m_123343_() + 1 > centreZ - half && pos.m_123343_() < centreZ + half;
    }
}
