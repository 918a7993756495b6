/* Stand-in for the base mod teldavo_cultivation's ModEffects (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.registry;

public class ModEffects {
}
