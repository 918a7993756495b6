/*
 * Defines the selectable cost curves, their menu text and how a chosen curve prices each layer. A
 * formula preset carries a seed and three growth rates that AutoScalingCalculator compounds. A
 * table-backed preset carries a stated total per realm, which layerCost shares across that realm's
 * layers according to weights built from the same kind of rates, so any layer count fits.
 * realmTotal and subStageTotal sum layerCost over a range of layers. The menu helpers read only
 * fixed fields, and byName maps menu text back to a constant, falling back to NONE.
 */
package com.teldavo.realmexpansion.config;

import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;

import java.util.ArrayList;
import java.util.List;

public enum CurvePreset {

    /**
     * Seed 0 makes real() false, so every cost under NONE is 0.
     */
    NONE("None", 0, 1.0, 1.0, 1.0, 1.0),

    GENTLE("Gentle", 20, 1.0728, 1.1190, 1.2347, 0.2),
    GENTLE_PLUS("Gentle Plus", 60, 1.0835, 1.1369, 1.2720, 0.4),
    STANDARD("Standard", 200, 1.1102, 1.1945, 1.3974, 0.6),
    STANDARD_PLUS("Standard Plus", 600, 1.1209, 1.2142, 1.4409, 0.8),
    BRUTAL("Brutal", 2000, 1.1463, 1.2787, 1.5910, 1.0),
    BRUTAL_PLUS("Brutal Plus", 6000, 1.1570, 1.3002, 1.6420, 1.5),
    MARATHON("Marathon", 20000, 1.1611, 1.3282, 1.7121, 3.0),
    MARATHON_PLUS("Marathon Plus", 170000, 1.1716, 1.3510, 1.5500, 5.0),

    // Nine Heavens - pays in nines, 10 times per realm
    NINE_HEAVENS("Nine Heavens", new long[]{
        9999,
        99999, 999999, 9999999,
        99999999, 999999999, 9999999999L,
        99999999999L, 999999999999L, 9999999999999L
    }, 2.0);

    /**
     * Menu text, also matched by byName.
     */
    public final String display;
    /**
     * For a formula preset, the value compute starts from at Qi Refining's first layer.
     */
    public final long seed;
    public final double layerRate;
    public final double subStageRate;
    public final double realmRate;
    /**
     * Passed to PresetRewards.Rules.line to build the menu's reward text.
     */
    public final double rewardFactor;

    /**
     * Authored totals indexed like {@link #LADDER}. Null for formula curves.
     * Used only by {@link #layerCost}.
     */
    private final long[] realmTotals;

    CurvePreset(String display, long seed, double layerRate, double subStageRate, double realmRate, double rewardFactor) {
        this.display = display;
        this.rewardFactor = rewardFactor;
        this.seed = seed;
        this.layerRate = layerRate;
        this.subStageRate = subStageRate;
        this.realmRate = realmRate;
        this.realmTotals = null;
    }

    /** A table-backed preset: authored totals, and enough formula state for any layer count. */
    CurvePreset(String display, long[] realmTotals, double rewardFactor) {
        this.display = display;
        this.rewardFactor = rewardFactor;
        this.realmTotals = realmTotals;
        // The seed is the first (mortal) stated total, or 1 when there is none. The rates are
        // Standard's and are used both for shaping and for any realm the table does not price.
        this.seed = (realmTotals != null && realmTotals.length > 0) ? realmTotals[0] : 1;
        this.layerRate = 1.1102;
        this.subStageRate = 1.1945;
        this.realmRate = 1.3974;
    }

    // ===============================================================
    // AUTHORED TABLE
    // ===============================================================

    /** Realms in ladder order, matching the indices of an authored totals table. */
    private static final Realm[] LADDER = {
        Realm.MORTAL, Realm.QI_REFINING, Realm.FOUNDATION_BUILDING,
        Realm.GOLDEN_CORE, Realm.NASCENT_SOUL, Realm.SOUL_FORMATION,
        Realm.VOID_REFINING, Realm.BODY_INTEGRATION, Realm.MAHAYANA,
        Realm.TRIBULATION_TRANSCENDENCE
    };

