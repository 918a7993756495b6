/* Stand-in for the base mod teldavo_cultivation's CultivationFruitBlockEntity (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.block;

public class CultivationFruitBlockEntity {
}
