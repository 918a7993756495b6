/* Stand-in for the base mod teldavo_cultivation's RaceBonusHelper (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.cultivation.race;

public class RaceBonusHelper {
}
