/* Stand-in for the sect add-on mod's TmBeasts (plain stand-in written from the mod's callers). */
package com.teldavo.sectaddon.compat.tm;

public class TmBeasts {
}
