/* Stand-in for the base mod teldavo_cultivation's ModEntities (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.registry;

public class ModEntities {
}
