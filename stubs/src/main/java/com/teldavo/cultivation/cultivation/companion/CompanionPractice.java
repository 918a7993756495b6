/* Stand-in for the base mod teldavo_cultivation's CompanionPractice (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.cultivation.companion;

public class CompanionPractice {
}
