/* Stand-in for the base mod teldavo_cultivation's ModNetwork (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.network;

public class ModNetwork {
}
