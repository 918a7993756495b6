/* Stand-in for the sect add-on mod's BeastTides (plain stand-in written from the mod's callers). */
package com.teldavo.sectaddon.compat.tm;

public class BeastTides {
}
