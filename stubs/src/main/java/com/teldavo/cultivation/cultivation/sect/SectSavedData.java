/* Stand-in for the base mod teldavo_cultivation's SectSavedData (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.cultivation.sect;

public class SectSavedData {
}