    /** Authored realm total, or -1 when this preset has no table for the realm. */
    private long statedTotal(Realm realm) {
        // Formula presets have no table. The loop stops at the shorter of LADDER and the table, so
        // realms past a short table get -1 and fall back to the formula.
        if (realmTotals == null) return -1;
        for (int i = 0; i < LADDER.length && i < realmTotals.length; i++) {
            if (LADDER[i] == realm) return realmTotals[i];
        }
        return -1;
    }

    /** Relative weights of the layers, for shaping one stated total onto any layer count. */
    private long[] shapeWeights(int totalLayers, boolean peakExists) {
        long[] weights = new long[Math.max(1, totalLayers)];
        int peaks = MonotonicLayerCalculator.peakSteps(totalLayers, peakExists);
        int regular = totalLayers - peaks;
        // Only the ratios between weights matter. A base of one million keeps the rounding to
        // whole numbers negligible.
        double pending = 1_000_000.0;
        for (int l = 1; l <= regular; l++) {
            weights[l - 1] = Math.max(1L, Math.round(pending));
            if (l < totalLayers) {
                // When Peak layers follow, the step after the last regular layer always uses
                // subStageRate, which puts the apex one stage step above that layer.
                boolean sameStage = l < regular
                    && stageOf(l, totalLayers, peakExists) == stageOf(l + 1, totalLayers, peakExists);
                pending *= sameStage ? layerRate : subStageRate;
            }
        }
        if (peaks > 0) {
            // Each Peak layer takes one piece of the risingSplit of the apex instead of growing
            // further.
            long[] apex = MonotonicLayerCalculator.risingSplit(Math.max(1L, Math.round(pending)), peaks);
            for (int i = 0; i < peaks && regular + i < weights.length; i++) {
                weights[regular + i] = Math.max(1L, apex[i]);
            }
        }
        return weights;
    }

    private static SubStage stageOf(int layer, int totalLayers, boolean peakExists) {
        // Walks SubStage in declaration order, accumulating layer counts. A layer beyond every
        // stage falls to PEAK.
        int seen = 0;
        for (SubStage s : SubStage.values()) {
            int n = MonotonicLayerCalculator.getLayerCountForSubStage(s, totalLayers, peakExists);
            if (n < 1) continue; // A stage with no layers holds none of them.
            seen += n;
            if (layer <= seen) return s;
        }
        return SubStage.PEAK;
    }

    // ===============================================================
    // WHAT THE MENU SHOWS
    // ===============================================================

    /** Whether this preset prices layers at all. */
    public boolean real() {
        // NONE, and any preset with a non-positive seed, counts as unpriced.
        return this != NONE && seed > 0;
    }

    /** One line for the menu. */
    public String blurb() {
        switch (this) {
            case GENTLE:        return "The realms as flavour - the whole ladder in an evening.";
            case GENTLE_PLUS:   return "The same shape, a long weekend.";
            case STANDARD:      return "A realm is a project; a layer is an evening.";
            case STANDARD_PLUS: return "Standard with nine times the weight.";
            case NINE_HEAVENS:  return "The default curve: priced in nines, ten times per realm.";
            case BRUTAL:        return "Cultivation as the whole game; Peak stops being optional.";
            case BRUTAL_PLUS:   return "For a server expecting to run for months.";
            case MARATHON:      return "The upper realms become a group project.";
            case MARATHON_PLUS: return "The ceiling - as far as the numbers go.";
            default:            return "";
        }
    }

    /** The greed level paired with this preset; null for NONE. */
    public GreedLevel greed() {
        switch (this) {
            case GENTLE:
            case GENTLE_PLUS:   return GreedLevel.NONE;
            case STANDARD:
            case STANDARD_PLUS: return GreedLevel.WATER;
            case NINE_HEAVENS:
            case BRUTAL:
            case BRUTAL_PLUS:   return GreedLevel.RICHES;
            case MARATHON:
            case MARATHON_PLUS: return GreedLevel.RUTHLESS;
            default:            return null;
        }
    }

    /** The reward line for this preset's reward factor. */
    public String rewardLine() {
        return PresetRewards.Rules.line(rewardFactor);
    }

