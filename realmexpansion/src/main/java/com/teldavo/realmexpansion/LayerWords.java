/*
 * Builds the player-facing stage line by choosing among three forms: the eternal qi grade, the qi
 * step with its sub-stage, or the generic layer-of-total taken from the tier's layer interface.
 * The perfection variant is chosen from PeakIntent's step ruler. hudLine and realmWithoutStage
 * wrap that line with the realm name. Every path catches failures and returns null or the caller's
 * own component, so a broken read never breaks rendering.
 */
package com.teldavo.realmexpansion;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;

import net.minecraft.network.chat.Component;

/**
 * "Where along the climb am I", as it is spoken to the player: the stage name with the current
 * layer (or step) and the total, shown with the realm name on the HUD and the screens.
 *
 * <p>Every method here is a pure read and cosmetic: any failure falls back to the caller's line.</p>
 */
public final class LayerWords {

    /** "{0} / {1}" of one run. */
    public static final String OF_TOTAL = "hud.teldavo_realm_expansion.layer_of";

    /** "{stage} · {grade}" — the eternal qi-refining line. */
    public static final String WITH_GRADE = "hud.teldavo_realm_expansion.layer_grade";

    /** Stage name with layer and total. */
    public static final String STAGE_LAYER = "hud.teldavo_realm_expansion.stage_layer";

    public static final String PERFECTION = "hud.teldavo_realm_expansion.perfection";

    public static final String STAGE_PERFECTION = "hud.teldavo_realm_expansion.stage_perfection";

    /** Stage name with layer and total, at perfection. */
    public static final String STAGE_LAYER_PERFECTION = "hud.teldavo_realm_expansion.stage_layer_perfection";

    private LayerWords() {}

    /**
     * The stage line: the eternal grade for eternal qi refining, the qi step with its sub-stage when
     * qi refining counts steps, the stage name with the layer when the tier reports both counters,
     * {@code null} otherwise or while the heaven ladder is being climbed.
     */
    public static Component stage(CultivationData data) {
        // Null data and a null realm both mean no stage line, so the caller keeps its own.
        if (data == null) return null;
        try {
            Realm realm = data.getRealm();
            // While HeavenLadder reports a climb, no stage line is produced at all, so the
            // caller's line shows instead.
            if (realm == null
                    || HeavenLadder.climbing(data)) {
                return null;
            }
            Component own = data.stageDisplayName();
            // Qi refining with a step ruler of its own speaks the step, not the raw layer counts.
            int steps = realm == Realm.QI_REFINING ? QiLayers.steps(data) : -1;
            // steps stays -1 outside qi refining, so only a counted qi ruler takes this branch. A
            // qi ruler of 0 steps falls through to the layer counters.
            if (steps >= 1) {
                // When the eternal grade cannot be read, the whole line is null rather than
                // falling back to the step.
                if (QiLayers.eternal(data)) {
                    Component grade = QiLayers.eternalGrade(data);
                    return grade == null
                            ? null
                            : Component.m_237110_(WITH_GRADE, new Object[] { own, grade });
                }
                // The step, spoken by the sub-stage it belongs to.
                int step = QiLayers.step(data);
                // The band is chosen in order: the sub-stage the step maps to, then the data's
                // current sub-stage, then the stage name itself.
                SubStage band = QiLayers.qiStageOf(step);
                if (band == null) band = data.getSubStage();
                Component bandName = band == null ? own : band.displayName();
                // perfection reads PeakIntent's ruler, which exists only at the peak sub-stage, so
                // the perfection variant appears only there.
                if (perfection(data)) {
                    return Component.m_237110_(STAGE_LAYER_PERFECTION, new Object[] { bandName, step, steps });
                }
                return Component.m_237110_(STAGE_LAYER, new Object[] { bandName, step, steps });
            }
            // Example: layer 3 of 9 gives {3, 9}. A tier without counters yields {0, 0}, which the
            // next check turns into null.
            int[] at = layerOf(data, realm);
            if (at[0] < 1 || at[1] < 1) return null;
            // An empty stage name falls back to the sub-stage's.
            if (own == null || own.getString().isEmpty()) {
                SubStage band = data.getSubStage();
                // With no sub-stage either, the name falls back to m_237119_.
                own = band == null ? Component.m_237119_() : band.displayName();
            }
            if (perfection(data)) {
                return Component.m_237110_(STAGE_LAYER_PERFECTION, new Object[] { own, at[0], at[1] });
            }
            return Component.m_237110_(STAGE_LAYER, new Object[] { own, at[0], at[1] });
        } catch (Throwable ignored) {
            // the line is cosmetic — a failure must never break what renders it
            return null;
        }
    }

