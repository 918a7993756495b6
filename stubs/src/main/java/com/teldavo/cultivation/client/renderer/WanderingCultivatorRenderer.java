/* Stand-in for the base mod teldavo_cultivation's WanderingCultivatorRenderer (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.client.renderer;

public class WanderingCultivatorRenderer {
}
