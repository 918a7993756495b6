/* Stand-in for Forge's IItemHandler (plain stand-in written from the mod's callers). */
package net.minecraftforge.items;

import net.minecraft.world.item.ItemStack;

/** Numbered slots of item stacks that can be put into and taken from. */
public interface IItemHandler {
    int getSlots();

    ItemStack getStackInSlot(int slot);

    /** Returns what did not fit (EMPTY when all did). */
    ItemStack insertItem(int slot, ItemStack stack, boolean simulate);

    ItemStack extractItem(int slot, int amount, boolean simulate);

    int getSlotLimit(int slot);

    boolean isItemValid(int slot, ItemStack stack);
}
