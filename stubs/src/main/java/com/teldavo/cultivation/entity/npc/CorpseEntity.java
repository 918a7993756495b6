/* Stand-in for the base mod teldavo_cultivation's CorpseEntity (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.entity.npc;

public class CorpseEntity {
}
