/* Stand-in for the base mod teldavo_cultivation's MaidCultivationAccess (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.compat.maid;

public class MaidCultivationAccess {
}
