package com.teldavo.realmexpansion.config;

import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.realmexpansion.RealmExpansionLog;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps each realm's numbers consistent: the realm total, the stage totals and the layer costs.
 *
 * <p>Each realm is read as one flat list: the realm total first, then for every stage (in
 * {@link SubStage} order) its stage total followed by the layers that stage holds.</p>
 *
 * <p>The rule is <b>"split down, roll up"</b>:</p>
 * <ul>
 *   <li>When the realm total is edited, it is split down over the stages by their weights, and each
 *       stage's share over its layers.</li>
 *   <li>When a stage total is edited, it is split over that stage's layers.</li>
 *   <li>When a layer is edited, its stage total becomes the sum of its layers.</li>
 *   <li>Afterwards every stage total is the sum of its layers and the realm total is the sum of the
 *       stage totals.</li>
 * </ul>
 *
 * <p>With "enforce peak floor" on, the peak stage is kept at least the late stage times the
 * configured multiplier.</p>
 */
public final class ValueSync {
    private ValueSync() {
    }

    // Whether this pass wrote anything; if so, the config is persisted at the end of syncAll.
    private static boolean wroteSomething = false;

    // What each realm held after WE last settled it (realm total, stage totals, every layer),
    // flattened in the same order read builds it. Compared against the current values to spot
    // which one moved.
    private static final Map<Realm, long[]> SHADOW = new EnumMap<>(Realm.class);

    // What each realm held the last time we looked. An edit is only acted on once the values match
    // this, i.e. once they have stayed the same for a pass.
    private static final Map<Realm, long[]> LAST_SEEN = new EnumMap<>(Realm.class);

    /**
     * Settles the realm values into place.
     *
     * <p>Order matters: the mode reconcile and the preset pick run first, because what they write
     * changes the values the per-realm sync then reads.</p>
     */
    public static synchronized void syncAll() {
        wroteSomething = false;
        try {
            reconcileMode();
        } catch (Throwable notReady) {
            RealmExpansionLog.syncSkipped("mode: " + notReady);
        }
        try {
            applyPresetIfPicked();
        } catch (Throwable notReady) {
            RealmExpansionLog.syncSkipped("preset: " + notReady);
        }
        try {
            for (Realm realm : Realm.values()) {
                if (RealmExpansionConfig.SUB_STAGE_VALUES.containsKey(realm)) {
                    syncRealm(realm);
                }
            }
        } catch (Throwable notReady) {
            // Reads on a half-built config are expected; we clean up next save.
            RealmExpansionLog.syncSkipped(notReady.toString());
        }
        // Make sure anything written in this pass reaches disk.
        if (wroteSomething) {
            RealmExpansionConfig.Choice any = RealmExpansionConfig.REALM_VALUES.get(Realm.MORTAL);
            if (any != null) {
                any.persist();
            }
        }
    }

    // What each mode switch held on the last pass, so reconcileMode can tell which switch was moved.
    // Held in memory, not on disk.
    private static Boolean lastNineHeavens = null;
    private static Boolean lastUseGameNumbers = null;

    /**
     * Takes the current state of the two mode switches as the baseline, without correcting or
     * applying anything.
     */
    static void adoptModeSilently() {
        try {
            lastNineHeavens   = (Boolean) RealmExpansionConfig.NINE_HEAVENS_PRESET.get();
            lastUseGameNumbers = (Boolean) RealmExpansionConfig.USE_GAME_NUMBERS.get();
        } catch (Throwable ignored) {
            // A still-loading or malformed config: leave the baseline as it was.
            // reconcileMode treats an empty baseline as "not moved".
        }
    }

