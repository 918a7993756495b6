/* Stand-in for the base mod teldavo_cultivation's Spell (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.cultivation.spell;

public class Spell {
}
