/* Stand-in for the base mod teldavo_cultivation's TaotieFeeding (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.cultivation.beast;

public class TaotieFeeding {
}
