/*
 * Adds a global Qi Refining layer mark to CultivationData, and makes the max-cultivation
 * requirement and per-layer advancement depend on it. realmexp$layer resolves the mark on every
 * use. It follows qiLayer when that maps onto the current sub-stage, keeps the stored mark if it
 * is valid, and otherwise rebuilds it from the progress fraction and logs a self-heal.
 * getMaxCultivation's result is then replaced from that layer. advanceOnSuccess moves the mark and
 * cancels the original call inside a sub-stage, but lets it run at a stage boundary. The mark is
 * written to NBT and read back. Every hook does nothing unless layers are enabled and the realm is
 * QI_REFINING.
 */
package com.teldavo.realmexpansion.mixin;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.CultivationProgressionRules;
import com.teldavo.cultivation.cultivation.Physique;
import com.teldavo.cultivation.cultivation.ProgressionState;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.realmexpansion.IQiRefiningLayerInfo;
import com.teldavo.realmexpansion.LayerPayout;
import com.teldavo.realmexpansion.QiLayers;
import com.teldavo.realmexpansion.RealmExpansionLog;
import com.teldavo.realmexpansion.RollSpent;
import com.teldavo.realmexpansion.config.AutoScalingCalculator;
import com.teldavo.realmexpansion.config.LayerPreset;
import com.teldavo.realmexpansion.config.MonotonicLayerCalculator;
import com.teldavo.realmexpansion.config.RealmExpansionConfig;
import com.teldavo.realmexpansion.config.RealmTotalScaler;

import net.minecraft.nbt.CompoundTag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixing in IQiRefiningLayerInfo makes the peek and mark methods below callable on any
 * CultivationData cast to that interface.
 */
@Mixin(CultivationData.class)
public abstract class CultivationDataLayerMixin implements IQiRefiningLayerInfo {

    /**
     * A 1-based global layer index, where 0 means not attached yet. realmexp$layer treats any
     * value outside 1..totalLayers, or one whose sub-stage differs from the current one, as stale
     * and replaces it.
     */
    @Unique
    private int realmexp$qiRefiningLayer = 0;

    /**
     * Read-only mapping: global layer -> subStage.
     * Does NOT advance or persist any progression.
     */
    @Unique
    private static SubStage realmexp$subStageForLayer(int layer, int totalLayers) {
        // getSubStageFromGlobalLayer returns a pair: index 0 holds the SubStage and index 1 the
        // Integer layer within that stage; both helpers rely on that layout.
        Object[] result = MonotonicLayerCalculator.getSubStageFromGlobalLayer(layer, totalLayers);
        return (SubStage) result[0];
    }

    @Unique
    private static int realmexp$layerInStage(int layer, int totalLayers) {
        Object[] result = MonotonicLayerCalculator.getSubStageFromGlobalLayer(layer, totalLayers);
        return (Integer) result[1];
    }

    /**
     * Estimate the global layer from live progress within the sub-stage when the mark is missing or stale.
     * Used by {@link #realmexp$layer} self-heal only.
     */
    @Unique
    private static int realmexp$estimateLayerInStage(CultivationData self, SubStage sub, int totalLayers) {
        // The progress fraction is clamped to [0,1], scaled by the stage's layer count, floored
        // and capped. For example, with 3 layers and progress 500 of 1000, the fraction is 0.5,
        // floor(1.5) is 1, so the result is layer 2 of the stage.
        int stageLayerCount = MonotonicLayerCalculator.getLayerCountForSubStage(sub, totalLayers);
        Physique physique = self.getPhysique();
        long vanillaFull = CultivationProgressionRules.maxCultivation(Realm.QI_REFINING, sub, physique);
        long progress = self.getCultivationProgress();
        // A non-positive maximum gives fraction 0, which avoids the division and lands on the
        // stage's first layer.
        double frac = vanillaFull > 0L ? Math.min(1.0, Math.max(0.0, (double) progress / (double) vanillaFull)) : 0.0;
        // The cap is needed because full progress gives floor(1.0 * 3) = 3, one past the last
        // offset; it becomes 2, which is layer 3.
        int offset = Math.min((int) Math.floor(frac * stageLayerCount), stageLayerCount - 1);
        int layerInStage = offset + 1;
        return MonotonicLayerCalculator.getGlobalLayerIndex(sub, layerInStage, totalLayers);
    }

