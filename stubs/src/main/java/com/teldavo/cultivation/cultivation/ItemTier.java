/* Stand-in for the base mod teldavo_cultivation's ItemTier (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.cultivation;

public enum ItemTier {
    LOW, MID, HIGH, SUPREME, IMMORTAL
}
