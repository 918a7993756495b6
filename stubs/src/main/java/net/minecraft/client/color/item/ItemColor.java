/* Stand-in for Minecraft's ItemColor (plain stand-in written from the mod's callers). */
package net.minecraft.client.color.item;

import net.minecraft.world.item.ItemStack;

/** The tint of one layer of an item, as RGB. */
@FunctionalInterface
public interface ItemColor {
    int m_92671_(ItemStack stack, int tintIndex);
}
