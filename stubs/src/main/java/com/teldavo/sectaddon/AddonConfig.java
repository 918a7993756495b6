/* Stand-in for the sect add-on mod's AddonConfig (plain stand-in written from the mod's callers). */
package com.teldavo.sectaddon;

public class AddonConfig {
}