    /**
     * Resolving the layer also writes the field, so even callers that only read it (the peeks,
     * getMaxCultivation) can change the mark and emit a self-heal log.
     */
    @Unique
    private int realmexp$layer(CultivationData self, int totalLayers) {
        // The mark follows qiLayer first, whenever qiLayer maps onto the current sub-stage.
        int followed = realmexp$followQiLayer(self, totalLayers);
        if (followed > 0) {
            realmexp$qiRefiningLayer = followed;
            return followed;
        }

        // A mark that is missing, out of range or from another sub-stage is rebuilt. A valid,
        // matching mark is returned unchanged even when progress would suggest a different layer.
        if (realmexp$qiRefiningLayer <= 0
                || realmexp$qiRefiningLayer > totalLayers
                || realmexp$subStageForLayer(realmexp$qiRefiningLayer, totalLayers) != self.getSubStage()) {
            int stale = realmexp$qiRefiningLayer;
            SubStage sub = self.getSubStage();
            int resolved;
            if (sub == SubStage.PEAK) {
                // PEAK pins to the global last layer.
                resolved = totalLayers;
            } else {
                resolved = realmexp$estimateLayerInStage(self, sub, totalLayers);
            }
            realmexp$qiRefiningLayer = resolved;
            // Self-heal: a missing or mismatched mark is rebuilt from live progress and logged.
            RealmExpansionLog.selfHeal(Realm.QI_REFINING, stale, resolved, totalLayers, sub, self.getCultivationProgress(),
                    CultivationProgressionRules.maxCultivation(Realm.QI_REFINING, sub, self.getPhysique()));
        }
        return realmexp$qiRefiningLayer;
    }

    // Delegates to QiLayers for the shared qiLayer <-> layer mapping.
    @Unique
    private static SubStage realmexp$qiStageOf(long ql) {
        return QiLayers.qiStageOf(ql);
    }

    @Unique
    private static boolean realmexp$sameShape(int totalLayers) {
        return QiLayers.sameShape(totalLayers);
    }

    /**
     * When shapes match, qiLayer and the global layer are the same number. For example, 0 becomes
     * 1, and totalLayers + 5 becomes totalLayers.
     */
    @Unique
    private static long realmexp$qiLayerFor(int targetLayer, int totalLayers) {
        // Straight index, clamped to 1..totalLayers.
        return Math.max(1, Math.min(totalLayers, targetLayer));
    }

    /**
     * Returns the global layer given by qiLayer, or 0 when qiLayer cannot drive it (different grid shape,
     * no qiLayer, or the qiLayer stage doesn't match the current subStage).
     */
    @Unique
    private static int realmexp$followQiLayer(CultivationData self, int totalLayers) {
        // Any exception yields 0, so callers fall back to the stored mark or the estimate. With
        // totalLayers 9, a qiLayer of 12 is treated as 9 and used only if layer 9's sub-stage
        // matches the current one. A qiLayer of 0 gives 0.
        try {
            if (!realmexp$sameShape(totalLayers)) return 0;
            long qi = self.getQiLayer();
            // qiLayer is the layer (1..totalLayers); larger values are pinned to the global last layer.
            int ours = qi >= totalLayers ? totalLayers : (qi >= 1L ? (int) qi : 0);
            if (ours <= 0 || realmexp$subStageForLayer(ours, totalLayers) != self.getSubStage()) return 0;
            return ours;
        } catch (Throwable e) {
            return 0;
        }
    }

    /** Raise qiLayer to at least {@code target} — never lower it. */
    @Unique
    private static void realmexp$qiLayerAtLeast(CultivationData self, long target) {
        try {
            // Targets below 1 are ignored, and a failure in the getter or setter is swallowed.
            if (target >= 1L && self.getQiLayer() < target) self.setQiLayer(target);
        } catch (Throwable e) {
        }
    }

    @Override
    public int realmexp$peekQiRefiningLayer() {
        // -1 signals that layers do not apply, both here and in the total-layers peek.
        if (!RealmExpansionConfig.ENABLE_QI_REFINING_LAYERS.get()) {
            return -1;
        }
        CultivationData self = (CultivationData) (Object) this;
        if (self.getRealm() != Realm.QI_REFINING) {
            return -1;
        }
        int totalLayers = RealmExpansionConfig.LOCKED_PRESET.layerCount();
        // Peeking is not read-only: it may rewrite the mark through realmexp$layer.
        return realmexp$layer(self, totalLayers);
    }

    @Override
    public int realmexp$peekQiRefiningTotalLayers() {
        if (!RealmExpansionConfig.ENABLE_QI_REFINING_LAYERS.get()) {
            return -1;
        }
        CultivationData self = (CultivationData) (Object) this;
        if (self.getRealm() != Realm.QI_REFINING) {
            return -1;
        }
        return RealmExpansionConfig.LOCKED_PRESET.layerCount();
    }

