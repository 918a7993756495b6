/* Stand-in for the sect add-on mod's TmBeasts (plain stand-in written from the mod's callers). */
package com.teldavo.sectaddon.compat.tm;

import com.teldavo.cultivation.cultivation.realm.Realm;

import java.util.Map;

/** The beasts of the tide table: entity id to the realm they are born at. */
public final class TmBeasts {
    public static final Map<String, Realm> TABLE = Map.of(
            "minecraft:wolf", Realm.QI_REFINING,
            "minecraft:spider", Realm.QI_REFINING,
            "minecraft:polar_bear", Realm.FOUNDATION_BUILDING,
            "minecraft:ravager", Realm.GOLDEN_CORE);

    private TmBeasts() {
    }

    public static Realm bornAt(String entityId) {
        return TABLE.getOrDefault(entityId, Realm.MORTAL);
    }
}