    /**
     * Keeps the two mode switches opposite to each other.
     *
     * <p>If they agree, one of them is flipped. Which one depends on which was moved since the last
     * pass: if only the game-numbers switch moved, the preset switch is made to match it; otherwise
     * the game-numbers switch follows the preset switch.</p>
     *
     * <p>When the preset switch goes from off to on between passes, the default curve is applied.</p>
     */
    private static void reconcileMode() {
        boolean nine = RealmExpansionConfig.NINE_HEAVENS_PRESET.get();
        boolean game = RealmExpansionConfig.USE_GAME_NUMBERS.get();
        boolean nineMoved = lastNineHeavens != null && lastNineHeavens != nine;
        boolean gameMoved = lastUseGameNumbers != null && lastUseGameNumbers != game;
        if (nine == game) {
            if (gameMoved && !nineMoved) {
                // Only the game-numbers switch moved: make the preset switch agree with it.
                nine = !game;
                RealmExpansionConfig.NINE_HEAVENS_PRESET.set(nine);
                RealmExpansionConfig.NINE_HEAVENS_PRESET.save();
            } else {
                // The preset switch moved, or neither did: the preset switch wins.
                game = !nine;
                RealmExpansionConfig.USE_GAME_NUMBERS.set(game);
                RealmExpansionConfig.USE_GAME_NUMBERS.save();
            }
            RealmExpansionLog.modeCorrected(nine);
            wroteSomething = true;
        }
        // Only a move from false to true counts; a first pass that already reads true does not.
        boolean turnedOn = lastNineHeavens != null && !lastNineHeavens && nine;
        lastNineHeavens   = nine;
        lastUseGameNumbers = game;

        if (turnedOn) {
            applyCurve(RealmExpansionConfig.DEFAULT_CURVE);
        }
    }

    /**
     * Fills the whole table from the picked curve preset, if one is picked.
     */
    private static void applyPresetIfPicked() {
        CurvePreset preset = RealmExpansionConfig.curvePreset();
        if (!preset.real()) {
            return;
        }
        applyCurve(preset);
    }

    /**
     * Writes one curve into every realm.
     *
     * <ol>
     *   <li>Write every layer's cost from the curve.</li>
     *   <li>Roll the stage and realm totals up from the layers. If the curve states a realm total,
     *       write it and split it back down, then roll up again.</li>
     *   <li>Record the result as the baseline so the next sync does not see it as an edit.</li>
     * </ol>
     */
    private static void applyCurve(CurvePreset preset) {
        if (preset == null || !preset.real()) {
            return;
        }
        int totalLayers = RealmExpansionConfig.LOCKED_PRESET.layerCount();
        SubStage[] order = SubStage.values();
        for (Realm realm : Realm.values()) {
            Map<SubStage, RealmExpansionConfig.Choice> stages = RealmExpansionConfig.SUB_STAGE_VALUES.get(realm);
            Map<SubStage, List<RealmExpansionConfig.Choice>> layers = RealmExpansionConfig.LAYER_VALUES.get(realm);
            RealmExpansionConfig.Choice realmTotal = RealmExpansionConfig.REALM_VALUES.get(realm);
            if (stages == null || layers == null || realmTotal == null) {
                continue;
            }
            int layersHere = RealmExpansionConfig.layerCountFor(realm);
            boolean peakHere = RealmExpansionConfig.hasPeak(realm);

            // 1. The table.
            int global = 0;
            for (SubStage stage : order) {
                List<RealmExpansionConfig.Choice> inStage = layers.get(stage);
                if (inStage == null) continue;
                for (RealmExpansionConfig.Choice layer : inStage) {
                    global++;
                    put(layer, preset.layerCost(realm, global, layersHere, peakHere));
                }
            }

            // 2. The totals follow the table.
            rollUp(read(realmTotal, stages, layers, order), stages, layers, order);
            rollUpTotalsOnly(realmTotal, stages, layers, order);

            long stated = preset.realmTotal(realm, layersHere, peakHere);
            if (stated > 0) {
                put(realmTotal, stated);
                divideDown(read(realmTotal, stages, layers, order), stages, layers, order);
                rollUpTotalsOnly(realmTotal, stages, layers, order);
            }

            // 3. Baseline both ledgers at the values just written, so the next sync doesn't treat
            //    them as an edit.
            long[] settled = read(realmTotal, stages, layers, order);
            SHADOW.put(realm, settled);
            LAST_SEEN.put(realm, settled);
        }
        // NPC greed follows the curve.
        RealmExpansionConfig.pickNpcGreed(preset.greed());
        // Rewards are scaled to the curve as well.
        if (PresetRewards.write(preset)) {
            wroteSomething = true;
        }
        RealmExpansionLog.rewardsApplied(preset.display, PresetRewards.Rules.factorText(preset.rewardFactor));
        RealmExpansionConfig.releaseGameNumbers();
        RealmExpansionConfig.clearCurvePreset();
        RealmExpansionLog.presetApplied(preset.display,
                preset.realmTotal(Realm.QI_REFINING, totalLayers));
        wroteSomething = true;
    }

