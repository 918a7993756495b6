/*
 * Maps a player's peak intent, read from cultivation data, onto yes-or-no answers about steps at
 * the top of a realm. Rules combines whether their side asks, which means the player is at the
 * peak and ready, with whether the intent is CLIMB. stepInsideTheRealm applies only the intent
 * test to a live player and turns every failure into false.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.cultivation.CultivationCapability;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.realmexpansion.PeakIntent;

import net.minecraft.server.level.ServerPlayer;

/**
 * How a player's peak intent decides steps at the top of a realm.
 */
public final class SectsPeakSteps {

    private SectsPeakSteps() {}

    public static final class Rules {

        private Rules() {}

        /** Whether their side asks: at the peak and ready. */
        public static boolean theirsAsks(boolean peak, boolean ready) {
            return peak && ready;
        }

        /** Whether the intent is to climb. */
        public static boolean passedOver(PeakIntent.Kind kind) {
            return kind == PeakIntent.Kind.CLIMB;
        }

        /** Whether their side asks and the intent is not to climb. */
        public static boolean asked(boolean peak, boolean ready, PeakIntent.Kind kind) {
            // True only at a ready peak with any intent other than CLIMB.
            return theirsAsks(peak, ready) && !passedOver(kind);
        }
    }

    /**
     * Whether the player's asked intent is to climb. {@code false} for a missing
     * player or capability, or if reading it fails.
     */
    public static boolean stepInsideTheRealm(ServerPlayer player) {
        if (player == null) {
            return false;
        }
        try {
            CultivationData data = CultivationCapability.get(player).orElse(null);
            // Reads PeakIntent.asked, and only CLIMB gives true; the catch covers failures in both
            // the capability lookup and the intent read.
            return data != null && Rules.passedOver(PeakIntent.asked(data));
        } catch (Throwable theirCheck) {
            return false;
        }
    }
}
