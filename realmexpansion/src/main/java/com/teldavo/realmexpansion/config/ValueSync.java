/*
 * Keeps each realm's cost boxes in step over repeated synchronized passes. syncAll first makes the
 * two mode switches agree, then writes any curve preset that was picked, then visits every realm
 * that has stage boxes. read flattens a realm's boxes into one array: the realm total, then each
 * stage total followed by its layers. The static shadow and lastSeen maps hold earlier snapshots
 * of that array, so an edit is located by its position and applied only once it has held still.
 * Every write goes through put, which sets the shared wroteSomething flag so that syncAll saves
 * only once.
 */
package com.teldavo.realmexpansion.config;

import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.realmexpansion.RealmExpansionLog;
import com.teldavo.realmexpansion.config.RealmExpansionConfig.Choice;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps each realm's total, stage totals and layer costs in step with one another.
 *
 * <p>A copy of what was last written is kept per realm, so an edited value can be told apart from one
 * this class wrote:</p>
 * <ul>
 *   <li>The realm total moved → divide it down through the stages and layers.</li>
 *   <li>A stage total moved → spread it into its layers.</li>
 *   <li>A layer moved → its stage becomes the sum of its layers.</li>
 * </ul>
 *
 * <p>Each part of a pass is guarded on its own; a part that fails because the config is not ready yet is
 * logged and skipped.</p>
 */
public final class ValueSync {

    private ValueSync() {}

    /**
     * What we last wrote into each realm, layer by flat layer. A value that has drifted away from this
     * was edited by someone; a value that matches it was written by us.
     */
    private static final Map<Realm, long[]> shadow = new EnumMap<>(Realm.class);

    /**
     * What the boxes held on the previous pass. An edit is only acted on once the boxes have held still
     * between two passes.
     */
    private static final Map<Realm, long[]> lastSeen = new EnumMap<>(Realm.class);

    /**
     * Runs one pass: a mode correction if the two mode switches contradict each other, a preset fill if one
     * has been picked, and value propagation for anything that has been edited. The config is saved once
     * at the end if any value was written.
     */
    public static synchronized void syncAll() {
        // Cleared first, so that only writes made during this pass lead to the save below.
        wroteSomething = false;
        try {
            // Order matters: the mode step may apply the default curve, and any curve written here
            // records fresh snapshots before the realm loop runs, so the loop sees those values as
            // its own writes rather than as edits.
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
            // One try covers the whole loop, so a failure in one realm skips every realm after it
            // for this pass.
            for (Realm realm : Realm.values()) {
                // A realm with no stage boxes has nothing to keep in step.
                if (!RealmExpansionConfig.SUB_STAGE_VALUES.containsKey(realm)) continue;
                syncRealm(realm);
            }
        } catch (Throwable notReady) {
            RealmExpansionLog.syncSkipped(notReady.toString());
        }
        if (wroteSomething) {
            // The mortal realm's box is used only as the handle for the single save; if it is
            // missing, nothing is persisted this pass.
            Choice any = RealmExpansionConfig.REALM_VALUES.get(Realm.MORTAL);
            if (any != null) any.persist();
        }
    }

    /** The nine-heavens setting we last settled on, so a change can be told apart from a steady value. */
    private static Boolean lastNineHeavens = null;

    /** As {@link #lastNineHeavens}, for the numbering choice. */
    private static Boolean lastGameNumbers = null;

    /** Records the mode as it stands without changing anything. */
    static void adoptModeSilently() {
        try {
            // Seeding both values makes the next reconcileMode see neither switch as moved, so
            // that pass cannot apply the default curve; if either read fails, the earlier values
            // are kept.
            lastNineHeavens = RealmExpansionConfig.NINE_HEAVENS_PRESET.get();
            lastGameNumbers = RealmExpansionConfig.USE_GAME_NUMBERS.get();
        } catch (Throwable ignored) {
        }
    }

