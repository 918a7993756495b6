/* Stand-in for Minecraft's SlotAccess (plain stand-in written from the mod's callers). */
package net.minecraft.world.entity;

import net.minecraft.world.item.ItemStack;

public interface SlotAccess {
    /** set */
    boolean m_142104_(ItemStack stack);
}
