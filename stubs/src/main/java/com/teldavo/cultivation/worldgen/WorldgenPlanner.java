/* Stand-in for the base mod teldavo_cultivation's WorldgenPlanner (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.worldgen;

public class WorldgenPlanner {
    public static class Urgency {
    }
}
