/* Stand-in for the base mod teldavo_cultivation's BeastCombatant (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.entity;

/** A beast that fights in the cultivation world. */
public interface BeastCombatant {
    boolean isManufacturedSummon();
}
