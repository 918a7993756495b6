/* Stand-in for the base mod teldavo_cultivation's CultivationFruitItem (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.item;

import net.minecraft.world.item.Item;

/** The fruit of a cultivation tree. */
public class CultivationFruitItem extends Item {
    public CultivationFruitItem(Item.Properties properties) {
        super(properties);
    }
}