    /** The offered curves in menu order, each paired with its blurb and reward line. */
    public static List<String[]> offered() {
        // Each entry is {display name, blurb followed by the reward line}. The returned list is
        // unmodifiable.
        List<String[]> out = new ArrayList<>();
        for (CurvePreset p : ordered()) {
            out.add(new String[] { p.display, p.blurb() + " " + p.rewardLine() });
        }
        return List.copyOf(out);
    }

    /** The offered curves in menu order. */
    public static List<CurvePreset> ordered() {
        // Menu order differs from declaration order: NINE_HEAVENS sits between BRUTAL_PLUS and
        // MARATHON, and NONE is left out.
        return List.of(GENTLE, GENTLE_PLUS, STANDARD, STANDARD_PLUS,
            BRUTAL, BRUTAL_PLUS, NINE_HEAVENS, MARATHON, MARATHON_PLUS);
    }

    public static List<String> names() {
        List<String> out = new ArrayList<>();
        // NONE leads, followed by the offered presets in menu order.
        out.add(NONE.display);
        for (CurvePreset p : ordered()) out.add(p.display);
        return List.copyOf(out);
    }

    /** Menu text or enum name -> preset; anything unrecognised is NONE. */
    public static CurvePreset byName(String name) {
        if (name == null) return NONE;
        // A constant matches on its display text, or on its enum name once spaces become
        // underscores, both ignoring case. So "gentle plus" and "GENTLE_PLUS" both give
        // GENTLE_PLUS.
        String want = name.trim();
        for (CurvePreset p : values()) {
            if (p.display.equalsIgnoreCase(want)) return p;
            if (p.name().equalsIgnoreCase(want.replace(' ', '_'))) return p;
        }
        return NONE;
    }

    // ===============================================================
    // THE RUNNING CURVE
    // ===============================================================

    /**
     * What climbing one layer costs under this preset, or 0 when the preset
     * prices nothing.
     */
    public long layerCost(Realm realm, int globalLayer, int totalLayers) {
        return layerCost(realm, globalLayer, totalLayers, true);
    }

    /** Same, honouring whether the Peak stage exists. */
    public long layerCost(Realm realm, int globalLayer, int totalLayers, boolean peakExists) {
        // real() is checked first, so NONE yields 0 whatever its rates are.
        if (!real()) return 0;
        long stated = statedTotal(realm);
        // A positive stated total is shared out by the shape weights. The layer is clamped into
        // 1..totalLayers before Split.part picks its part.
        if (stated > 0) {
            long[] shape = shapeWeights(totalLayers, peakExists);
            return Split.part(stated, shape, Math.max(1, Math.min(globalLayer, totalLayers)));
        }
        // No authored total for this realm: fall through to the curve's own
        // seed and rates.
        return AutoScalingCalculator.compute(realm, globalLayer, totalLayers,
            peakExists, seed, layerRate, subStageRate, realmRate);
    }

    /** Sum of the layer costs of one realm, at least 1. */
    public long realmTotal(Realm realm, int totalLayers) {
        return realmTotal(realm, totalLayers, true);
    }

    public long realmTotal(Realm realm, int totalLayers, boolean peakExists) {
        long sum = 0;
        // Sums every layer from 1 to totalLayers. The floor of 1 means NONE, or a realm with no
        // layers, still reports 1.
        for (int l = 1; l <= totalLayers; l++) {
            sum += layerCost(realm, l, totalLayers, peakExists);
        }
        return Math.max(1, sum);
    }

    /** Sum of the layer costs within one sub-stage of a realm, at least 1. */
    public long subStageTotal(Realm realm, SubStage stage, int totalLayers) {
        // before counts the layers of earlier sub-stages, so the chosen stage covers layers before
        // + 1 to before + count. Both the counts and the costs here use the default Peak-present
        // layout.
        int before = 0;
        int count = 0;
        for (SubStage s : SubStage.values()) {
            int n = MonotonicLayerCalculator.getLayerCountForSubStage(s, totalLayers);
            if (s == stage) { count = n; break; }
            before += n;
        }
        long sum = 0;
        for (int i = 1; i <= count; i++) sum += layerCost(realm, before + i, totalLayers);
        // An empty sub-stage sums to 0 and is reported as 1.
        return Math.max(1, sum);
    }
}
