/* Stand-in for the base mod teldavo_cultivation's MengPoTravelHandler (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.event;

public class MengPoTravelHandler {
}
