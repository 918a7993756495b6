/* Stand-in for the base mod teldavo_cultivation's GoldenCoreMaterialItem (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.item;

public class GoldenCoreMaterialItem {
}
