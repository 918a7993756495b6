package com.teldavo.realmexpansion.config;

import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;

import java.util.ArrayList;
import java.util.List;

/**
 * The cost curve presets. Most presets are a seed and three growth rates run through
 * {@link AutoScalingCalculator}; {@link #NINE_HEAVENS} instead states one total per
 * realm and splits it across the layers by the same growth shape. {@link #NONE}
 * charges nothing.
 */
public enum CurvePreset {

    /** Charges nothing. */
    NONE("None", 0L, 1.0, 1.0, 1.0, 1.0),
    GENTLE("Gentle", 20L, 1.0728, 1.1190, 1.2347, 0.2),
    GENTLE_PLUS("Gentle Plus", 60L, 1.0835, 1.1369, 1.2720, 0.4),
    STANDARD("Standard", 200L, 1.1102, 1.1945, 1.3974, 0.6),
    STANDARD_PLUS("Standard Plus", 600L, 1.1209, 1.2142, 1.4409, 0.8),
    /** Stated realm totals, one per realm of the ladder, each ten times the one before. */
    NINE_HEAVENS(
        "Nine Heavens",
        new long[] { 9_999L, 99_999L, 999_999L, 9_999_999L, 99_999_999L,
                     999_999_999L, 9_999_999_999L, 99_999_999_999L,
                     999_999_999_999L, 9_999_999_999_999L },
        2.0
    ),
    BRUTAL("Brutal", 2000L, 1.1463, 1.2787, 1.5910, 1.0),
    BRUTAL_PLUS("Brutal Plus", 6000L, 1.1570, 1.3002, 1.6420, 1.5),
    MARATHON("Marathon", 20000L, 1.1611, 1.3282, 1.7121, 3.0),
    MARATHON_PLUS("Marathon Plus", 170000L, 1.1716, 1.3510, 1.5500, 5.0);

    /** Display name. */
    public final String display;
    /** Reward factor, shown through the reward line. */
    public final double rewardFactor;
    /** Base cost handed to the scaling calculator; zero means the preset stays out. */
    public final long seed;

    /** Per-layer growth inside one sub-stage. */
    public final double layerRate;
    /** Per-sub-stage growth inside a realm. */
    public final double subStageRate;
    /** Per-realm growth. */
    public final double realmRate;

    /**
     * Stated realm totals, indexed as {@link #LADDER}, split across the layers by
     * {@link Split}. Null on presets that run the scaling calculator.
     */
    private final long[] realmTotals;

    CurvePreset(String display, long seed, double layerRate, double subStageRate,
                double realmRate, double rewardFactor) {
        this.display = display;
        this.rewardFactor = rewardFactor;
        this.seed = seed;
        this.layerRate = layerRate;
        this.subStageRate = subStageRate;
        this.realmRate = realmRate;
        this.realmTotals = null;
    }

    /** A preset with stated realm totals. */
    CurvePreset(String display, long[] realmTotals, double rewardFactor) {
        this.display = display;
        this.rewardFactor = rewardFactor;
        this.realmTotals = realmTotals;
        this.seed = realmTotals != null && realmTotals.length > 0 ? realmTotals[0] : 1L;
        this.layerRate = 1.1102;
        this.subStageRate = 1.1945;
        this.realmRate = 1.3974;
    }

    private static final Realm[] LADDER = {
        Realm.MORTAL, Realm.QI_REFINING, Realm.FOUNDATION_BUILDING, Realm.GOLDEN_CORE,
        Realm.NASCENT_SOUL, Realm.SOUL_FORMATION, Realm.VOID_REFINING, Realm.BODY_INTEGRATION,
        Realm.MAHAYANA, Realm.TRIBULATION_TRANSCENDENCE,
    };

    /** The stated total for a realm, or -1 when there is none. */
    private long statedTotal(Realm realm) {
        if (realmTotals == null) return -1L;
        for (int i = 0; i < LADDER.length && i < realmTotals.length; i++) {
            if (LADDER[i] == realm) return realmTotals[i];
        }
        return -1L;
    }

    /**
     * Per-global-layer weights for this cap: 1,000,000 at layer 1, {@link #layerRate} per
     * step within a sub-stage, {@link #subStageRate} at a sub-stage boundary. Used
     * when a stated realm total must be split across its layers.
     */
    private long[] shapeWeights(int totalLayers, boolean peakExists) {
        long[] weights = new long[Math.max(1, totalLayers)];
        double g = 1_000_000.0;
        for (int layer = 1; layer <= totalLayers; layer++) {
            weights[layer - 1] = Math.max(1L, Math.round(g));
            if (layer < totalLayers) {
                boolean sameSub = MonotonicLayerCalculator.getLayerCountForSubStage(
                    SubStage.EARLY, totalLayers, peakExists) > 0
                    && stageOf(layer, totalLayers, peakExists) == stageOf(layer + 1, totalLayers, peakExists);
                g *= sameSub ? layerRate : subStageRate;
            }
        }
        return weights;
    }