    /** Writes one number, remembering whether anything changed. */
    private static void put(RealmExpansionConfig.Choice box, long now) {
        if (box != null && box.write(now)) {
            wroteSomething = true;
        }
    }

    private static void syncRealm(Realm realm) {
        RealmExpansionConfig.Choice realmTotal = RealmExpansionConfig.REALM_VALUES.get(realm);
        Map<SubStage, RealmExpansionConfig.Choice> stages = RealmExpansionConfig.SUB_STAGE_VALUES.get(realm);
        Map<SubStage, List<RealmExpansionConfig.Choice>> layers = RealmExpansionConfig.LAYER_VALUES.get(realm);
        if (realmTotal == null || stages == null || layers == null) {
            return;
        }
        SubStage[] order = SubStage.values();

        long[] now = read(realmTotal, stages, layers, order);
        long[] was = SHADOW.get(realm);
        long[] seen = LAST_SEEN.get(realm);
        // Remember what the boxes hold right now, before anything is written.
        LAST_SEEN.put(realm, now);

        if (was == null || was.length != now.length) {
            // No baseline for this realm yet (or its shape changed): there is nothing to tell an edit
            // from, so just roll the totals up from the layers.
            rollUp(now, stages, layers, order);
            applyPeakFloor(stages, layers, order);
            rollUpTotalsOnly(realmTotal, stages, layers, order);

            // Baseline at what we wrote.
            long[] settled = read(realmTotal, stages, layers, order);
            SHADOW.put(realm, settled);
            LAST_SEEN.put(realm, settled);
            return;
        }

        // Nothing moved since our last write: write nothing.
        int changed = firstDifference(was, now);
        if (changed < 0) {
            return;
        }
        if (seen == null || seen.length != now.length || firstDifference(seen, now) >= 0) {
            // The values are still changing since the last look; act once they have held still.
            return;
        }
        // A value was edited, so the game's own numbers are no longer in use.
        RealmExpansionConfig.releaseGameNumbers();
        boolean topChanged = changed == 0;

        if (topChanged) {
            // The realm total moved: split it down over the stages and their layers.
            divideDown(now, stages, layers, order);
            RealmExpansionLog.synced(realm.name(), now[0]);
        } else {
            // A stage total or a layer moved.
            partialDivide(changed, now, stages, layers, order);
            applyPeakFloor(stages, layers, order);
        }
        // Fill the totals only — never write a layer from a total.
        rollUpTotalsOnly(realmTotal, stages, layers, order);

        long[] settled = read(realmTotal, stages, layers, order);
        SHADOW.put(realm, settled);
        LAST_SEEN.put(realm, settled);
    }

    /**
     * Flattens one realm's whole tree into a list: the realm total, then, in {@link SubStage} order,
     * each stage total followed by the layers that stage holds.
     */
    private static long[] read(
            RealmExpansionConfig.Choice realmTotal,
            Map<SubStage, RealmExpansionConfig.Choice> stages,
            Map<SubStage, List<RealmExpansionConfig.Choice>> layers,
            SubStage[] order
    ) {
        List<Long> flat = new ArrayList<>();
        flat.add(realmTotal.number());
        for (SubStage stage : order) {
            RealmExpansionConfig.Choice total = stages.get(stage);
            if (total == null) {
                continue;
            }
            flat.add(total.number());
            for (RealmExpansionConfig.Choice layer : layers.getOrDefault(stage, List.of())) {
                flat.add(layer.number());
            }
        }
        long[] out = new long[flat.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = flat.get(i);
        }
        return out;
    }

