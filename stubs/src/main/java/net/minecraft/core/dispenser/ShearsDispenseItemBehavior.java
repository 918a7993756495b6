/* Stand-in for Minecraft's ShearsDispenseItemBehavior (plain stand-in written from the mod's callers). */
package net.minecraft.core.dispenser;

import net.minecraft.core.BlockSource;
import net.minecraft.world.item.ItemStack;

/**
 * Shears in a dispenser. Only the game's sheep and beehives can be sheared by it and neither stands
 * in here, so a dispense never succeeds and the shears are kept.
 */
public class ShearsDispenseItemBehavior extends OptionalDispenseItemBehavior {
    @Override
    protected ItemStack m_7498_(BlockSource source, ItemStack stack) {
        m_123573_(false);
        return stack;
    }
}
