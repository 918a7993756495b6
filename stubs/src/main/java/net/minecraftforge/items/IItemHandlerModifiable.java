/* Stand-in for Forge's IItemHandlerModifiable (plain stand-in written from the mod's callers). */
package net.minecraftforge.items;

import net.minecraft.world.item.ItemStack;

public interface IItemHandlerModifiable extends IItemHandler {
    void setStackInSlot(int slot, ItemStack stack);
}
