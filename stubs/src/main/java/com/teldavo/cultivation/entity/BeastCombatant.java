/* Stand-in for the base mod teldavo_cultivation's BeastCombatant (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.entity;

public class BeastCombatant {
}
