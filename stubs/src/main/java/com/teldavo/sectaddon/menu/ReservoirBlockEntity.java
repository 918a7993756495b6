/* Stand-in for the sect add-on mod's ReservoirBlockEntity (plain stand-in written from the mod's callers). */
package com.teldavo.sectaddon.menu;

public class ReservoirBlockEntity {
}
