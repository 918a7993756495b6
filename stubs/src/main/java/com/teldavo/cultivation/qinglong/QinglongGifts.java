/* Stand-in for the base mod teldavo_cultivation's QinglongGifts (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.qinglong;

public class QinglongGifts {
}
