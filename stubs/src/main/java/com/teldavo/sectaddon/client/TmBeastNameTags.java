/* Stand-in for the sect add-on mod's TmBeastNameTags (plain stand-in written from the mod's callers). */
package com.teldavo.sectaddon.client;

public class TmBeastNameTags {
}
