/* Stand-in for the base mod teldavo_cultivation's TreasureItemPredicate (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.inventory;

import com.teldavo.cultivation.item.equipment.TreasureEquipment;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;

/** Which items count as treasures of a kind. */
public final class TreasureItemPredicate {
    private TreasureItemPredicate() {
    }

    /** A sword that is also a graded treasure can carry its owner in flight. */
    public static boolean isFlightSword(ItemStack stack) {
        return stack != null && !stack.m_41619_() && stack.m_41720_() instanceof SwordItem
                && stack.m_41720_() instanceof TreasureEquipment;
    }
}
