/* Stand-in for the base mod teldavo_cultivation's Realm (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.cultivation.realm;

public class Realm {
}