    private static SubStage stageOf(
        int layer, int totalLayers, boolean peakExists
    ) {
        int acc = 0;
        for (var s : SubStage.values()) {
            int n = MonotonicLayerCalculator.getLayerCountForSubStage(s, totalLayers, peakExists);
            if (n < 1) continue;
            acc += n;
            if (layer <= acc) return s;
        }
        return SubStage.PEAK;
    }

    /** True for a preset that charges: not NONE, and with a positive seed. */
    public boolean real() {
        return this != NONE && seed > 0L;
    }

    /** One line of character, shown on the page. */
    public String blurb() {
        return switch (this) {
            case NONE -> "";
            case GENTLE -> "The realms as flavour - the whole ladder in an evening.";
            case GENTLE_PLUS -> "The same shape, a long weekend.";
            case STANDARD -> "A realm is a project; a layer is an evening.";
            case STANDARD_PLUS -> "Standard with nine times the weight.";
            case NINE_HEAVENS -> "The default curve: priced in nines, ten times per realm.";
            case BRUTAL -> "Cultivation as the whole game; Peak stops being optional.";
            case BRUTAL_PLUS -> "For a server expecting to run for months.";
            case MARATHON -> "The upper realms become a group project.";
            case MARATHON_PLUS -> "The ceiling - as far as the numbers go.";
        };
    }

    /** The greed level this curve goes with, or {@code null} for {@link #NONE}. */
    public GreedLevel greed() {
        return switch (this) {
            case NONE -> null;
            case NINE_HEAVENS, BRUTAL, BRUTAL_PLUS -> GreedLevel.RICHES;
            case STANDARD, STANDARD_PLUS -> GreedLevel.WATER;
            case GENTLE, GENTLE_PLUS -> GreedLevel.NONE;
            case MARATHON, MARATHON_PLUS -> GreedLevel.RUTHLESS;
        };
    }

    /** The reward line for this curve's reward factor. */
    public String rewardLine() {
        return PresetRewards.Rules.line(rewardFactor);
    }

    /** The offered picks as display name and description, in ladder order. */
    public static List<String[]> offered() {
        List<String[]> out = new ArrayList<>();
        for (CurvePreset p : ordered()) {
            out.add(new String[] { p.display, p.blurb() + " " + p.rewardLine() });
        }
        return List.copyOf(out);
    }

    /** Ladder order, without NONE. */
    public static List<CurvePreset> ordered() {
        return List.of(
            GENTLE, GENTLE_PLUS,
            STANDARD, STANDARD_PLUS,
            BRUTAL, BRUTAL_PLUS, NINE_HEAVENS,
            MARATHON, MARATHON_PLUS
        );
    }

    /** The bare display names, NONE first, for the config's preset list. */
    public static List<String> names() {
        List<String> out = new ArrayList<>();
        out.add(NONE.display);
        for (CurvePreset p : ordered()) out.add(p.display);
        return List.copyOf(out);
    }

    /** Resolve a config word, any case, ' ' for '_' - unknown falls to NONE (off). */
    public static CurvePreset byName(String name) {
        if (name == null) return NONE;
        String want = name.trim();
        for (CurvePreset p : values()) {
            if (p.display.equalsIgnoreCase(want)) return p;
            if (p.name().equalsIgnoreCase(want.replace(' ', '_'))) return p;
        }
        return NONE;
    }

    /**
     * The engine's cost for this global layer at the given cap under this curve, or 0
     * when this preset stays out. Stated realm totals are split by global-layer shape;
     * the other presets run {@link AutoScalingCalculator}.
     */
    public long layerCost(Realm realm, int globalLayer, int totalLayers) {
        return layerCost(realm, globalLayer, totalLayers, true);
    }

    public long layerCost(Realm realm, int globalLayer, int totalLayers, boolean peakExists) {
        if (!real()) return 0L;
        long stated = statedTotal(realm);
        if (stated > 0L) {
            return Split.part(stated, shapeWeights(totalLayers, peakExists),
                Math.max(1, Math.min(globalLayer, totalLayers)));
        }
        return AutoScalingCalculator.compute(
            realm, globalLayer, totalLayers, peakExists, seed,
            layerRate, subStageRate, realmRate
        );
    }

    public long realmTotal(Realm realm, int totalLayers) {
        return realmTotal(realm, totalLayers, true);
    }

    public long realmTotal(Realm realm, int totalLayers, boolean peakExists) {
        long sum = 0L;
        for (int layer = 1; layer <= totalLayers; layer++) {
            sum += layerCost(realm, layer, totalLayers, peakExists);
        }
        return Math.max(1L, sum);
    }

    /** The summed layer costs of one sub-stage under a realm cap, at least 1. */
    public long subStageTotal(Realm realm, SubStage stage, int totalLayers) {
        int before = 0;
        int count = 0;
        for (SubStage s : SubStage.values()) {
            int n = MonotonicLayerCalculator.getLayerCountForSubStage(s, totalLayers);
            if (s == stage) { count = n; break; }
            before += n;
        }
        long sum = 0L;
        for (int i = 1; i <= count; i++) {
            sum += layerCost(realm, before + i, totalLayers);
        }
        return Math.max(1L, sum);
    }
}
