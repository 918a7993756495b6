/* Stand-in for the base mod teldavo_cultivation's CultivationPillItem (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.item;

public class CultivationPillItem {
}
