/* Stand-in for the base mod teldavo_cultivation's PillTier (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.cultivation.alchemy;

public enum PillTier {
    LOW, MID, HIGH, SUPREME, IMMORTAL;

    public String id() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }
}