    /**
     * The nine-heavens preset and the game numbers are exclusive: exactly one of them is on. When both
     * agree, the one that was just changed wins if only the numbering moved; otherwise the nine-heavens
     * setting wins. Turning the nine-heavens preset on applies the default curve.
     */
    private static void reconcileMode() {
        boolean nineHeavens = RealmExpansionConfig.NINE_HEAVENS_PRESET.get();
        boolean gameWish = RealmExpansionConfig.USE_GAME_NUMBERS.get();

        // Until a pass has recorded values, both are null, so neither switch counts as moved and
        // the nine-heavens setting wins any conflict.
        boolean nineHeavensMoved = lastNineHeavens != null && lastNineHeavens != nineHeavens;
        boolean numbersMoved = lastGameNumbers != null && lastGameNumbers != gameWish;

        if (nineHeavens == gameWish) {
            // Example: nine-heavens is off and numbers is on, and the user turns numbers off; both
            // now read false and only numbers moved, so nine-heavens is switched on, and the check
            // below then applies the default curve.
            if (numbersMoved && !nineHeavensMoved) {
                nineHeavens = !gameWish;
                RealmExpansionConfig.NINE_HEAVENS_PRESET.set(nineHeavens);
                RealmExpansionConfig.NINE_HEAVENS_PRESET.save();
            } else {
                gameWish = !nineHeavens;
                RealmExpansionConfig.USE_GAME_NUMBERS.set(gameWish);
                RealmExpansionConfig.USE_GAME_NUMBERS.save();
            }
            RealmExpansionLog.modeCorrected(nineHeavens);
            wroteSomething = true;
        }

        // Tested against the corrected value, so a switch that the correction forced on also
        // applies the curve.
        boolean justTurnedOn = lastNineHeavens != null && !lastNineHeavens && nineHeavens;

        // Remembering the corrected values keeps the next pass from taking this correction for a
        // user change.
        lastNineHeavens = nineHeavens;
        lastGameNumbers = gameWish;

        if (justTurnedOn) applyCurve(RealmExpansionConfig.DEFAULT_CURVE);
    }

    /** Applies a curve the moment one has been asked for, and only then. */
    private static void applyPresetIfPicked() {
        CurvePreset preset = RealmExpansionConfig.curvePreset();
        // applyCurve clears the pick when it finishes, so each pick writes its curve once.
        if (!preset.real()) return;
        applyCurve(preset);
    }

