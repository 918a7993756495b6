/* Stand-in for the base mod teldavo_cultivation's BeastCultivationData (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.cultivation.beast;

public class BeastCultivationData {
}
