/* Stand-in for the base mod teldavo_cultivation's TreasureEquipment (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.item.equipment;

import com.teldavo.cultivation.cultivation.ItemTier;

/** An item that is a graded treasure. */
public interface TreasureEquipment {
    ItemTier equipmentTier();
}