    /**
     * Writes a preset's curve into every realm's layers, stage totals and realm total, then applies its
     * NPC greed and rewards, releases the game numbers and forgets that the preset was picked.
     */
    private static void applyCurve(CurvePreset preset) {
        if (preset == null || !preset.real()) return;

        // Used only for the Qi-refining total in the closing log line.
        int last = RealmExpansionConfig.LOCKED_PRESET.layerCount();
        SubStage[] stageOrder = SubStage.values();

        for (Realm realm : Realm.values()) {
            var stages = RealmExpansionConfig.SUB_STAGE_VALUES.get(realm);
            var layersPer = RealmExpansionConfig.LAYER_VALUES.get(realm);
            var realmBox = RealmExpansionConfig.REALM_VALUES.get(realm);
            if (stages == null || layersPer == null || realmBox == null) continue;

            int count = RealmExpansionConfig.layerCountFor(realm);
            boolean hasPeak = RealmExpansionConfig.hasPeak(realm);

            // Every layer, written straight with its own cost, numbered across the whole realm.
            int flat = 0;
            // flat starts at 1 and keeps counting across stages: with two layers per stage, the
            // first layer of the second stage is number 3. A stage with no layer list uses up no
            // numbers.
            for (SubStage stage : stageOrder) {
                var layers = layersPer.get(stage);
                if (layers == null) continue;
                for (Choice box : layers) put(box, preset.layerCost(realm, ++flat, count, hasPeak));
            }
            // Stage totals become the sum of what was just written into their layers.
            rollUp(read(realmBox, stages, layersPer, stageOrder), stages, layersPer, stageOrder);

            // rollUp has already set the stage totals; this step also sets the realm total to
            // their sum.
            rollUpTotalsOnly(realmBox, stages, layersPer, stageOrder);

            // A preset that states the whole realm overrides the layers it was just handed.
            long stated = preset.realmTotal(realm, count, hasPeak);
            // A value of zero or less means the preset states no realm total, so the sum built
            // from the layers stays.
            if (stated > 0) {
                put(realmBox, stated);
                // divideDown weights the stages by the totals just rolled up, so the curve's shape
                // is kept while it is scaled to the stated total; the roll-up after it makes the
                // realm total the sum that its stages end up holding.
                divideDown(read(realmBox, stages, layersPer, stageOrder), stages, layersPer, stageOrder);
                rollUpTotalsOnly(realmBox, stages, layersPer, stageOrder);
            }

            long[] settled = read(realmBox, stages, layersPer, stageOrder);
            // The settled snapshot becomes both the baseline and the last sighting, so the next
            // syncRealm finds no difference and does not treat the curve as an edit.
            shadow.put(realm, settled);
            lastSeen.put(realm, settled);
        }

        RealmExpansionConfig.pickNpcGreed(preset.greed());

        if (PresetRewards.write(preset)) wroteSomething = true;
        RealmExpansionLog.rewardsApplied(preset.display, PresetRewards.Rules.factorText(preset.rewardFactor));

        RealmExpansionConfig.releaseGameNumbers();

        // Clearing the pick stops applyPresetIfPicked from writing the same curve on every pass.
        RealmExpansionConfig.clearCurvePreset();
        RealmExpansionLog.presetApplied(preset.display, preset.realmTotal(Realm.QI_REFINING, last));
        // Set whether or not any single box changed, so applying a preset always ends in a save.
        wroteSomething = true;
    }

    /** Writes one box if it does not already hold the value. */
    private static void put(Choice box, long wanted) {
        if (box == null) return;
        // write reports whether the stored value changed; only a change marks the pass for saving.
        if (box.write(wanted)) {
            wroteSomething = true;
        }
    }

    /** Set by any write during a pass, so the config is saved once at the end. */
    private static boolean wroteSomething = false;

    /**
     * On the first pass, or after the box layout changes, the realm is only normalized and given a
     * baseline. Later passes find the lowest position that differs from the baseline and act on it
     * once it has read the same on two passes in a row. Totals are then rolled up and a new
     * baseline is recorded.
     */
    private static void syncRealm(Realm realm) {
        Choice realmBox = RealmExpansionConfig.REALM_VALUES.get(realm);
        var stages = RealmExpansionConfig.SUB_STAGE_VALUES.get(realm);
        var layersPer = RealmExpansionConfig.LAYER_VALUES.get(realm);
        if (realmBox == null || stages == null || layersPer == null) return;

        SubStage[] stageOrder = SubStage.values();
        long[] now = read(realmBox, stages, layersPer, stageOrder);
        long[] was = shadow.get(realm);
        long[] seen = lastSeen.get(realm);

        // Recorded before the checks below, so an edit that is still changing is compared against
        // this pass's values on the next pass.
        lastSeen.put(realm, now);

        // A change in length means boxes were added or removed, so old positions no longer line up
        // and the realm gets a new baseline.
        if (was == null || was.length != now.length) {
            // No baseline yet: settle an old one-box peak, roll layers up and record the result.
            settleOldPeak(stages, layersPer);
            rollUp(now, stages, layersPer, stageOrder);
            applyPeakFloor(stages, layersPer, stageOrder);
            rollUpTotalsOnly(realmBox, stages, layersPer, stageOrder);
            long[] settled = read(realmBox, stages, layersPer, stageOrder);
            shadow.put(realm, settled);
            lastSeen.put(realm, settled);
            return;
        }

        // Only the lowest differing position is acted on; if a stage and one of its layers were
        // both edited, the spread from the stage overwrites the layer edit.
        int changed = firstDifference(was, now);
        if (changed < 0) return; // nothing has moved

        // Still moving since the previous pass: wait until the values hold still.
        if (seen == null || seen.length != now.length || firstDifference(seen, now) >= 0) return;

        // Example: a layer typed on one pass differs from both shadow and lastSeen, so it waits;
        // on the next pass lastSeen matches it, and the edit is applied from here.
        RealmExpansionConfig.releaseGameNumbers();

        if (changed == 0) {
            // The realm total moved: divide it down through the stages and layers.
            divideDown(now, stages, layersPer, stageOrder);
            RealmExpansionLog.synced(realm.name(), now[0]);
        } else {
            // A single stage or layer moved.
            partialDivide(changed, now, stages, layersPer, stageOrder);
            // The floor runs only after partial edits; a division of the realm total applies it
            // through the stage weights instead.
            applyPeakFloor(stages, layersPer, stageOrder);
        }

        // Layer edits may have changed stage sums, so stage and realm totals are rebuilt before
        // the snapshot.
        rollUpTotalsOnly(realmBox, stages, layersPer, stageOrder);

        long[] settled = read(realmBox, stages, layersPer, stageOrder);
        shadow.put(realm, settled);
        lastSeen.put(realm, settled);
    }

