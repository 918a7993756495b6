/* Stand-in for the base mod teldavo_cultivation's CultivationScreen (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.client.screen;

public class CultivationScreen {
}
