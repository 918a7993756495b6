package com.teldavo.realmexpansion;

import java.util.Locale;

/**
 * Keeps gigantic numbers readable.
 *
 * This is the single point where large values become short words. It touches no server-side
 * state and computes nothing the simulation depends on.
 */
public final class Big {
    private Big() {}

    /** Suffix ladder, first entry being below a thousand. */
    private static final String[] SUFFIX = {
            "", "K", "M", "B", "T", "Qa", "Qi", "Sx", "Sp", "Oc", "No", "Dc"
    };

    /** Below this, the raw number is already clearer than any suffix. */
    private static final long PLAIN_UP_TO = 1000L;

    /** Below this the full count still fits and costs little to read. */
    private static final long FULL_UP_TO = 100_000L;

    /** Shorten a whole value: 4820000000000 becomes "4.82T", 950 stays "950". */
    public static String say(long value) {
        if (value == Long.MIN_VALUE) return "-9.22Qi";
        if (value < 0) return "-" + say(-value);
        if (value < PLAIN_UP_TO) return Long.toString(value);
        return shorten(value);
    }

    /** The suffix ladder itself, for a value of a thousand or more. */
    private static String shorten(double reduced) {
        int tier = 0;
        while (reduced >= PLAIN_UP_TO && tier < SUFFIX.length - 1) {
            reduced /= PLAIN_UP_TO;
            tier++;
        }
        // 999.5..1000 rounds up to the next name instead of printing "1000K".
        if (reduced >= PLAIN_UP_TO - 0.5D && tier < SUFFIX.length - 1) {
            reduced /= PLAIN_UP_TO;
            tier++;
        }
        String figure;
        if (reduced >= 100.0D) {
            figure = String.format(Locale.ROOT, "%.0f", reduced);
        } else if (reduced >= 10.0D) {
            figure = trim(String.format(Locale.ROOT, "%.1f", reduced));
        } else {
            figure = trim(String.format(Locale.ROOT, "%.2f", reduced));
        }
        return figure + SUFFIX[tier];
    }

    /** Shorten a fractional value: 4.82e12 becomes "4.82T". */
    public static String say(double value) {
        if (Double.isNaN(value)) return "?";
        if (Double.isInfinite(value)) return value > 0 ? "huge" : "-huge";
        if (Math.abs(value) < PLAIN_UP_TO) {
            return trim(String.format(Locale.ROOT, "%.2f", value));
        }
        if (Math.abs(value) >= Long.MAX_VALUE) {
            return (value < 0 ? "-" : "") + shorten(Math.abs(value));
        }
        return say(Math.round(value));
    }

    /** The full count with separators, for the places that have room: "4,820,000,000,000". */
    public static String exact(long value) {
        return String.format(Locale.ROOT, "%,d", value);
    }

    /**
     * Both at once, for the places that want the feeling and the fact together.
     *
     * Small values appear bare - nobody wants "938 (938)".
     */
    public static String both(long value) {
        if (value > -PLAIN_UP_TO && value < PLAIN_UP_TO) {
            return Long.toString(value);
        }
        String exact = exact(value);
        String shortened = say(value);
        return shortened + " (" + exact + ")";
    }

    /**
     * Shorten only past five figures, the place a count stops being readable.
     *
     * Below it the raw number is returned as is.
     */
    public static String readable(long value) {
        if (value > -FULL_UP_TO && value < FULL_UP_TO) {
            return Long.toString(value);
        }
        return say(value);
    }

    /** Drop trailing zeros after a decimal point, and the point itself if nothing follows it. */
    private static String trim(String formatted) {
        String out = formatted;
        // Only ever strip zeros after a decimal point. Never eat "420" to "42".
        if (out.indexOf('.') >= 0) {
            while (out.endsWith("0")) {
                out = out.substring(0, out.length() - 1);
            }
            if (out.endsWith(".")) {
                out = out.substring(0, out.length() - 1);
            }
        }
        return out;
    }

    /** Largest value, for display code that wants a ceiling. */
    public static long namedCeiling() {
        return Long.MAX_VALUE;
    }

    /** Number of entries in the suffix ladder. */
    public static int ladderLength() {
        return SUFFIX.length;
    }
}
