/* Stand-in for the base mod teldavo_cultivation's BlockQiSpec (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.cultivation.qi;

public class BlockQiSpec {
}
