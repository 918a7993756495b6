/*
 * Decides what the peak sub-stage offers. where reads the realm, step, step count and whether the
 * bar is full, and Rules turns these into NONE, CLIMB or LEAVE and a perfection flag. The public
 * readers consult the pin first and fall back to Rules unless the pin's realm and step match the
 * current spot. pin stores the Rules answer and clear drops it. The pin byte is the Kind ordinal,
 * so the enum order is part of the stored form.
 */
package com.teldavo.realmexpansion;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.realmexpansion.config.RealmExpansionConfig;

/**
 * What a cultivator at the peak sub-stage intends: climb to the next step, leave the realm, or
 * nothing yet. The intent is a function of the step, the step count and whether the bar is full.
 *
 * <p>The choice can be <em>pinned</em> ({@link IPeakPin}) so that moving on within the same step
 * does not silently change it; a pin only counts for the realm and step it was taken at.</p>
 */
public final class PeakIntent {

    private PeakIntent() {}

    /**
     * Ordinals are stored as the pin byte, and 0 (NONE) also means nothing is pinned, so
     * reordering changes how stored pins read back.
     */
    public enum Kind { NONE, CLIMB, LEAVE }

    /** The pure core — the whole decision in a parameter list. */
    public static final class Rules {

        private Rules() {}

        /**
         * The intent at {@code step} of {@code steps}, given a full bar and the configured
         * {@code anytime} setting.
         */
        public static Kind of(int step, int steps, boolean full, boolean anytime) {
            if (steps < 1 || step < 1) return Kind.NONE;   // no step to stand on — nothing opens
            // Example with 5 steps: step 5 gives LEAVE when the bar is full or anytime is set, and
            // NONE otherwise. Step 3 gives CLIMB when the bar is full, and LEAVE only with
            // anytime.
            if (step >= steps) return full || anytime ? Kind.LEAVE : Kind.NONE;
            if (full) return Kind.CLIMB;
            return anytime ? Kind.LEAVE : Kind.NONE;
        }

        /**
         * Perfection: the last step AND a full bar.
         */
        public static boolean perfect(int step, int steps, boolean fullBar) {
            // Because steps must be at least 1, a realm with no steps is never perfect, whatever
            // the step.
            return steps >= 1 && step >= steps && fullBar;
        }

        /**
         * Whether {@code tier} of {@code tiers} is open from the current step: all are open at
         * perfection; otherwise every tier but the last opens once the step reaches
         * {@code ceil(tier × max(1, steps - 1) / (tiers - 1))}.
         *
         * @param tier the tier asked about
         * @param tiers the total number of tiers
         * @param step the current step
         * @param stepTotal the step count
         * @param perfect whether the peak stands perfect
         */
        public static boolean opens(int tier, int tiers, int step, int stepTotal, boolean perfect) {
            if (tier < 1 || tiers < 1 || stepTotal < 1) return false;
            if (perfect) return true;
            // Without perfection, the last tier never opens, and no tier opens before step 1. When
            // tiers is 1, every valid tier returns here, so the division below never divides by
            // zero.
            if (tier >= tiers || step < 1) return false;
            int span = Math.max(1, stepTotal - 1);
            // Example: tier 2 of 4 with 7 steps gives span 6 and 2 × 6 / 3 = 4, so step 4 opens
            // it. The 1e-9 stops a quotient that floating-point math puts a hair above a whole
            // number from rounding up.
            int reach = (int) Math.ceil((double) tier * span / (tiers - 1) - 1e-9);
            return step >= Math.max(1, reach);
        }

        /** How many of the {@code tiers} are open from here. */
        public static int open(int tiers, int step, int stepTotal, boolean perfect) {
            // Counts by asking opens about each tier from 1 to tiers. Tiers below 1 give 0, and at
            // perfection the count equals tiers.
            int n = 0;
            for (int tier = 1; tier <= tiers; tier++) {
                if (opens(tier, tiers, step, stepTotal, perfect)) n++;
            }
            return n;
        }
    }

    /** What this body is standing on: the realm's id, the step, the step count, a full bar. */
    private record Where(String realm, int step, int steps, boolean full) {}

