/* Stand-in for the sect add-on mod's TmBeastState (plain stand-in written from the mod's callers). */
package com.teldavo.sectaddon.compat.tm;

import com.teldavo.cultivation.cultivation.beast.BeastLineage;
import com.teldavo.cultivation.cultivation.realm.Realm;

/** A tide beast's state: its species, its nature and its realm. */
public final class TmBeastState {
    /** What the add-on knows of one beast; the nature may be missing. */
    public record Profile(String species, String nature, Realm realm) {
    }

    private TmBeastState() {
    }

    /** The bloodline a profile's nature gives; no nature gives the common line. */
    public static BeastLineage lineage(Profile profile) {
        if (profile == null || profile.nature() == null) return BeastLineage.COMMON;
        return switch (profile.nature()) {
            case "tortoise", "xuan" -> BeastLineage.XUAN_TING;
            case "dragon" -> BeastLineage.QING_LONG;
            case "glutton" -> BeastLineage.TAOTIE;
            default -> BeastLineage.COMMON;
        };
    }
}
