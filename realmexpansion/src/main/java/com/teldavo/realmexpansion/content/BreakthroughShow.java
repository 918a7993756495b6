package com.teldavo.realmexpansion.content;

/**
 * What a breakthrough looks like, as plain numbers: how many particles, how far they spread, which
 * kind of step was taken, and how a floating notice rises and fades.
 *
 * Free of net.minecraft.*; {@link BreakthroughBursts} reads it.
 */
public final class BreakthroughShow {

    private BreakthroughShow() {}

    // ── The decided facts ───────────────────────────────────────────
    public enum Kind { LAYER, STAGE, REALM }

    /** Realms above mortal, never negative. */
    public static int tier(int realmOrdinal, int mortalOrdinal) {
        return Math.max(0, realmOrdinal - mortalOrdinal);
    }

    /** The most particles a breakthrough throws up. */
    public static final int MOST = 600;

    /** Particles for a breakthrough: grows with the tier and is multiplied by the kind, capped at MOST. */
    public static int count(int tier, Kind kind) {
        return Math.min(MOST, (8 + 6 * Math.max(0, tier)) * mult(kind));
    }

    private static int mult(Kind kind) {
        return switch (kind) {
            case REALM -> 9;
            case STAGE -> 3;
            case LAYER -> 1;
        };
    }

    /** Spread of the particles, in blocks: grows with the tier and widens with the kind. */
    public static double spread(int tier, Kind kind) {
        double base = 0.4 + 0.12 * Math.max(0, tier);
        return switch (kind) {
            case REALM -> base + 1.2;
            case STAGE -> base + 0.6;
            case LAYER -> base;
        };
    }

    /**
     * A standing as one number, so "did you move" is an integer comparison.
     * The realm counts in 10 000s and the stage in 100s.
     */
    public static long standing(int realmOrdinal, int stageOrdinal, int layer) {
        return realmOrdinal * 10_000L + stageOrdinal * 100L + Math.max(0, layer);
    }

    /**
     * What changed between two standings, or null when nothing moved upward.
     */
    public static Kind moved(long before, long after) {
        if (before < 0 || after <= before) return null;
        if (after / 10_000L != before / 10_000L) return Kind.REALM;
        if (after / 100L != before / 100L) return Kind.STAGE;
        return Kind.LAYER;
    }

    /** How far a notice rises over its life, in blocks. */
    public static final double RISE = 0.6;

    /** Ticks a notice is alive. */
    public static final int NOTICE_TICKS = 60;
    /** …and how many of those it spends fading out. */
    public static final int FADE_TICKS = 20;

    public static double rise(int age) {
        return RISE * Math.max(0, Math.min(NOTICE_TICKS, age)) / (double) NOTICE_TICKS; // linear rise
    }

    /** Opaque until the last {@link #FADE_TICKS}, then fading out; 0 outside a notice's life. */
    public static int alpha(int age) {
        if (age < 0 || age >= NOTICE_TICKS) {
            return 0;
        }
        int left = NOTICE_TICKS - age;
        if (left >= FADE_TICKS) {
            return 255;
        }
        return Math.max(0, Math.min(255, 255 * left / FADE_TICKS));
    }
}
