package com.teldavo.realmexpansion.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * What one handed string means for the wild cultivator NPCs. Text in, a {@link Choice} out;
 * {@link #apply(String)} hands the choice on to {@link RealmExpansionConfig}.
 *
 * <p>Understood strings are the catalogue ids built by {@link #offered()}
 * ({@code wildCultivators/pace/<n>}, {@code wildCultivators/curve/<name>},
 * {@code wildCultivators/greed/<level>}) and the catalogue's own row names.
 */
public final class NpcPresets {

    private NpcPresets() {
    }

    /** The group name stamped on every offer row. */
    public static final String GROUP = "Wild Cultivators";

    /** The catalogue's identifier prefix. */
    static final String PREFIX = "wildCultivators/";
    static final String PACE = PREFIX + "pace/";
    static final String CURVE = PREFIX + "curve/";
    static final String GREED = PREFIX + "greed/";

    /** The offer's own wording for its three paces and for the shared curve. */
    static final String FASTER = "Twice as fast as you";
    static final String SAME_PACE = "As fast as you";
    static final String SAME_CURVE = "Same curve as yours";
    static final String SLOWER = "Half as fast as you";

    /**
     * The catalogue the group offers: three paces, then the shared curve, then one row per curve
     * preset, then one row per greed level.
     */
    public static List<String[]> offered() {
        List<String[]> out = new ArrayList<>();
        out.add(row(FASTER, "Every layer costs them half what their curve says.", PACE + 0.5D));
        out.add(row(SAME_PACE, "Every layer costs them what their curve says.", PACE + 1.0D));
        out.add(row(SLOWER, "Every layer costs them twice what their curve says.", PACE + 2.0D));
        out.add(row(SAME_CURVE, "Their layers cost what your own values pages say.", CURVE + "Same as players"));
        for (CurvePreset p : CurvePreset.ordered()) {
            out.add(row(p.display, "Their layers on the " + p.display + " curve, whatever your pages say.",
                    CURVE + p.display));
        }
        for (GreedLevel level : GreedLevel.values()) {
            out.add(row(greedName(level), greedLine(level), GREED + level.display));
        }
        return List.copyOf(out);
    }

    static String greedName(GreedLevel level) {
        switch (level) {
            case NONE:
                return "They covet nothing";
            case WATER:
                return "They covet water";
            case RICHES:
                return "They covet riches";
            default:
                return "They are ruthless";
        }
    }

    static String greedLine(GreedLevel level) {
        switch (level) {
            case NONE:
                return "Nothing in your hands or on the ground is fought over.";
            case WATER:
                return "Spiritual water is coveted and fought over.";
            case RICHES:
                return "Water, stones worth a high stone, pills of High grade and up.";
            default:
                return "Anything of worth, one low stone even - and sects give no shelter.";
        }
    }

    private static String[] row(String name, String line, String choice) {
        return new String[] {name, line, GROUP, choice};
    }

    /** What one handed string means - at most one field is set. */
    public record Choice(Double pace, String curve, GreedLevel greed) {
        public Choice(Double pace, String curve) {
            this(pace, curve, null);
        }

        public boolean known() {
            return pace != null || curve != null || greed != null;
        }
    }

    /**
     * The one reading rule, for the catalogue ids and the row names alike. Anything not
     * understood yields an empty choice.
     */
    public static Choice read(String handed) {
        if (handed == null) {
            return new Choice(null, null);
        }
        String text = handed.trim();
        String lower = text.toLowerCase(Locale.ROOT);

        if (lower.startsWith(PACE.toLowerCase(Locale.ROOT))) {
            try {
                double pace = Double.parseDouble(text.substring(PACE.length()).trim());
                if (pace > 0.0D && !Double.isInfinite(pace)) {
                    return new Choice(pace, null);
                }
            } catch (NumberFormatException e) {
                // fall through to "not understood"
            }
            return new Choice(null, null);
        }

        if (lower.startsWith(CURVE.toLowerCase(Locale.ROOT))) {
            String curve = text.substring(CURVE.length()).trim();
            if ("Same as players".equalsIgnoreCase(curve)) {
                return new Choice(null, "Same as players");
            }
            CurvePreset preset = CurvePreset.byName(curve);
            return preset.real() ? new Choice(null, preset.display) : new Choice(null, null);
        }

        if (lower.startsWith(GREED.toLowerCase(Locale.ROOT))) {
            return new Choice(null, null, GreedLevel.byName(text.substring(GREED.length())));
        }

        // the group's own offer wording, when a caller files it as a string rather than an id
        for (GreedLevel level : GreedLevel.values()) {
            if (greedName(level).equalsIgnoreCase(text)) {
                return new Choice(null, null, level);
            }
        }
        if (FASTER.equalsIgnoreCase(text)) {
            return new Choice(0.5D, null);
        }
        if (SAME_PACE.equalsIgnoreCase(text)) {
            return new Choice(1.0D, null);
        }
        if (SLOWER.equalsIgnoreCase(text)) {
            return new Choice(2.0D, null);
        }
        if (SAME_CURVE.equalsIgnoreCase(text)) {
            return new Choice(null, "Same as players");
        }

        return new Choice(null, null);
    }

    /** Whether this string is understood by {@link #read(String)}. */
    public static boolean owns(String handed) {
        return read(handed).known();
    }

    /** Applies the pick and says whether anything changed. */
    public static boolean apply(String handed) {
        Choice choice = read(handed);
        if (choice.pace() != null) {
            return RealmExpansionConfig.pickNpcPace(choice.pace());
        }
        if (choice.curve() != null) {
            return RealmExpansionConfig.pickNpcCurve(choice.curve());
        }
        if (choice.greed() != null) {
            return RealmExpansionConfig.pickNpcGreed(choice.greed());
        }
        return false;
    }
}
