/* Stand-in for the base mod teldavo_cultivation's SpiritStoneItem (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.item;

import net.minecraft.world.item.Item;

/** A spirit stone: a fixed store of qi. */
public class SpiritStoneItem extends Item {
    private final int qiAmount;

    public SpiritStoneItem(Item.Properties properties, int qiAmount) {
        super(properties);
        this.qiAmount = qiAmount;
    }

    public int qiAmount() {
        return qiAmount;
    }
}