    /**
     * Null means there is no peak ruler here: the body is not at PEAK, has no realm, has no steps,
     * has a step below 1, or a read failed.
     */
    private static Where where(CultivationData data) {
        if (data == null) return null;
        try {
            if (data.getSubStage() != SubStage.PEAK) return null;
            Realm realm = data.getRealm();
            if (realm == null) return null;
            // Counted qi refining takes its step count from the peak's first and last layer.
            int steps;
            if (realm == Realm.QI_REFINING && QiLayers.counted(data)) {
                long first = QiLayers.peakFirst();
                long last = QiLayers.peakLast();
                // Example: peak layers 10 to 13 give 4 steps. A first layer below 1, or a last
                // layer before the first, gives 0 steps, and where then returns null.
                steps = first < 1L || last < first ? 0 : (int) (last - first + 1L);
            } else {
                steps = PeakSteps.count(realm);
            }
            int step = PeakSteps.step(data);
            if (steps < 1 || step < 1) return null;   // no peak steps at all
            // The bar counts as full when progress meets or exceeds the maximum.
            boolean full = data.getCultivationProgress() >= data.getMaxCultivation();
            return new Where(realm.id(), step, steps, full);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /** Whether the pin was taken at this exact realm and step. */
    private static boolean pinned(CultivationData data, Where at) {
        // A kind of 0 means no pin. The realm id and the step must both match, so after moving to
        // another step or realm the old pin is ignored but not cleared.
        return at != null && data instanceof IPeakPin p && p.realmexp$pinKind() > 0
                && at.realm().equals(p.realmexp$pinRealm())
                && at.step() == p.realmexp$pinStep();
    }

    /** The current intent: the pin's when one holds here, the rules' otherwise. */
    public static Kind of(CultivationData data) {
        Where at = where(data);
        if (at == null) return Kind.NONE;
        if (pinned(data, at)) {
            int k = ((IPeakPin) data).realmexp$pinKind();
            // A stored byte outside the Kind ordinals reads as NONE.
            return k >= 0 && k < Kind.values().length ? Kind.values()[k] : Kind.NONE;
        }
        // Without a matching pin, the intent is recomputed on every call from the live bar and the
        // config.
        return Rules.of(at.step(), at.steps(), at.full(), RealmExpansionConfig.peakBreakthroughAnytime());
    }

    /** Perfection: the pin's when one holds here, the rules' otherwise. */
    public static boolean perfect(CultivationData data) {
        Where at = where(data);
        if (at == null) return false;
        if (pinned(data, at)) {
            // The pinned perfection holds even if the bar has dropped since the pin was taken.
            return ((IPeakPin) data).realmexp$pinPerfect();
        }
        return Rules.perfect(at.step(), at.steps(), at.full());
    }

    /** Perfection as it stands now, ignoring the pin. */
    public static boolean standsPerfect(CultivationData data) {
        Where at = where(data);
        return at != null && Rules.perfect(at.step(), at.steps(), at.full());
    }

    /**
     * Returns 0 away from a peak ruler, and otherwise the step from PeakSteps, which is at least
     * 1.
     */
    public static int step(CultivationData data) {
        Where at = where(data);
        return at == null ? 0 : at.step();
    }

    /**
     * Returns 0 away from a peak ruler. LayerWords.perfection compares the step against this
     * count.
     */
    public static int steps(CultivationData data) {
        Where at = where(data);
        return at == null ? 0 : at.steps();
    }

    /** Leaving before the last step. */
    public static boolean leavingEarly(CultivationData data) {
        Where at = where(data);
        // of may answer from a pin, so a pinned LEAVE taken before the last step also counts here.
        return at != null && at.step() < at.steps() && of(data) == Kind.LEAVE;
    }

    /** The pinned intent when one holds here, {@link Kind#NONE} otherwise. */
    public static Kind pinnedKind(CultivationData data) {
        Where at = where(data);
        // pinned returns false for a null Where, so no separate null check is needed.
        if (!pinned(data, at)) return Kind.NONE;
        int k = ((IPeakPin) data).realmexp$pinKind();
        return k >= 0 && k < Kind.values().length ? Kind.values()[k] : Kind.NONE;
    }

    /**
     * Like leavingEarly, but only a pinned LEAVE counts, and the live rules are never consulted.
     */
    public static boolean pinnedLeavingEarly(CultivationData data) {
        Where at = where(data);
        return at != null && at.step() < at.steps() && pinnedKind(data) == Kind.LEAVE;
    }

    public static boolean climbing(CultivationData data) {
        // Follows of, so a matching pin decides before the rules do.
        return of(data) == Kind.CLIMB;
    }

    /** Climbing needs no materials; leaving does not either when perfect and the config waives them. */
    public static boolean materialsWaived(CultivationData data) {
        Kind kind = of(data);
        if (kind == Kind.CLIMB) return true;
        // LEAVE is waived only when the body is perfect (pinned or live) and the config grants the
        // waiver. NONE never waives.
        return kind == Kind.LEAVE && perfect(data) && RealmExpansionConfig.perfectionWaivesMaterials();
    }

    /** The rules' current answer, ignoring the pin. */
    public static Kind asked(CultivationData data) {
        Where at = where(data);
        if (at == null) return Kind.NONE;
        return Rules.of(at.step(), at.steps(), at.full(),
                RealmExpansionConfig.peakBreakthroughAnytime());
    }

    /** Pins the rules' current answer and perfection at this realm and step. */
    public static void pin(CultivationData data) {
        // Bodies without IPeakPin are left alone. Away from a peak ruler, any old pin is dropped.
        if (!(data instanceof IPeakPin pin)) return;
        Where at = where(data);
        if (at == null) {
            clear(data);
            return;
        }
        Kind kind = Rules.of(at.step(), at.steps(), at.full(),
                RealmExpansionConfig.peakBreakthroughAnytime());
        // Stores the live answer and perfection rather than the current pin's, so pinning again
        // refreshes both for this realm and step.
        pin.realmexp$pin((byte) kind.ordinal(), at.realm(), at.step(),
                Rules.perfect(at.step(), at.steps(), at.full()));
    }

    /** Drops the pin. */
    public static void clear(CultivationData data) {
        if (data instanceof IPeakPin pin) {
            // Kind 0 with an empty realm and step 0 matches what Rules.fresh holds for an unpinned
            // body.
            pin.realmexp$pin((byte) 0, "", 0, false);
        }
    }
}
