package com.teldavo.realmexpansion;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.event.BreakthroughAnimationHandler;

/**
 * Small predicates read from the player's CultivationData.
 *
 * Pure lookups - nothing is written.
 */
public final class BaseGuards {
    private BaseGuards() { }

    /**
     * True while the player is held back: no data, Meng Po's soup ready, the Meng Po path
     * pending, soul state, or a breakthrough animation still pending.
     */
    public static boolean barredBeforeTheBar(CultivationData data) {
        if (data == null) return true;
        try {
            return data.isMengPoSoupReady()
                    || data.isMengPoPathPending()
                    || data.isSoulState()
                    || BreakthroughAnimationHandler.pending(data);
        } catch (Throwable olderBuild) {
            // An older cultivation jar without a later predicate - hold nothing back.
            return false;
        }
    }
}
