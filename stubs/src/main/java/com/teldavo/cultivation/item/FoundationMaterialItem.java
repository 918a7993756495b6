/* Stand-in for the base mod teldavo_cultivation's FoundationMaterialItem (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.item;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.realm.Realm;

import net.minecraft.world.item.Item;

/** Adds to the chance of the foundation-building breakthrough. */
public class FoundationMaterialItem extends Item {
    private final double chance;

    public FoundationMaterialItem(Item.Properties properties, double chance) {
        super(properties);
        this.chance = chance;
    }

    public double chance() {
        return chance;
    }

    public boolean grantsChance(CultivationData data) {
        return data != null && data.getRealm() == Realm.QI_REFINING;
    }
}
