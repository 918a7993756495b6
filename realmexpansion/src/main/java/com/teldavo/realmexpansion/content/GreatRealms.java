/*
 * Fires the great-realm breakthrough effects from two entry points: a finished breakthrough, given
 * the realm data, and a command, given realm names. Both check the names with Rules.great and then
 * call reached. reached runs body renewal, breakthrough sound and announcement, each inside its
 * own try so one failure does not stop the others.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.realm.Realm;

import net.minecraft.server.level.ServerPlayer;

/**
 * 大境界突破：两个入口（突破落定与命令改境界）汇到同一个出口。
 */
public final class GreatRealms {
    private GreatRealms() {}

    /** 突破落定后，若进了新的大境界便触发。 */
    public static void landed(ServerPlayer player, CultivationData data, Realm from) {
        if (player == null || data == null || from == null) return;
        Realm to;
        try {
            // Reads the realm after the breakthrough has settled. Any error while reading stops
            // quietly.
            to = data.getRealm();
        } catch (Throwable unreadable) {
            return;
        }
        if (to == null || !Rules.great(from.name(), to.name())) return;
        reached(player, to);
    }

    /**
     * 按境界名判定；新境界名认不出时不做任何事。
     */
    public static void crossed(ServerPlayer player, String from, String to) {
        if (player == null || !Rules.great(from, to)) return;
        Realm realm;
        try {
            // Names that are not Realm constants are caught and ignored.
            realm = Realm.valueOf(to);
        } catch (Throwable unknown) {
            return;
        }
        reached(player, realm);
    }

    /** 一次大境界之已成：焕体 → 破界音 → 文告，各步互不牵连。 */
    static void reached(ServerPlayer player, Realm to) {
        // rankOf never returns below 0, so renew always receives a non-negative rank.
        int rank = rankOf(to);
        try { BodyRenewal.renew(player, rank); } catch (Throwable ignored) {}
        try {
            BreakthroughChords.play(player.m_284548_(), player.m_20185_(), player.m_20186_(), player.m_20189_(), to);
        } catch (Throwable ignored) {}
        try { HeavenDefying.tell(player, to); } catch (Throwable ignored) {}
    }

    /** 境界到大境界档位。 */
    static int rankOf(Realm realm) {
        if (realm == null) return 0;
        int major;
        try {
            // If majorRank cannot be called, -1 makes Rules.rank fall back to the ordinal.
            major = realm.majorRank();
        } catch (Throwable older) {
            major = -1; // 旧版无 majorRank：用序数兜底
        }
        return Rules.rank(major, realm.ordinal());
    }

    public static final class Rules {
        private Rules() {}

        /** 最底的「凡人」不算大境界。 */
        public static final String MORTAL = "MORTAL";

        /** 两个境界都有名，新的不是凡人，且与旧的不同。 */
        public static boolean great(String from, String to) {
            // Null or empty names never count as a breakthrough.
            if (from == null || to == null || from.isEmpty() || to.isEmpty()) return false;
            if (MORTAL.equals(to)) return false;
            return !from.equals(to);
        }

        /** 有 majorRank 时用它，否则退到序数；不小于 0。 */
        public static int rank(int majorRank, int ordinal) {
            // For example, majorRank 3 with ordinal 7 gives 3, while -1 with ordinal 7 gives 7.
            // Any negative result is raised to 0.
            return Math.max(0, majorRank >= 0 ? majorRank : ordinal);
        }
    }
}
