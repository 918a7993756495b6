/* Stand-in for the base mod teldavo_cultivation's MoralityEventHandler (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.event;

public class MoralityEventHandler {
}
