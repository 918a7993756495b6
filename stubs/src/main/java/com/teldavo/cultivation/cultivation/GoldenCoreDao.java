/* Stand-in for the base mod teldavo_cultivation's GoldenCoreDao (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.cultivation;

public class GoldenCoreDao {
}
