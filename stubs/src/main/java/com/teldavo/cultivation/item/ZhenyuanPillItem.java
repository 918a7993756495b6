/* Stand-in for the base mod teldavo_cultivation's ZhenyuanPillItem (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.item;

import net.minecraft.world.item.Item;

/** Adds unallocated zhenyuan points. */
public class ZhenyuanPillItem extends PillItem {
    private final int effectAmount;

    public ZhenyuanPillItem(Item.Properties properties, int effectAmount) {
        super(properties, 0);
        this.effectAmount = effectAmount;
    }

    public int effectAmount() {
        return effectAmount;
    }
}
