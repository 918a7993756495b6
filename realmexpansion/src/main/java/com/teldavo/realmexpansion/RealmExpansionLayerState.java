/*
 * Holds, for each CultivationData, the realm, layer, total layers and sub-stage of its last
 * breakthrough until that entry is consumed. A second record before consume overwrites the first.
 * Consume hands back the entry once and removes it, returning null if none was recorded. Every
 * access locks on the map, and weak keys keep an entry from holding its data alive.
 */
package com.teldavo.realmexpansion;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;

import java.util.Map;
import java.util.WeakHashMap;

public final class RealmExpansionLayerState {

    public static final class Info {
        public final Realm realm;
        public final int layer;
        public final int totalLayers;
        public final SubStage subStage;

        public Info(Realm realm, int layer, int totalLayers, SubStage subStage) {
            this.realm = realm;
            this.layer = layer;
            this.totalLayers = totalLayers;
            this.subStage = subStage;
        }
    }
    /**
     * WeakHashMap is not thread-safe on its own, so every read and write synchronizes on this map.
     */
    private static final Map<CultivationData, Info> LAST_BREAKTHROUGH = new WeakHashMap<>();

    private RealmExpansionLayerState() {}

    public static void record(CultivationData data, Realm realm, int layer, int totalLayers, SubStage subStage) {
        synchronized (LAST_BREAKTHROUGH) {
            LAST_BREAKTHROUGH.put(data, new Info(realm, layer, totalLayers, subStage));
        }
    }
    /**
     * Removing rather than reading makes each recorded breakthrough usable once; a second call
     * returns null.
     */
    public static Info consume(CultivationData data) {
        synchronized (LAST_BREAKTHROUGH) {
            return LAST_BREAKTHROUGH.remove(data);
        }
    }
}