    /**
     * Whether the peak stands at its last step.
     */
    public static boolean perfection(CultivationData data) {
        // Example: step 5 of 5 gives true. With no peak ruler, steps is 0 and the answer is false
        // whatever the step. Unlike PeakIntent.perfect, the bar need not be full and the pin is
        // ignored.
        int steps = PeakIntent.steps(data);
        return steps >= 1 && PeakIntent.step(data) >= steps;
    }

    /**
     * The HUD's realm line — the realm name with {@link #stage} when a stage line exists, the
     * given line otherwise.
     */
    public static Component hudLine(Component vanilla, CultivationData data) {
        // stage is called outside the try because it already catches everything itself.
        Component stage = stage(data);
        if (stage == null) return vanilla;
        try {
            // On success, the realm name and stage line replace the given line entirely.
            return Component.m_237110_("hud.teldavo_cultivation.realm_full",
                    new Object[] { data.realmDisplayName(), stage });
        } catch (Throwable ignored) {
            return vanilla;
        }
    }

    /**
     * The screen's realm value for a realm without sub-stages: the realm name with its stage line,
     * or {@code null}.
     */
    public static Component realmWithoutStage(CultivationData data) {
        if (data == null) return null;
        try {
            Realm realm = data.getRealm();
            // Realms with sub-stages return null here, leaving their screen value to the caller.
            if (realm == null || realm.hasSubStages()) return null;
            Component stage = stage(data);
            if (stage == null) return null;
            return Component.m_237110_("screen.teldavo_cultivation.attr.id.realm_combined",
                    new Object[] { data.realmDisplayName(), stage });
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * {@code {layer, total}} of the data's own tier, or {@code {0, 0}} when the data carries no
     * layer ladder.
     */
    public static int[] layerOf(CultivationData data, Realm realm) {
        // The -1 sentinels mean nothing was read, and they fail the same check as a zero or
        // negative counter.
        int layer = -1, total = -1;
        // Each dedicated interface is tried only for its own realm. Any other realm, or data
        // lacking that interface, falls to the generic per-realm counters if the data has them.
        if (realm == Realm.MORTAL && data instanceof IMortalLayerInfo mortal) {
            layer = mortal.realmexp$peekMortalLayer();
            total = mortal.realmexp$peekMortalTotalLayers();
        } else if (realm == Realm.QI_REFINING && data instanceof IQiRefiningLayerInfo qi) {
            layer = qi.realmexp$peekQiRefiningLayer();
            total = qi.realmexp$peekQiRefiningTotalLayers();
        } else if (realm == Realm.FOUNDATION_BUILDING && data instanceof IFoundationLayerInfo f) {
            layer = f.realmexp$peekFoundationLayer();
            total = f.realmexp$peekFoundationTotalLayers();
        } else if (data instanceof IGenericLayerInfo g) {
            layer = g.realmexp$peekGenericLayer(realm);
            total = g.realmexp$peekGenericTotalLayers(realm);
        }
        // Both counters must be at least 1: for example, {0, 9} or {4, 0} collapse to {0, 0}. Each
        // call returns a fresh array.
        if (layer < 1 || total < 1) return new int[] { 0, 0 };
        return new int[] { layer, total };
    }
}