    // ------------------------------------------------------------------
    // The boxes, read and written by position
    // ------------------------------------------------------------------

    /** [0] the realm total, then for each stage: the stage total followed by its layers. */
    private static long[] read(Choice realm, Map<SubStage, Choice> stages, Map<SubStage, List<Choice>> layersPer, SubStage[] order) {
        // A stage with no box is left out together with its layers, so positions count only stage
        // boxes that exist; three stages of two layers each give 1 + 3 × 3 = 10 entries.
        List<Long> flat = new ArrayList<>();
        flat.add(realm.number());
        for (SubStage stage : order) {
            Choice stageBox = stages.get(stage);
            if (stageBox == null) continue;
            flat.add(stageBox.number());
            for (Choice layer : layersPer.getOrDefault(stage, List.of())) flat.add(layer.number());
        }
        long[] out = new long[flat.size()];
        for (int i = 0; i < out.length; i++) out[i] = flat.get(i);
        return out;
    }

    /**
     * A realm total was edited: divide it across the stages in proportion to their current totals (with the
     * peak floor applied to the weights), then spread each stage's share into its layers.
     */
    private static void divideDown(long[] now, Map<SubStage, Choice> stages, Map<SubStage, List<Choice>> layersPer, SubStage[] order) {
        long total = now[0];
        // The weights are taken once from the totals before any write, so shares already written
        // cannot skew the later stages.
        long[] weights = peakFloorWeights(stages, order);
        int stageIndex = 0;
        for (SubStage stage : order) {
            Choice stageBox = stages.get(stage);
            if (stageBox == null) continue;
            // Split.part takes a 1-based index counted over existing stage boxes, in the same
            // order that weightsOf used.
            stageIndex++;
            long stageTarget = Split.part(total, weights, stageIndex);
            put(stageBox, stageTarget);
            // Each layer keeps its old proportion within the stage's new share.
            spreadIntoLayers(stageTarget, layersPer.getOrDefault(stage, List.of()));
        }
    }

    /** A stage total moved: spread it into its layers. A layer moved: its stage becomes their sum. */
    private static void partialDivide(int changed, long[] now, Map<SubStage, Choice> stages,
                                      Map<SubStage, List<Choice>> layersPer, SubStage[] order) {
        // at walks the same layout as read. Example with two layers per stage: stage one is at 1
        // with layers at 2 and 3, and stage two is at 4 with layers at 5 and 6; a change at 5
        // makes stage two the sum of its layers.
        int at = 1; // [0] is the realm total
        for (SubStage stage : order) {
            Choice stageBox = stages.get(stage);
            if (stageBox == null) continue;
            List<Choice> layers = layersPer.getOrDefault(stage, List.of());
            if (changed == at) {
                // The stage box already holds the edited value, which is spread over its layers in
                // their current proportions.
                spreadIntoLayers(stageBox.number(), layers);
                return;
            }
            at++;
            if (changed > at - 1 && changed <= at - 1 + layers.size()) {
                // One layer moved: the stage becomes the sum of its layers.
                put(stageBox, sumOf(layers));
                return;
            }
            at += layers.size();
        }
        // Position not found: fall back to rolling the layers up into their stages.
        rollUp(now, stages, layersPer, order);
    }

