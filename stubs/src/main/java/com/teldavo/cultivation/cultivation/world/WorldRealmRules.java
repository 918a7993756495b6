/* Stand-in for the base mod teldavo_cultivation's WorldRealmRules (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.cultivation.world;

public class WorldRealmRules {
}