    @Override
    public int realmexp$qiRefiningMark() {
        return realmexp$qiRefiningLayer;
    }

    @Override
    public void realmexp$setQiRefiningMark(int layer) {
        // Negative input is stored as 0, which the next resolution treats as a missing mark.
        realmexp$qiRefiningLayer = Math.max(0, layer);
    }

    /**
     * Intercepts getMaxCultivation() at relative-layer scope.
     * Returns layer requirement based on current LayerPreset.
     */
    @Inject(method = "getMaxCultivation()J", at = @At("RETURN"), cancellable = true, remap = false)
    private void realmexp$scaleMaxCultivation(CallbackInfoReturnable<Long> cir) {
        // Injecting at RETURN lets the original maximum be computed first. When layers are off or
        // the realm differs, that value passes through untouched.
        if (!RealmExpansionConfig.ENABLE_QI_REFINING_LAYERS.get()) {
            return;
        }
        CultivationData self = (CultivationData) (Object) this;
        if (self.getRealm() != Realm.QI_REFINING) {
            return;
        }

        LayerPreset preset = RealmExpansionConfig.LOCKED_PRESET;
        int totalLayers = preset.layerCount();

        int layer = realmexp$layer(self, totalLayers);

        // The sub-stage and in-stage index come from the resolved global layer, so the requirement
        // matches the mark that realmexp$layer just fixed.
        SubStage subStage = realmexp$subStageForLayer(layer, totalLayers);
        int layerInStage = realmexp$layerInStage(layer, totalLayers);
        int stageLayerCount = MonotonicLayerCalculator.getLayerCountForSubStage(subStage, totalLayers);

        Physique physique = self.getPhysique();

        // Counted Peak: each step's requirement comes from peakSteps; eternal Peak derives it from the
        // original value, qiLayer and the last step.
        if (subStage == SubStage.PEAK && QiLayers.counted(self)) {
            long[] steps = QiLayers.peakSteps(self);
            long qi = QiLayers.qiLayer(self);
            if (QiLayers.eternal(self)) {
                long found = cir.getReturnValueJ();
                // The eternal case starts from the original maximum and combines it with qiLayer
                // and the last configured step.
                cir.setReturnValue(QiLayers.Rules.eternalRequirement(found, qi, steps[steps.length - 1]));
                return;
            }
            int step = QiLayers.peakStep(self);
            // A peak step outside 1..steps.length falls through to the general chain instead of
            // indexing out of bounds.
            if (step >= 1 && step <= steps.length) {
                cir.setReturnValue(Math.max(1L, steps[step - 1]));
                return;
            }
        }

        Long chosen = RealmTotalScaler.layerRequirement(
                Realm.QI_REFINING,
                subStage,
                layerInStage,
                stageLayerCount,
                totalLayers,
                physique
        );
        // A null result means the scaler has no figure for this layer, so the next source is
        // tried.
        if (chosen != null) {
            cir.setReturnValue(chosen);
            return;
        }

        if (RealmExpansionConfig.ENABLE_AUTO_SCALING.get()) {
            // Auto scaling is driven by the global layer index, unlike the formulas around it,
            // which use the position within the stage.
            long autoScaled = AutoScalingCalculator.compute(
                    Realm.QI_REFINING,
                    layer,
                    totalLayers,
                    RealmExpansionConfig.AUTO_SCALING_SEED_REQUIREMENT.get(),
                    RealmExpansionConfig.AUTO_SCALING_LAYER_STEP_RATE.get(),
                    RealmExpansionConfig.AUTO_SCALING_SUBSTAGE_STEP_RATE.get(),
                    RealmExpansionConfig.AUTO_SCALING_REALM_STEP_RATE.get()
            );
            cir.setReturnValue(autoScaled);
            return;
        }

        if (subStage == SubStage.PEAK) {
            // The Peak step is derived from the LATE stage's layer count, floored at 1 so a preset
            // with no LATE layers still gives a divisor.
            int lateLayers = MonotonicLayerCalculator.getLayerCountForSubStage(SubStage.LATE, totalLayers);
            long peakReq = MonotonicLayerCalculator.calculatePeakStep(
                    Realm.QI_REFINING,
                    layerInStage,
                    stageLayerCount,
                    Math.max(1, lateLayers),
                    physique
            );
            cir.setReturnValue(Math.max(1L, peakReq));
            return;
        }
        long req = MonotonicLayerCalculator.calculateLayerRequirement(
                Realm.QI_REFINING,
                subStage,
                layerInStage,
                stageLayerCount,
                physique
        );
        // Both fallbacks floor the requirement at 1, so the maximum is never zero or negative.
        cir.setReturnValue(Math.max(1L, req));
    }