    /** The first position where two same-sized reads disagree, or -1 if none. */
    private static int firstDifference(long[] was, long[] now) {
        for (int i = 0; i < now.length; i++) {
            if (was[i] != now[i]) {
                return i;
            }
        }
        return -1;
    }

    /** Realm total changed: split it down by stage weight, then each stage down its layers. */
    private static void divideDown(
            long[] now,
            Map<SubStage, RealmExpansionConfig.Choice> stages,
            Map<SubStage, List<RealmExpansionConfig.Choice>> layers,
            SubStage[] order
    ) {
        long total = now[0];
        // Stage weights, with the peak raised to its floor when enforce-peak-floor is on.
        long[] stageWeights = peakFloorWeights(stages, order);

        // Give each stage total its share of the realm total, then spread that share over its layers.
        int i = 0;
        for (SubStage stage : order) {
            RealmExpansionConfig.Choice stageTotal = stages.get(stage);
            if (stageTotal == null) {
                continue;
            }
            i++;
            long share = Split.part(total, stageWeights, i);
            put(stageTotal, share);
            spreadIntoLayers(share, layers.getOrDefault(stage, List.of()));
        }
    }

    /**
     * Handles an edit below the realm total, found by walking the flat list:
     *
     * <ul>
     *   <li>A stage total was edited → split it over that stage's layers.</li>
     *   <li>A layer was edited → its stage total becomes the sum of its layers.</li>
     * </ul>
     *
     * If the changed index matches no stage, every stage is rolled up from its layers.
     */
    private static void partialDivide(
            int changed,
            long[] now,
            Map<SubStage, RealmExpansionConfig.Choice> stages,
            Map<SubStage, List<RealmExpansionConfig.Choice>> layers,
            SubStage[] order
    ) {
        // Walk the flat layout to find which index each stage total holds.
        int at = 1; // 0 is the realm total
        for (SubStage stage : order) {
            RealmExpansionConfig.Choice stageTotal = stages.get(stage);
            if (stageTotal == null) {
                continue;
            }
            List<RealmExpansionConfig.Choice> own = layers.getOrDefault(stage, List.of());
            if (changed == at) {
                // The stage total was edited: split it over its layers.
                spreadIntoLayers(stageTotal.number(), own);
                return;
            }
            if (changed > at && changed <= at + own.size()) {
                // A layer in this stage was edited: the stage total follows its layers.
                put(stageTotal, sumOf(own));
                return;
            }
            at += 1 + own.size();
        }
        // No stage matched: roll every stage up from its layers.
        rollUp(now, stages, layers, order);
    }

    /**
     * Sets each stage total that has layers to the sum of those layers.
     */
    private static void rollUp(
            long[] now,
            Map<SubStage, RealmExpansionConfig.Choice> stages,
            Map<SubStage, List<RealmExpansionConfig.Choice>> layers,
            SubStage[] order
    ) {
        for (SubStage stage : order) {
            RealmExpansionConfig.Choice stageTotal = stages.get(stage);
            if (stageTotal == null) {
                continue;
            }
            List<RealmExpansionConfig.Choice> own = layers.getOrDefault(stage, List.of());
            if (own.isEmpty()) {
                continue;
            }
            put(stageTotal, sumOf(own));
        }
    }

    /**
     * Rolls the totals up: stage totals become the sum of their layers, the realm total the sum of
     * the stage totals. Layers are never written here.
     */
    private static void rollUpTotalsOnly(
            RealmExpansionConfig.Choice realmTotal,
            Map<SubStage, RealmExpansionConfig.Choice> stages,
            Map<SubStage, List<RealmExpansionConfig.Choice>> layers,
            SubStage[] order
    ) {
        long sum = 0;
        for (SubStage stage : order) {
            RealmExpansionConfig.Choice stageTotal = stages.get(stage);
            if (stageTotal == null) {
                continue;
            }
            List<RealmExpansionConfig.Choice> own = layers.getOrDefault(stage, List.of());
            if (!own.isEmpty()) {
                put(stageTotal, sumOf(own));
            }
            sum += stageTotal.number();
        }
        put(realmTotal, sum);
    }

