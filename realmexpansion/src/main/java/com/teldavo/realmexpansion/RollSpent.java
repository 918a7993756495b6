package com.teldavo.realmexpansion;

import com.teldavo.cultivation.cultivation.CultivationData;

/** Spends a character's breakthrough roll by resetting it. */
public final class RollSpent {

    private RollSpent() {}

    public static void spend(CultivationData data) {
        if (data == null) {
            return;
        }
        try {
            data.progression().resetRoll();
        } catch (Throwable t) {
            // Failures are ignored.
        }
    }
}
