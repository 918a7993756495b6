/* Stand-in for Minecraft's TooltipFlag (plain stand-in written from the mod's callers). */
package net.minecraft.world.item;

public interface TooltipFlag {
    /** isAdvanced */
    boolean m_7050_();
}
