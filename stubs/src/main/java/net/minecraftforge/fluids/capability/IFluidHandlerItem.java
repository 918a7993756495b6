/* Stand-in for Forge's IFluidHandlerItem (plain stand-in written from the mod's callers). */
package net.minecraftforge.fluids.capability;

import net.minecraft.world.item.ItemStack;

/** A fluid handler held by an item stack. */
public interface IFluidHandlerItem extends IFluidHandler {
    ItemStack getContainer();
}
