/* Stand-in for Minecraft's DispenseItemBehavior (plain stand-in written from the mod's callers). */
package net.minecraft.core.dispenser;

import net.minecraft.core.BlockSource;
import net.minecraft.world.item.ItemStack;

/** What a dispenser does with a stack; returns what is left of it. */
public interface DispenseItemBehavior {
    /** dispense */
    ItemStack m_6115_(BlockSource source, ItemStack stack);
}
