/* Stand-in for the base mod teldavo_cultivation's SectSettlementFeature (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.worldgen;

public class SectSettlementFeature {
}
