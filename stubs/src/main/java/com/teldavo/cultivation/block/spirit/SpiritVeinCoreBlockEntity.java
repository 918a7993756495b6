/* Stand-in for the base mod teldavo_cultivation's SpiritVeinCoreBlockEntity (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.block.spirit;

public class SpiritVeinCoreBlockEntity {
}
