/* Stand-in for the base mod teldavo_cultivation's EquipmentQiRestorationHelper (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.cultivation.equipment;

public class EquipmentQiRestorationHelper {
}
