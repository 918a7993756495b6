/* Stand-in for the base mod teldavo_cultivation's TreasureItemPredicate (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.inventory;

public class TreasureItemPredicate {
}
