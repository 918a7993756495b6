/* Stand-in for the base mod teldavo_cultivation's DaoAncestorAdmissionHandler (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.event;

import com.teldavo.cultivation.cultivation.CultivationCapability;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.realm.Realm;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

/** Only one body in the world may stand as Dao Ancestor. */
public final class DaoAncestorAdmissionHandler {
    private static final Set<UUID> ANCESTORS = ConcurrentHashMap.newKeySet();

    private DaoAncestorAdmissionHandler() {
    }

    public static boolean admitPlayer(ServerPlayer player, Realm target) {
        if (target != Realm.DAO_ANCESTOR) return true;
        UUID id = player.m_20148_();
        synchronized (ANCESTORS) {
            if (!ANCESTORS.isEmpty() && !ANCESTORS.contains(id)) return false;
            ANCESTORS.add(id);
            return true;
        }
    }

    /** Drops the seat of a player who no longer stands in the Dao Ancestor realm. */
    public static void reconcilePlayer(ServerPlayer player) {
        CultivationData data = CultivationCapability.get(player).orElse(null);
        if (data == null || data.getRealm() != Realm.DAO_ANCESTOR) ANCESTORS.remove(player.m_20148_());
        else ANCESTORS.add(player.m_20148_());
    }
}
