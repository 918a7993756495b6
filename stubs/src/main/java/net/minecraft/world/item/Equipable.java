/* Stand-in for Minecraft's Equipable (plain stand-in written from the mod's callers). */
package net.minecraft.world.item;

import net.minecraft.world.entity.EquipmentSlot;

public interface Equipable {
    /** getEquipmentSlot */
    EquipmentSlot m_40402_();
}
