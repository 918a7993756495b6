/* Stand-in for the base mod teldavo_cultivation's CultivationFruitItem (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.item;

public class CultivationFruitItem {
}