    /** Each stage that has layers becomes the sum of its layers. */
    private static void rollUp(long[] now, Map<SubStage, Choice> stages, Map<SubStage, List<Choice>> layersPer, SubStage[] order) {
        for (SubStage stage : order) {
            Choice stageBox = stages.get(stage);
            if (stageBox == null) continue;
            List<Choice> layers = layersPer.getOrDefault(stage, List.of());
            // A stage with no layers keeps its own total, since sumOf would turn an empty list
            // into 1.
            if (layers.isEmpty()) continue;
            put(stageBox, sumOf(layers));
        }
    }

    /** Stage totals become what is in their layers, and the realm total becomes what is in its stages. */
    private static void rollUpTotalsOnly(Choice realm, Map<SubStage, Choice> stages,
                                         Map<SubStage, List<Choice>> layersPer, SubStage[] order) {
        long realmSum = 0;
        for (SubStage stage : order) {
            Choice stageBox = stages.get(stage);
            if (stageBox == null) continue;
            List<Choice> layers = layersPer.getOrDefault(stage, List.of());
            if (!layers.isEmpty()) put(stageBox, sumOf(layers));
            // The stage is read after its own roll-up, and a stage without layers still counts
            // toward the realm total with whatever it holds.
            realmSum += stageBox.number();
        }
        put(realm, realmSum);
    }

    // ------------------------------------------------------------------
    // Guards
    // ------------------------------------------------------------------

    /** Pure rules for recognising and settling a peak stored as a single box. */
    public static final class Rules {
        private Rules() {}

        /** True when the peak total equals its first layer's cost although there are several layers. */
        public static boolean oneBoxPeak(long peakTotal, long firstLayerCost, int layerCount) {
            // Example: a peak total of 500, a first layer of 500 and three layers count as one
            // box; a single layer never does.
            return layerCount > 1 && peakTotal == firstLayerCost;
        }

        /** A rising split of the peak total across at least one layer. */
        public static long[] settled(long peakTotal, int layerCount) {
            // At least one layer is asked for, even when the count is zero or negative.
            return MonotonicLayerCalculator.risingSplit(peakTotal, Math.max(1, layerCount));
        }
    }

    /** Splits a peak whose total equals its first layer's cost into rising layer costs. */
    static void settleOldPeak(Map<SubStage, Choice> stages, Map<SubStage, List<Choice>> layersPer) {
        Choice peakBox = stages.get(SubStage.PEAK);
        List<Choice> layers = layersPer.getOrDefault(SubStage.PEAK, List.of());
        // With fewer than two layers there is nothing to split.
        if (peakBox == null || layers.size() < 2) return;
        long firstLayer = layers.get(0).number();
        if (!Rules.oneBoxPeak(peakBox.number(), firstLayer, layers.size())) return;

        long[] settled = MonotonicLayerCalculator.risingSplit(peakBox.number(), layers.size());
        // Bounded by both lengths in case the split returns a different count; the peak total is
        // left to the roll-ups that follow.
        for (int i = 0; i < layers.size() && i < settled.length; i++) {
            put(layers.get(i), settled[i]);
        }
    }

