/* Stand-in for the sect add-on mod's TmBeastState (plain stand-in written from the mod's callers). */
package com.teldavo.sectaddon.compat.tm;

public class TmBeastState {
}
