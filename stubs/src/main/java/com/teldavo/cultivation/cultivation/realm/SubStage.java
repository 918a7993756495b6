/* Stand-in for the base mod teldavo_cultivation's SubStage (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.cultivation.realm;

public class SubStage {
}
