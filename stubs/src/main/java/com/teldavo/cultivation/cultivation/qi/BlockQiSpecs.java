/* Stand-in for the base mod teldavo_cultivation's BlockQiSpecs (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.cultivation.qi;

public class BlockQiSpecs {
}
