/*
 * The cultivation mod counts Qi Refining in qi layers of its own: 1-3 early, 4-6 middle, 7-9 late,
 * then the Peak in four qi layers, 10 to 13, and past 13 the Eternal road. This class reads that
 * count and answers for it. qiStageOf asks the cultivation mod's ProgressionState which sub-stage a
 * qi layer belongs to and caches the table; sameShape says whether this mod's layer grid lies on
 * the same stages layer by layer, and counted says whether a body's Qi Refining is told by its qi
 * layer. The Peak answers (peakStep, peakLeaves, peakFraction, peakSteps) mirror PeakSteps for the
 * counted Peak. Every reader catches failures and falls back to "not counted" (false, -1, 0 or
 * null), so an older cultivation mod never throws to the caller.
 */
package com.teldavo.realmexpansion;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.ProgressionState;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.realmexpansion.config.LayerPreset;
import com.teldavo.realmexpansion.config.MonotonicLayerCalculator;
import com.teldavo.realmexpansion.config.RealmExpansionConfig;

import net.minecraft.network.chat.Component;

/**
 * Qi Refining as the cultivation mod counts it: its qi layers, their sub-stages, the Peak's four
 * counted steps and the Eternal road past the last of them.
 */
public final class QiLayers {

    private QiLayers() {}

    /** "Eternal {0}" — the grade of a layer on the Eternal road, counted from 1 past the last. */
    public static final String ETERNAL_GRADE = "hud.teldavo_realm_expansion.eternal_grade";

    /** Pure rules, no minecraft types, so they can be checked on their own. */
    public static final class Rules {

        private Rules() {}

        /** The last counted qi layer: the nine before the Peak and the Peak's steps. */
        public static final long LAST = LayerPreset.BEFORE_PEAK + LayerPreset.PEAK_STEPS;

        /**
         * The bar of a layer on the Eternal road. The cultivation mod prices a qi layer by its
         * number, so layer {@code qi} costs {@code qi / LAST} of what the last step costs here.
         * Without a last step or a layer past the last, its own figure {@code found} stands.
         */
        public static long eternalRequirement(long found, long qi, long lastStep) {
            if (lastStep < 1L || qi <= LAST) return Math.max(1L, found);
            // Example: a last step of 1300 makes layer 14 cost 1400 and layer 26 cost 2600.
            double scaled = (double) lastStep * qi / LAST;
            return scaled >= Long.MAX_VALUE ? Long.MAX_VALUE : Math.max(1L, Math.round(scaled));
        }

        /** The Peak step of qi layer {@code qi}: 0 below the Peak, clamped to the last step. */
        public static int peakStep(long qi, long first, long last) {
            if (first < 1L || last < first || qi < first) return 0;
            return (int) (Math.min(qi, last) - first + 1L);
        }
    }

    /** Which sub-stage each qi layer holds, index = qi layer; null until first asked. */
    private static volatile SubStage[] stages;

    /** The grid size {@link #sameShape} was last reckoned for, and its answer. */
    private static volatile int shapeFor = 0;
    private static volatile boolean shapeSame = false;

    /** The cultivation mod's table of qi layer to sub-stage, up to the last counted layer. */
    private static SubStage[] stages() {
        SubStage[] table = stages;
        if (table == null) {
            try {
                int top = (int) Rules.LAST;
                table = new SubStage[top + 1];
                ProgressionState probe = new ProgressionState();
                for (int i = 1; i <= top; i++) {
                    probe.setQiLayer(i);
                    table[i] = probe.qiStage();
                }
            } catch (Throwable olderLadder) {
                table = new SubStage[0];
            }
            stages = table;
        }
        return table;
    }

    /**
     * The sub-stage the cultivation mod gives qi layer {@code layer}, or null when it cannot tell.
     * Layers below 1 read as the first and layers past the last as the last.
     */
    public static SubStage qiStageOf(long layer) {
        SubStage[] table = stages();
        if (table.length < 2) return null;
        return table[(int) Math.max(1L, Math.min((long) table.length - 1, layer))];
    }

