/* Stand-in for the base mod teldavo_cultivation's SummonOwnerRules (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.entity.summon;

public class SummonOwnerRules {
}
