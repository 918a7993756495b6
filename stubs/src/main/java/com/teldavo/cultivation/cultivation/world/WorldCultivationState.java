/* Stand-in for the base mod teldavo_cultivation's WorldCultivationState (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.cultivation.world;

public class WorldCultivationState {
}
