/* Stand-in for the base mod teldavo_cultivation's PillTier (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.cultivation.alchemy;

public class PillTier {
}
