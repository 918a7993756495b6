/* Stand-in for the base mod teldavo_cultivation's BeastProgressionRules (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.cultivation.beast;

import com.teldavo.cultivation.cultivation.realm.Realm;

import net.minecraft.network.chat.Component;

/** Beasts climb realm by realm (no sub-stages); each step costs four times the one before. */
public final class BeastProgressionRules {
    public static final long FIRST_COST = 500L;

    private BeastProgressionRules() {
    }

    public static Component beastDisplayName(Realm realm) {
        Realm r = realm == null ? Realm.MORTAL : realm;
        return Component.m_237115_("beast_realm.teldavo_cultivation." + r.id());
    }

    /** The whole qi a beast has gathered when it stands in the realm. */
    public static long advanceCost(Realm realm) {
        int rank = realm == null ? 0 : realm.majorRank();
        return FIRST_COST * (1L << Math.min(40, 2 * rank));
    }

    /** The realm after this one; the top realm stays where it is. */
    public static Realm nextBeastRealm(Realm realm) {
        if (realm == null) return Realm.MORTAL;
        Realm next = realm.nextMajor();
        return next == null ? realm : next;
    }
}
