package com.teldavo.realmexpansion.content;

/**
 * Time and capacity arithmetic for spiritual vessels.
 *
 *     <p>A vessel's ceiling grows with doublings earned over time, capped at {@link #MAX_DOUBLINGS}, and is
 * multiplied again by {@link #TIER_FACTOR} for every tier of water it has been raised to.
 *
 */
public final class VesselClock {

    /**
     * One Overworld day, in ticks.
     */
    public static final int DAY = 24_000;

    /** One bucket of water. */
    public static final int ONE_BUCKET = 1000;

    /** Continuous holding earns a doubling every three days. */
    public static final long GROWTH_INTERVAL = 72_000L;

    /** Earned doublings stop here: eight doublings lift a vessel two hundred and fifty-six times. */
    public static final int MAX_DOUBLINGS = 8;

    /**
     * Two days of holding.
     */
    public static final long WATER_RIPENS_AFTER = 2 * DAY;

    /**
     * Each tier multiplies a vessel's ceiling again. Together with the doublings this yields a capacity of
     * {@code base * 2^doublings * 4^(tier + 1)}.
     */
    public static final int TIER_FACTOR = 4;

    /** The tier a vessel starts at: none. */
    public static final int NO_TIER = -1;

    /**
     * One day of holding.
     */
    public static final long TIER_RIPENS_AFTER = DAY;

    private VesselClock() {
    }

    /**
     * The capacity of an untiered vessel after the given doublings.
     */
    public static int capacityAfter(Kind kind, int doublings) {
        return capacityAfter(kind, doublings, NO_TIER);
    }

    /**
     * The capacity a vessel may grow to, in millibuckets.
     *
     * @param doublings How many doublings have been earned.
     * @param tier      The water it was grown in, {@link #NO_TIER} for none.
     *
     * <p>Doublings and tier multiply, and a vessel can have either without the other. The result is capped at
     * {@link Integer#MAX_VALUE}.
     */
    public static int capacityAfter(Kind kind, int doublings, int tier) {
        int times = Math.max(0, Math.min(MAX_DOUBLINGS, doublings));
        int steps = Math.max(0, Math.min(WaterGrade.values().length, tier + 1));
        long capacity = (long) kind.baseCapacity() << times;

        for (int i = 0; i < steps; i++) {
            capacity *= TIER_FACTOR;
        }

        return (int) Math.min(Integer.MAX_VALUE, capacity);
    }

    /**
     * A span of ticks as in-game days and hours, or minutes of real time when under an hour (at least "1m").
     *
     * <p>Two units and no more — "14h", or "2d 6h".
     */
    public static String spellOutTicks(long ticks) {
        long hours = ticks / 1000L;
        long days = hours / 24;

        if (days > 0) {
            return days + "d " + (hours % 24) + "h";
        }
        if (hours > 0) {
            return hours + "h";
        }

        return Math.max(1, ticks / 20 / 60) + "m";
    }

    /**
     * The kinds of vessel.
     */
    public enum Kind {
        /** The everyday vessel. */
        BUCKET("bucket", 4);

        /** Its name, without its prefix: `spiritual_vessel_<suffix>`. */
        private final String suffix;

        /** The capacity it starts with, in buckets. */
        private final int baseBuckets;

        Kind(String suffix, int baseBuckets) {
            this.suffix = suffix;
            this.baseBuckets = baseBuckets;
        }

        /**
         * The registry name of this kind's item.
         */
        public String registryName() {
            return "spiritual_vessel_" + this.suffix;
        }

        /**
         * The starting capacity, in millibuckets.
         */
        public int baseCapacity() {
            return this.baseBuckets * ONE_BUCKET;
        }

        /**
         * The starting capacity, in buckets.
         */
        public int baseBuckets() {
            return this.baseBuckets;
        }
    }
}
