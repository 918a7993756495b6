/* Stand-in for the base mod teldavo_cultivation's DemonSiegeAlliance (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.cultivation.siege;

public class DemonSiegeAlliance {
}
