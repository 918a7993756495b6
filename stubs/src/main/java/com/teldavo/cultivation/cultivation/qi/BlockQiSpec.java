/* Stand-in for the base mod teldavo_cultivation's BlockQiSpec (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.cultivation.qi;

import com.teldavo.cultivation.cultivation.QiElement;

/** How much qi a block gives off per second, and of which element. */
public record BlockQiSpec(double baseEmitRate, QiElement element) {
}
