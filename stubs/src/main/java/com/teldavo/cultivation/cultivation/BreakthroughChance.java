/* Stand-in for the base mod teldavo_cultivation's BreakthroughChance (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.cultivation;

public class BreakthroughChance {
}
