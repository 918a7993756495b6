/* Stand-in for the base mod teldavo_cultivation's FatePlateArt (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.client.screen;

public class FatePlateArt {
}