    /**
     * Within a sub-stage, advances one layer and cancels vanilla advanceOnSuccess().
     * On the sub-stage's last layer, the mark moves on and vanilla advanceOnSuccess() still runs.
     */
    @Inject(method = "advanceOnSuccess()V", at = @At("HEAD"), cancellable = true, remap = false)
    private void realmexp$advanceOnSuccess(CallbackInfo ci) {
        if (!RealmExpansionConfig.ENABLE_QI_REFINING_LAYERS.get()) {
            return;
        }
        CultivationData self = (CultivationData) (Object) this;
        if (self.getRealm() != Realm.QI_REFINING) {
            return;
        }
        // Peak is left untouched here.
        if (self.getSubStage() == SubStage.PEAK) {
            return;
        }

        LayerPreset preset = RealmExpansionConfig.LOCKED_PRESET;
        int totalLayers = preset.layerCount();

        int layer = realmexp$layer(self, totalLayers);
        SubStage subStage = realmexp$subStageForLayer(layer, totalLayers);

        int layerInStage = realmexp$layerInStage(layer, totalLayers);
        // For example, with 3 layers in the stage, layerInStage 3 takes the boundary branch, while
        // layers 1 and 2 advance within the stage.
        int stageLayerCount = MonotonicLayerCalculator.getLayerCountForSubStage(subStage, totalLayers);

        // Check if exceeding subStage layer count (last layer of stage)
        if (layerInStage >= stageLayerCount) {
            // Exceeded → advance to next global layer
            realmexp$qiRefiningLayer = layer + 1;
            // The boundary branch does not cancel, so the original method still runs and performs
            // the sub-stage change after the mark has moved on.
            RealmExpansionLog.advanced(Realm.QI_REFINING, layer, layer + 1, totalLayers, false);
            // Lift qiLayer to just below the next sub-stage's first layer; vanilla handles the stage change.
            realmexp$syncQiLayerBelow(self, realmexp$subStageForLayer(layer + 1, totalLayers));
            return;
        }

        // Not exceeded → advance within subStage (layer++), zero cultivation
        realmexp$qiRefiningLayer = layer + 1;
        RealmExpansionLog.advanced(Realm.QI_REFINING, layer, layer + 1, totalLayers, false);
        // Progress is reset here because the original method, which would otherwise handle it, is
        // cancelled below.
        self.setCultivationProgress(0L);
        // qiLayer follows the layer number when the grid shapes match (straight index).
        if (realmexp$sameShape(totalLayers)) {
            // qiLayer only follows the mark when the grid shapes match, and it is never lowered.
            realmexp$qiLayerAtLeast(self, realmexp$qiLayerFor(layer + 1, totalLayers));
        }
        RollSpent.spend(self);
        // Per-layer payouts; 0 disables each. The attribute gain is also recorded in LayerPayout.
        double bonusYears = RealmExpansionConfig.QI_REFINING_LAYER_LIFESPAN_BONUS_YEARS.get();
        if (bonusYears > 0.0) {
            // The lifespan bonus is applied as a negative bone-age change.
            self.addBoneAge(-bonusYears);
        }
        int attributeGain = RealmExpansionConfig.QI_REFINING_LAYER_ATTRIBUTE_GAIN.get();
        if (attributeGain > 0) {
            self.addAllZhenyuanAttributes(attributeGain);
            // The attribute gain is recorded only after it has been applied, and only when it is
            // positive.
            LayerPayout.record(self, LayerPayout.allAttributes(attributeGain));
        }
        int zhenyuanReward = RealmExpansionConfig.QI_REFINING_LAYER_ZHENYUAN_REWARD.get();
        if (zhenyuanReward > 0) {
            self.addUnallocatedZhenyuan(zhenyuanReward);
        }
        // Cancelling keeps the original method from also advancing the sub-stage during an
        // in-stage step.
        ci.cancel();
    }

