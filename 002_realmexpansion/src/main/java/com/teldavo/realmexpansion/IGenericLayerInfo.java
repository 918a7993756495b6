/*
 * Reports the current layer and total layer count for a given Realm.
 */
package com.teldavo.realmexpansion;

import com.teldavo.cultivation.cultivation.realm.Realm;

public interface IGenericLayerInfo {
    int realmexp$peekGenericLayer(Realm realm);
    int realmexp$peekGenericTotalLayers(Realm realm);
}
