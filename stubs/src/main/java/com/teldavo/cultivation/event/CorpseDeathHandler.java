/* Stand-in for the base mod teldavo_cultivation's CorpseDeathHandler (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.event;

public class CorpseDeathHandler {
}
