/*
 * Works out what one more breakthrough pill does to the odds of a roll. Rules.of takes the odds
 * as the readout shows them (the place share already folded in) and adds one pill's per-step
 * worth to the sum, then shows the result the same way: capped, floored at nothing, and moved by
 * the place share. The kind of change says whether there is a roll at all, whether the pill is
 * lost against the cap or against nothing, whether it wakes a locked roll, or whether it raises
 * the chance.
 */
package com.teldavo.realmexpansion.content;

/**
 * What taking one more pill would do to the breakthrough odds.
 */
public final class PillOdds {

    private PillOdds() {}

    /** The pure reckoning, over a reading already taken. */
    public static final class Rules {

        private Rules() {}

        /** What kind of change one more pill makes. */
        public enum Change {
            /** There is no roll to change: nothing, a trial or a certain success. */
            NO_ROLL,
            /** The chance stands at the cap, so the pill adds nothing. */
            HELD_AT_CAP,
            /** The pill's worth is still not enough to lift the chance above nothing. */
            HELD_AT_NOUGHT,
            /** A roll that could not succeed can after the pill. */
            WAKES,
            /** The chance rises. */
            RISES,
            /** The cultivation mod's own figure is in use, so the change cannot be told. */
            UNKNOWN
        }

        /** The odds before and after one more pill, with the pills already taken and one pill's worth. */
        public record Forecast(double before, double after, Change change, int pills, int perStep) {}

        /** One more pill on top of {@code odds}, shown with {@code placeShare} folded in. */
        public static Forecast of(BreakthroughOdds.Rules.Parts odds, int placeShare) {
            if (odds == null || odds.kind() != BreakthroughOdds.Rules.Kind.ROLL) {
                double same = odds == null ? 0 : odds.total();
                return new Forecast(same, same, Change.NO_ROLL, odds == null ? 0 : odds.pills(), 0);
            }
            double before = odds.total();
            if (!odds.known()) {
                return new Forecast(before, before, Change.UNKNOWN, odds.pills(), odds.perStep());
            }
            // A pill unlocks a locked Mortal roll, since a lock holds only with no pill taken.
            double display = BreakthroughOdds.Rules.displayChance(odds.difficulty(), odds.sum() + odds.perStep());
            double after = BreakthroughPlaces.Rules.placed(odds.difficulty(), false, display, placeShare);
            Change change;
            if (after > before) {
                change = odds.locked() || !(before > 0) ? Change.WAKES : Change.RISES;
            } else {
                change = before > 0 ? Change.HELD_AT_CAP : Change.HELD_AT_NOUGHT;
            }
            return new Forecast(before, after, change, odds.pills(), odds.perStep());
        }
    }
}
