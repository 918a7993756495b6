/* Stand-in for the base mod teldavo_cultivation's Race (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.cultivation.race;

public class Race {
}
