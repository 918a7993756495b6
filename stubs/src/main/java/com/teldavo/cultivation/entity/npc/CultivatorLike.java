/* Stand-in for the base mod teldavo_cultivation's CultivatorLike (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.entity.npc;

public class CultivatorLike {
}