    /**
     * When a stage boundary is crossed, lift qiLayer to the layer just below the next stage's first layer
     * (falling back to the legacy layer when QiLayers has none). Never lowers qiLayer.
     */
    @Unique
    private static void realmexp$syncQiLayerBelow(CultivationData self, SubStage next) {
        try {
            // For example, if the next stage starts at 4, qiLayer is raised to 3 when it is lower.
            // If neither QiLayers nor the legacy layer gives a first layer of at least 2, nothing
            // changes.
            long first = QiLayers.firstOf(next);
            if (first < 1L) {
                first = ProgressionState.legacyLayer(next);
            }
            long below = first - 1L;
            if (below >= 1L && self.getQiLayer() < below) {
                self.setQiLayer(below);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * A HEAD cancel returns before this point, so this only runs after the original body
     * completes: at a stage boundary, or when entering Qi Refining.
     */
    @Inject(method = "advanceOnSuccess()V", at = @At("TAIL"), remap = false)
    private void realmexp$initLayerOnFreshEntry(CallbackInfo ci) {
        if (!RealmExpansionConfig.ENABLE_QI_REFINING_LAYERS.get()) {
            return;
        }
        CultivationData self = (CultivationData) (Object) this;
        if (self.getRealm() != Realm.QI_REFINING) {
            return;
        }
        // Only initialize when we don't have a layer yet
        if (realmexp$qiRefiningLayer == 0) {
            realmexp$qiRefiningLayer = 1;
            int totalLayers = RealmExpansionConfig.LOCKED_PRESET.layerCount();
            RealmExpansionLog.advanced(Realm.QI_REFINING, 0, 1, totalLayers, true);
        }
    }

    /**
     * Serialize qiRefiningLayer to NBT, for both serializeNBT() and serializeNBTForClient().
     * The same key is read by deserializeNBT(); a field absent on old saves reads back as 0.
     */
    @Inject(method = {"serializeNBT()Lnet/minecraft/nbt/CompoundTag;",
                      "serializeNBTForClient()Lnet/minecraft/nbt/CompoundTag;"}, at = @At("RETURN"), remap = false)
    private void realmexp$writeLayer(CallbackInfoReturnable<CompoundTag> cir) {
        // The tag returned by the original method is changed in place, so both the full and the
        // client payloads carry the layer.
        CompoundTag tag = cir.getReturnValue();
        if (tag != null) {
            // Prefer the layer derived from qiLayer when it applies.
            int out = realmexp$qiRefiningLayer;
            try {
                CultivationData self = (CultivationData) (Object) this;
                if (RealmExpansionConfig.ENABLE_QI_REFINING_LAYERS.get()
                        && self.getRealm() == Realm.QI_REFINING) {
                    int followed = realmexp$followQiLayer(self, RealmExpansionConfig.LOCKED_PRESET.layerCount());
                    if (followed > 0) {
                        out = followed;
                    }
                }
            } catch (Throwable e) {
            }
            // The layer is stored under the key that realmexp$readLayer looks for.
            tag.m_128405_("realmexp_qiRefiningLayer", out);
        }
    }

    /**
     * Deserialize qiRefiningLayer from NBT.
     */
    @Inject(method = "deserializeNBT(Lnet/minecraft/nbt/CompoundTag;)V", at = @At("TAIL"), remap = false)
    private void realmexp$readLayer(CompoundTag tag, CallbackInfo ci) {
        // A null tag or a missing key gives 0, so the next resolution rebuilds the mark from
        // progress.
        realmexp$qiRefiningLayer = (tag != null && tag.m_128441_("realmexp_qiRefiningLayer"))
            ? tag.m_128451_("realmexp_qiRefiningLayer")
            : 0; // 0 = not attached yet

        // Saves without "ProgressionV2": raise qiLayer to the saved layer when it is valid and its stage
        // matches the current non-Peak subStage.
        try {
            CultivationData self = (CultivationData) (Object) this;
            int total = RealmExpansionConfig.LOCKED_PRESET.layerCount();
            int ours = realmexp$qiRefiningLayer;
            // Only tags without ProgressionV2 and with a mark in 1..total are fixed up; otherwise
            // the loaded qiLayer is kept as is.
            if (tag == null || tag.m_128441_("ProgressionV2") || ours <= 0 || ours > total) return;
            if (!RealmExpansionConfig.ENABLE_QI_REFINING_LAYERS.get()
                    || self.getRealm() != Realm.QI_REFINING) return;
            // Lifting qiLayer only makes sense when its numbering matches the layer grid. For
            // example, a saved layer 4 in the current non-Peak stage raises a qiLayer of 2 to 4.
            if (!realmexp$sameShape(total)) return;
            SubStage stage = realmexp$subStageForLayer(ours, total);
            // Peak keeps its own qiLayer.
            if (stage == SubStage.PEAK || stage != self.getSubStage()) return;
            // Never lowers a qiLayer that is already at or above the saved layer.
            realmexp$qiLayerAtLeast(self, realmexp$qiLayerFor(ours, total));
        } catch (Throwable e) {
            // best-effort fix-up; never interfere with load
        }
    }
}
