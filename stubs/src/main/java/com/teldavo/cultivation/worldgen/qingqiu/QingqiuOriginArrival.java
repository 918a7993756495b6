/* Stand-in for the base mod teldavo_cultivation's QingqiuOriginArrival (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.worldgen.qingqiu;

public class QingqiuOriginArrival {
    public static class Destination {
    }
}
