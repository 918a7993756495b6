/* Stand-in for the base mod teldavo_cultivation's RelicStat (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.cultivation.equipment;

public enum RelicStat {
    BREAKTHROUGH, CULTIVATION_SPEED, QI_REGEN, LIFESPAN
}
