/* Stand-in for the base mod teldavo_cultivation's ControlledLightningHelper (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.util;

public class ControlledLightningHelper {
}