    /**
     * Enforces the peak floor when it is on: if the peak layers together cost less than the late
     * layers times the multiplier (at least 1), the floor is spread over the peak layers and written
     * to the peak stage total. Realms without late or peak layers are left alone.
     */
    private static void applyPeakFloor(
            Map<SubStage, RealmExpansionConfig.Choice> stages,
            Map<SubStage, List<RealmExpansionConfig.Choice>> layers,
            SubStage[] order
    ) {
        if (!RealmExpansionConfig.enforcePeakFloor()) {
            return;
        }
        List<RealmExpansionConfig.Choice> late = layers.getOrDefault(SubStage.LATE, List.of());
        List<RealmExpansionConfig.Choice> peak = layers.getOrDefault(SubStage.PEAK, List.of());
        if (late.isEmpty() || peak.isEmpty()) {
            return;
        }
        long lateStage = 0;
        for (RealmExpansionConfig.Choice layer : late) {
            lateStage += layer.number();
        }
        long floor = Math.max(1L, Math.round(lateStage * RealmExpansionConfig.peakFloorMultiplier()));
        long spread = 0;
        for (RealmExpansionConfig.Choice layer : peak) {
            spread += layer.number();
        }
        if (spread >= floor) {
            return;
        }
        spreadIntoLayers(floor, peak);
        RealmExpansionConfig.Choice peakTotal = stages.get(SubStage.PEAK);
        if (peakTotal != null) {
            put(peakTotal, floor);
        }
    }

    /**
     * Spreads a quantity over its layers, weighted by the layers' current values (each at least 1,
     * so layers that are all zero get equal shares).
     */
    private static void spreadIntoLayers(long total, List<RealmExpansionConfig.Choice> layers) {
        if (layers.isEmpty()) {
            return;
        }
        long[] weights = new long[layers.size()];
        for (int i = 0; i < layers.size(); i++) {
            weights[i] = Math.max(1L, layers.get(i).number());
        }
        for (int i = 0; i < layers.size(); i++) {
            put(layers.get(i), Split.part(total, weights, i + 1));
        }
    }

    private static long sumOf(List<RealmExpansionConfig.Choice> layers) {
        long sum = 0;
        for (RealmExpansionConfig.Choice layer : layers) {
            sum += layer.number();
        }
        return Math.max(1L, sum);
    }

    // Each stage total's own number, floored at 1, in stage order.
    private static long[] weightsOf(
            Map<SubStage, RealmExpansionConfig.Choice> stages,
            SubStage[] order
    ) {
        List<Long> weights = new ArrayList<>();
        for (SubStage stage : order) {
            RealmExpansionConfig.Choice total = stages.get(stage);
            if (total != null) {
                weights.add(Math.max(1L, total.number()));
            }
        }
        long[] out = new long[weights.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = weights.get(i);
        }
        return out;
    }

    /**
     * The weights to split the realm total by: the stage totals' own numbers, except that with
     * enforce-peak-floor on the peak weight is raised to at least the late weight times the
     * multiplier (the multiplier taken as at least 1).
     */
    private static long[] peakFloorWeights(
            Map<SubStage, RealmExpansionConfig.Choice> stages,
            SubStage[] order
    ) {
        long[] weights = weightsOf(stages, order);
        if (!RealmExpansionConfig.enforcePeakFloor()) {
            return weights;
        }
        int lateAt = -1;
        int peakAt = -1;
        int i = 0;
        for (SubStage stage : order) {
            if (stages.get(stage) == null) {
                continue;
            }
            if (stage == SubStage.LATE) {
                lateAt = i;
            }
            if (stage == SubStage.PEAK) {
                peakAt = i;
            }
            i++;
        }
        if (lateAt < 0 || peakAt < 0 || peakAt >= weights.length) {
            return weights;
        }
        double multiplier = Math.max(1.0, RealmExpansionConfig.peakFloorMultiplier());
        long wanted = Math.round((double) weights[lateAt] * multiplier);
        weights[peakAt] = Math.max(weights[peakAt], Math.max(1L, wanted));
        return weights;
    }
}
