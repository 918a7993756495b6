/* Stand-in for the base mod teldavo_cultivation's CushionBlock (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.block;

public class CushionBlock {
}
