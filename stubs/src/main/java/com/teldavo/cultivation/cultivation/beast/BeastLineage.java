/* Stand-in for the base mod teldavo_cultivation's BeastLineage (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.cultivation.beast;

/** The bloodlines a cultivating beast can carry. */
public enum BeastLineage {
    COMMON, XUAN_TING, QING_LONG, TAOTIE
}
