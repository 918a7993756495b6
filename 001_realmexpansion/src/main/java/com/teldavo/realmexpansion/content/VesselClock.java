/*
 * Fixes each vessel kind to exactly one water grade and a size in buckets, and answers the two
 * questions a filler asks: whether a vessel takes a given grade, and how many whole buckets it can
 * still take. Kind carries the grade and the size, while accepts and roomInBuckets are static
 * checks over it that return false or 0 on null input rather than throwing.
 */
package com.teldavo.realmexpansion.content;

import java.util.Locale;

/**
 * Capacity of the spiritual water vessels.
 *
 * <p>One vessel per grade. Each vessel holds exactly one water grade
 * ({@link #accepts}).
 */
public final class VesselClock {

    /** Millibuckets in one bucket. */
    public static final int ONE_BUCKET = 1000;

    private VesselClock() {}

    /**
     * Each kind pairs its grade with a size in buckets, and capacity turns that size into
     * millibuckets, so MID holds 50 × 1000 = 50,000.
     */
    public enum Kind {
        INFERIOR(WaterGrade.INFERIOR, 10),
        LOW(WaterGrade.LOW, 20),
        MID(WaterGrade.MID, 50),
        HIGH(WaterGrade.HIGH, 100),
        TOP(WaterGrade.TOP, 200),
        SUPREME(WaterGrade.SUPREME, 500),
        IMMORTAL(WaterGrade.IMMORTAL, 1000);

        private final WaterGrade grade;
        private final int buckets;

        Kind(WaterGrade grade, int buckets) {
            this.grade = grade;
            this.buckets = buckets;
        }

        public WaterGrade grade() {
            return grade;
        }

        /** Lowercase form of the grade's name. */
        public String stem() {
            return grade.name().toLowerCase(Locale.ROOT);
        }

        /** Registry path of the vessel item. */
        public String registryName() {
            return "spiritual_vessel_" + stem();
        }

        public int buckets() {
            return buckets;
        }

        public int capacity() {
            return buckets * ONE_BUCKET;
        }

        /** The vessel for a grade, or {@code null} where none is defined. */
        public static Kind of(WaterGrade grade) {
            if (grade == null) {
                return null;
            }
            // A linear scan over the kinds in which the first kind whose grade matches wins.
            for (Kind kind : values()) {
                if (kind.grade == grade) {
                    return kind;
                }
            }
            return null;
        }
    }

    /** A vessel refuses every grade but its own. */
    public static boolean accepts(Kind kind, WaterGrade water) {
        return kind != null && water != null && kind.grade() == water;
    }

    /** Whole buckets still standing between this held amount and the cap. */
    public static int roomInBuckets(Kind kind, int heldMillibuckets) {
        if (kind == null) {
            return 0;
        }
        // A negative held amount counts as empty, and integer division floors to whole buckets.
        // LOW (20,000 mB) holding 19,500 has 500 left and reports 0. An overfull vessel also
        // reports 0 rather than a negative number.
        return Math.max(0, (kind.capacity() - Math.max(0, heldMillibuckets)) / ONE_BUCKET);
    }
}
