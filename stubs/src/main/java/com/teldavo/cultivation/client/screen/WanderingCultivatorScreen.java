/* Stand-in for the base mod teldavo_cultivation's WanderingCultivatorScreen (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.client.screen;

public class WanderingCultivatorScreen {
}
