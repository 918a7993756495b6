/*
 * Per-realm layer counters for any realm. LayerWords peeks them, and NewLife carries the marks map
 * between bodies, re-keyed by realm name.
 */
package com.teldavo.realmexpansion;

import com.teldavo.cultivation.cultivation.realm.Realm;

import java.util.Map;

/** Layer counters for realms without a dedicated interface. */
public interface IGenericLayerInfo {

    int realmexp$peekGenericLayer(Realm realm);

    int realmexp$peekGenericTotalLayers(Realm realm);

    /** Every realm's marks, keyed by realm. */
    Map<Realm, Integer> realmexp$genericMarks();

    /** Puts every realm's marks back. */
    void realmexp$setGenericMarks(Map<Realm, Integer> layers);
}
