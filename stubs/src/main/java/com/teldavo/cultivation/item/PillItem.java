/* Stand-in for the base mod teldavo_cultivation's PillItem (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.item;

import net.minecraft.world.item.Item;

/** A pill; its qi figure (negative = fill to full, 0 = none) is what a qi pill restores. */
public class PillItem extends Item {
    private final int qiAmount;

    public PillItem(Item.Properties properties, int qiAmount) {
        super(properties);
        this.qiAmount = qiAmount;
    }

    public int qiAmount() {
        return qiAmount;
    }
}