    /** The first qi layer of {@code stage}, or 0 when the cultivation mod has none. */
    public static long firstOf(SubStage stage) {
        if (stage == null) return 0L;
        SubStage[] table = stages();
        for (int i = 1; i < table.length; i++) {
            if (table[i] == stage) return i;
        }
        return 0L;
    }

    /** The first qi layer of the Peak: 10 in the cultivation mod as it ships. */
    public static long peakFirst() {
        try {
            return ProgressionState.legacyLayer(SubStage.PEAK);
        } catch (Throwable olderLadder) {
            return 0L;
        }
    }

    /** The last counted qi layer: 13. Past it lies the Eternal road. */
    public static long peakLast() {
        return Rules.LAST;
    }

    /**
     * Whether this mod's grid of {@code totalLayers} lies on the cultivation mod's qi layers layer by
     * layer: every layer in the same sub-stage on both sides, the last one at the Peak.
     */
    public static boolean sameShape(int totalLayers) {
        if (shapeFor == totalLayers) return shapeSame;
        boolean same = totalLayers >= 2 && qiStageOf(1) != null;
        for (int n = 1; same && n <= totalLayers; n++) {
            Object[] ours = MonotonicLayerCalculator.getSubStageFromGlobalLayer(n, totalLayers);
            same = ours[0] == qiStageOf(n);
        }
        same = same && qiStageOf(totalLayers) == SubStage.PEAK;
        shapeSame = same;
        shapeFor = totalLayers;
        return same;
    }

    /** Whether this body's Qi Refining is told by the cultivation mod's qi layer. */
    public static boolean counted(CultivationData data) {
        try {
            return data != null && data.getRealm() == Realm.QI_REFINING
                    && RealmExpansionConfig.ENABLE_QI_REFINING_LAYERS.get()
                    && sameShape(RealmExpansionConfig.LOCKED_PRESET.layerCount());
        } catch (Throwable notReady) {
            return false;
        }
    }

    /** The body's qi layer, 0 when it cannot be read. */
    public static long qiLayer(CultivationData data) {
        try {
            return data == null ? 0L : data.getQiLayer();
        } catch (Throwable olderBuild) {
            return 0L;
        }
    }

    /** The counted qi layers (13), or -1 when this body's Qi Refining is not counted. */
    public static int steps(CultivationData data) {
        return counted(data) ? (int) peakLast() : -1;
    }

    /** The counted qi layer the body stands on, 1 to 13; 0 when not counted. */
    public static int step(CultivationData data) {
        if (!counted(data)) return 0;
        return (int) Math.max(1L, Math.min(peakLast(), qiLayer(data)));
    }

    /** Whether the body walks the Eternal road, past the last counted layer. */
    public static boolean eternal(CultivationData data) {
        return counted(data) && qiLayer(data) > peakLast();
    }

    /** The grade on the Eternal road: 1 at the first layer past the last; null off the road. */
    public static Component eternalGrade(CultivationData data) {
        if (!eternal(data)) return null;
        return Component.m_237110_(ETERNAL_GRADE, new Object[] { qiLayer(data) - peakLast() });
    }

    /** The counted Peak step the body stands on, 1 to 4; 0 below the Peak or when not counted. */
    public static int peakStep(CultivationData data) {
        if (!counted(data)) return 0;
        return Rules.peakStep(qiLayer(data), peakFirst(), peakLast());
    }

    /** Whether the body stands on the last counted Peak step, or past it. */
    public static boolean peakLeaves(CultivationData data) {
        return counted(data) && qiLayer(data) >= peakLast();
    }

    /** What each counted Peak step costs this body; see {@link PeakSteps#figures}. */
    public static long[] peakSteps(CultivationData data) {
        return PeakSteps.figures(Realm.QI_REFINING, data.getPhysique());
    }

    /** One bar across the counted Peak; -1 when no step can be told. See {@link PeakSteps.Rules#fraction}. */
    public static double peakFraction(CultivationData data) {
        try {
            int step = peakStep(data);
            if (step < 1) return -1.0;
            return PeakSteps.Rules.fraction(peakSteps(data), step, data.getCultivationProgress());
        } catch (Throwable notNow) {
            return -1.0;
        }
    }
}
