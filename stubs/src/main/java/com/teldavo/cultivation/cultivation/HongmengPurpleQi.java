/* Stand-in for the base mod teldavo_cultivation's HongmengPurpleQi (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.cultivation;

public class HongmengPurpleQi {
}