    /**
     * When the peak floor is enforced, raises the peak layers (and the peak total) to at least the late
     * stage's layer sum times the peak floor multiplier.
     */
    private static void applyPeakFloor(Map<SubStage, Choice> stages, Map<SubStage, List<Choice>> layersPer, SubStage[] order) {
        if (!RealmExpansionConfig.enforcePeakFloor()) return;
        List<Choice> late = layersPer.getOrDefault(SubStage.LATE, List.of());
        List<Choice> peak = layersPer.getOrDefault(SubStage.PEAK, List.of());
        if (late.isEmpty() || peak.isEmpty()) return;

        long lastLate = 0;
        for (Choice layer : late) lastLate += layer.number();
        long lateTotal = lastLate;
        // Example: late layers of 100 and 200 give 300; with a multiplier of 1.5 the floor is 450,
        // so a peak whose layers sum to 250 is spread out again to 450 in its 100:150 shape. Here
        // the multiplier is used as it stands, while peakFloorWeights treats anything below 1 as
        // 1.
        long floor = Math.max(1, Math.round(lateTotal * RealmExpansionConfig.peakFloorMultiplier()));

        long peakSum = 0;
        for (Choice layer : peak) peakSum += layer.number();
        if (peakSum >= floor) return;

        spreadIntoLayers(floor, peak);
        Choice peakBox = stages.get(SubStage.PEAK);
        if (peakBox != null) put(peakBox, floor);
    }

    /** Spreads a figure across some layers in proportion to what they used to be, so their shape survives. */
    private static void spreadIntoLayers(long target, List<Choice> layers) {
        if (layers.isEmpty()) return;
        long[] weights = new long[layers.size()];
        // Weights are read for every layer before any write and are at least 1, so a layer at zero
        // or below still gets a share.
        for (int i = 0; i < layers.size(); i++) weights[i] = Math.max(1, layers.get(i).number());
        // Split.part is given a 1-based layer index.
        for (int i = 0; i < layers.size(); i++) put(layers.get(i), Split.part(target, weights, i + 1));
    }

    // ------------------------------------------------------------------
    // Small helpers
    // ------------------------------------------------------------------

    private static long sumOf(List<Choice> boxes) {
        long sum = 0;
        for (Choice box : boxes) sum += box.number();
        // Never less than 1, so an empty list or layers that are all zero still give a total of 1.
        return Math.max(1, sum);
    }

    private static int firstDifference(long[] before, long[] after) {
        // Runs over the length of after only; every caller has already checked that the lengths
        // match.
        for (int i = 0; i < after.length; i++) {
            if (before[i] != after[i]) return i;
        }
        return -1;
    }

    private static long[] weightsOf(Map<SubStage, Choice> stages, SubStage[] order) {
        List<Long> out = new ArrayList<>();
        for (SubStage stage : order) {
            Choice stageBox = stages.get(stage);
            // Weights are at least 1 and follow stage-box order, matching the positions that
            // divideDown counts.
            if (stageBox != null) out.add(Math.max(1, stageBox.number()));
        }
        long[] weights = new long[out.size()];
        for (int i = 0; i < weights.length; i++) weights[i] = out.get(i);
        return weights;
    }

    /** Stage weights for dividing, with the peak weight raised to the same floor as {@link #applyPeakFloor}. */
    private static long[] peakFloorWeights(Map<SubStage, Choice> stages, SubStage[] order) {
        long[] weights = weightsOf(stages, order);
        if (!RealmExpansionConfig.enforcePeakFloor()) return weights;

        int lateIndex = -1;
        int peakIndex = -1;
        int at = 0;
        for (SubStage stage : order) {
            if (stages.get(stage) == null) continue;
            // These indices count only existing stage boxes, so they line up with the weights
            // array.
            if (stage == SubStage.LATE) lateIndex = at;
            if (stage == SubStage.PEAK) peakIndex = at;
            at++;
        }
        if (lateIndex < 0 || peakIndex < 0 || peakIndex >= weights.length) return weights;

        double multiplier = Math.max(1.0, RealmExpansionConfig.peakFloorMultiplier());
        // The floor here comes from the late stage total, not its layer sum: a late total of 300
        // with a multiplier of 1.5 raises the peak weight to at least 450, and a multiplier below
        // 1 is treated as 1.
        long required = Math.round(weights[lateIndex] * multiplier);
        weights[peakIndex] = Math.max(weights[peakIndex], Math.max(1, required));
        return weights;
    }
}
