/* Stand-in for the base mod teldavo_cultivation's NpcEquipmentRules (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.entity.npc;

public class NpcEquipmentRules {
    public static class Kind {
    }
}
