/*
 * Keeps a global layer counter for the Foundation Building realm and layers it over the base mod's
 * sub-stages, so one realm splits into many small steps. Every read goes through realmexp$layer,
 * which rebuilds the counter from the current sub-stage and progress when it is unset, out of
 * range or disagrees with the sub-stage. The counter drives the replaced getMaxCultivation value.
 * The HEAD hook on advanceOnSuccess moves it forward, while the TAIL hook sets it to 1 on first
 * entry. The NBT hooks save it and load it back.
 */
package com.teldavo.realmexpansion.mixin;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.CultivationProgressionRules;
import com.teldavo.cultivation.cultivation.Physique;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.realmexpansion.IFoundationLayerInfo;
import com.teldavo.realmexpansion.LayerPayout;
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

@Mixin(CultivationData.class)
public abstract class CultivationDataFoundationLayerMixin implements IFoundationLayerInfo {
    // 筑基期的全局层号（从 1 开始，0 表示尚未初始化）。
    @Unique private int realmexp$foundationBuildingLayer = 0;

    /** 取层号对应的 sub-stage。 */
    @Unique private static SubStage realmexp$subStageForLayer(int layer, int totalLayers) {
        // The calculator packs the sub-stage at index 0 and the layer within that stage at index
        // 1, so the casts here and in realmexp$layerInStage depend on that order.
        Object[] result = MonotonicLayerCalculator.getSubStageFromGlobalLayer(layer, totalLayers);
        return (SubStage) result[0];
    }

    @Unique private static int realmexp$layerInStage(int layer, int totalLayers) {
        Object[] result = MonotonicLayerCalculator.getSubStageFromGlobalLayer(layer, totalLayers);
        return (Integer) result[1];
    }

    /** 按当前修为占原版上限的比例估算 sub-stage 内的层，返回全局层号。 */
    @Unique private static int realmexp$estimateLayerInStage(CultivationData self, SubStage sub, int totalLayers) {
        // Progress is mapped linearly onto the stage's layers. Example: 3 layers, vanilla cap
        // 1000, progress 500 gives frac 0.5, floor(1.5) = 1 and layer-in-stage 2. Full or
        // over-full progress clamps to 1.0, and a zero cap gives frac 0, so layer 1.
        int stageLayerCount = MonotonicLayerCalculator.getLayerCountForSubStage(sub, totalLayers);
        Physique physique = self.getPhysique();
        long vanillaFull = CultivationProgressionRules.maxCultivation(
                Realm.FOUNDATION_BUILDING, sub, physique);
        long progress = self.getCultivationProgress();
        double frac = vanillaFull > 0
                ? Math.min(1.0, Math.max(0.0, (double) progress / (double) vanillaFull))
                : 0.0;
        // Without the min, frac 1.0 would give offset = stageLayerCount, which is one layer past
        // the stage.
        int offset = Math.min((int) Math.floor(frac * stageLayerCount), stageLayerCount - 1);
        int layerInStage = offset + 1;
        return MonotonicLayerCalculator.getGlobalLayerIndex(sub, layerInStage, totalLayers);
    }

    /** 单一读层入口：层号无效或与 sub-stage 不符时自愈，再返回层号。 */
    @Unique private int realmexp$layer(CultivationData self, int totalLayers) {
        // A value of 0 means the counter is unset, for example after loading a save without the
        // key. Any mismatch with the real sub-stage makes the counter follow the base mod's
        // sub-stage rather than its own stored number.
        if (realmexp$foundationBuildingLayer <= 0
                || realmexp$foundationBuildingLayer > totalLayers
                || realmexp$subStageForLayer(realmexp$foundationBuildingLayer, totalLayers) != self.getSubStage()) {

            int stale = realmexp$foundationBuildingLayer;
            SubStage sub = self.getSubStage();
            int resolved;
            // PEAK is resolved to the last global layer. Other sub-stages are estimated from
            // progress.
            if (sub == SubStage.PEAK) {
                resolved = totalLayers;
            } else {
                resolved = realmexp$estimateLayerInStage(self, sub, totalLayers);
            }
            realmexp$foundationBuildingLayer = resolved;
            RealmExpansionLog.selfHeal(Realm.FOUNDATION_BUILDING, stale, resolved, totalLayers,
                    sub, self.getCultivationProgress(),
                    CultivationProgressionRules.maxCultivation(Realm.FOUNDATION_BUILDING, sub, self.getPhysique()));
        }
        return realmexp$foundationBuildingLayer;
    }

    @Override
    public int realmexp$peekFoundationLayer() {
        // -1 tells callers there is no layer info, either because the feature is off or because
        // the player is outside Foundation Building. Reading can also self-heal and overwrite the
        // stored counter.
        if (!RealmExpansionConfig.ENABLE_FOUNDATION_BUILDING_LAYERS.get()) return -1;
        CultivationData self = (CultivationData) (Object) this;
        if (self.getRealm() != Realm.FOUNDATION_BUILDING) return -1; 
        int totalLayers = RealmExpansionConfig.LOCKED_PRESET
                .layerCount();
        return realmexp$layer(self, totalLayers);
    }

    @Override
    public int realmexp$peekFoundationTotalLayers() {
        if (!RealmExpansionConfig.ENABLE_FOUNDATION_BUILDING_LAYERS.get()) return -1;
        CultivationData self = (CultivationData) (Object) this;
        if (self.getRealm() != Realm.FOUNDATION_BUILDING) return -1;
        return RealmExpansionConfig.LOCKED_PRESET.layerCount();
    }

    /**
     * 筑基期按当前层替换 getMaxCultivation 的返回值。
     */
    @Inject(method = "getMaxCultivation()J", at = @At("RETURN"), cancellable = true, remap = false)
    private void realmexp$scaleMaxCultivation(CallbackInfoReturnable<Long> cir) {
        // This runs at RETURN, so the base value is already computed. Each early return leaves
        // that value unchanged.
        if (!RealmExpansionConfig.ENABLE_FOUNDATION_BUILDING_LAYERS.get()) return;

        CultivationData self = (CultivationData) (Object) this;
        if (self.getRealm() != Realm.FOUNDATION_BUILDING) return;

        LayerPreset preset = RealmExpansionConfig.LOCKED_PRESET;
        int totalLayers = preset.layerCount();
        int layer = realmexp$layer(self, totalLayers);
        SubStage subStage = realmexp$subStageForLayer(layer, totalLayers);
        int layerInStage = realmexp$layerInStage(layer, totalLayers);
        int stageLayerCount = MonotonicLayerCalculator.getLayerCountForSubStage(subStage, totalLayers);
        Physique physique = self.getPhysique();

        // 优先使用按 (境界, 层) 给出的需求值。
        Long chosen = RealmTotalScaler.layerRequirement(
                Realm.FOUNDATION_BUILDING, subStage, layerInStage, stageLayerCount, totalLayers, physique);
        if (chosen != null) {
            cir.setReturnValue(chosen);
            return;
        }
        if (RealmExpansionConfig.ENABLE_AUTO_SCALING.get()) {
            long autoScaled = AutoScalingCalculator.compute(
                    Realm.FOUNDATION_BUILDING, layer, totalLayers,
                    RealmExpansionConfig.AUTO_SCALING_SEED_REQUIREMENT.get(),
                    RealmExpansionConfig.AUTO_SCALING_LAYER_STEP_RATE.get(),
                    RealmExpansionConfig.AUTO_SCALING_SUBSTAGE_STEP_RATE.get(),
                    RealmExpansionConfig.AUTO_SCALING_REALM_STEP_RATE.get());
            cir.setReturnValue(autoScaled);
        } else if (subStage == SubStage.PEAK) {
            long peakReq = MonotonicLayerCalculator.calculatePeakRequirement(
                    Realm.FOUNDATION_BUILDING, stageLayerCount, physique);
            cir.setReturnValue(Math.max(1L, peakReq));
        } else {
            long req = MonotonicLayerCalculator.calculateLayerRequirement(
                    Realm.FOUNDATION_BUILDING, subStage, layerInStage, stageLayerCount, physique);
            cir.setReturnValue(Math.max(1L, req));
        }
    }

    @Inject(method = "advanceOnSuccess()V", at = @At("HEAD"), cancellable = true, remap = false)
    private void realmexp$advanceOnSuccess(CallbackInfo ci) {
        // At HEAD, returning without cancel lets the original method run unchanged. That happens
        // when the feature is off, the realm differs or the sub-stage is PEAK.
        if (!RealmExpansionConfig.ENABLE_FOUNDATION_BUILDING_LAYERS.get()) return;

        CultivationData self = (CultivationData) (Object) this;
        if (self.getRealm() != Realm.FOUNDATION_BUILDING) return;

        if (self.getSubStage() == SubStage.PEAK) return;

        LayerPreset preset = RealmExpansionConfig.LOCKED_PRESET;
        int totalLayers = preset.layerCount();
        int layer = realmexp$layer(self, totalLayers);

        SubStage subStage = realmexp$subStageForLayer(layer, totalLayers);
        int layerInStage = realmexp$layerInStage(layer, totalLayers);
        int stageLayerCount = MonotonicLayerCalculator.getLayerCountForSubStage(subStage, totalLayers);

        // On the stage's last layer the counter still moves forward, and the original method then
        // advances the sub-stage. Example: a 3-layer stage at global layer 3 becomes 4. If the
        // calculator maps 4 to a different sub-stage than the one the base mod reaches, the next
        // read re-estimates it.
        if (layerInStage >= stageLayerCount) {
            realmexp$foundationBuildingLayer = layer + 1;
            RealmExpansionLog.advanced(Realm.FOUNDATION_BUILDING,
                    layer, layer + 1, totalLayers, false);

            // sub-stage 内最后一层：不拦截，交给原方法推进 sub-stage。
            return;
        }

        // This is a layer inside a stage, so the base mod's sub-stage stays the same and only the
        // counter moves.
        realmexp$foundationBuildingLayer = layer + 1;
        RealmExpansionLog.advanced(Realm.FOUNDATION_BUILDING,
                layer, layer + 1, totalLayers, false);

        // 层内推进：清零进度、发放层奖励，并拦截原方法。
        self.setCultivationProgress(0L);
        RollSpent.spend(self);
        double bonusYears = RealmExpansionConfig.FOUNDATION_BUILDING_LAYER_LIFESPAN_BONUS_YEARS.get();
        if (bonusYears > 0) {
            // The bonus is passed as a negative amount, which lowers bone age.
            self.addBoneAge(-bonusYears);
        }
        int attributeGain = RealmExpansionConfig.FOUNDATION_BUILDING_LAYER_ATTRIBUTE_GAIN.get();
        if (attributeGain > 0) {
            self.addAllZhenyuanAttributes(attributeGain);
            // Only the attribute gain is recorded with LayerPayout. The zhenyuan reward below is
            // not.
            LayerPayout.record(self, LayerPayout.allAttributes(attributeGain));
        }
        int zhenyuanReward = RealmExpansionConfig.FOUNDATION_BUILDING_LAYER_ZHENYUAN_REWARD.get();
        if (zhenyuanReward > 0) {
            self.addUnallocatedZhenyuan(zhenyuanReward);
        }
        
        // Cancelling skips the original method and its sub-stage advance. It also skips the TAIL
        // hook below, which is reached only when the original runs to completion.
        ci.cancel();
    }

    // 刚进入筑基期且层号未初始化时，从第 1 层开始。
    @Inject(method = "advanceOnSuccess()V", at = @At("TAIL"), remap = false)
    private void realmexp$initLayerOnFreshEntry(CallbackInfo ci) {
        // This only fires when the counter is still 0 after the original method has run, such as
        // on entry from an earlier realm. Counters that are already set are never reset.
        if (!RealmExpansionConfig.ENABLE_FOUNDATION_BUILDING_LAYERS.get()) return;
        CultivationData self = (CultivationData) (Object) this;
        if (self.getRealm() == Realm.FOUNDATION_BUILDING && realmexp$foundationBuildingLayer == 0) {
            realmexp$foundationBuildingLayer = 1;
            int totalLayers = RealmExpansionConfig.LOCKED_PRESET.layerCount();
            RealmExpansionLog.advanced(Realm.FOUNDATION_BUILDING,
                    0, 1, totalLayers, true);
        }
    }

    // 层号同时写入服务端存档与客户端同步数据。
    @Inject(method = {"serializeNBT()Lnet/minecraft/nbt/CompoundTag;", "serializeNBTForClient()Lnet/minecraft/nbt/CompoundTag;"}, at = @At("RETURN"), remap = false)
    private void realmexp$writeLayer(CallbackInfoReturnable<CompoundTag> cir) {
        CompoundTag tag = cir.getReturnValue();
        // The layer is attached to the tag returned for both the server save and the client sync.
        // A null tag is skipped.
        if (tag != null) {
            tag.m_128405_("realmexp_foundationBuildingLayer", realmexp$foundationBuildingLayer);
        }
    }

    @Inject(method = "deserializeNBT(Lnet/minecraft/nbt/CompoundTag;)V", at = @At("TAIL"), remap = false)
    private void realmexp$readLayer(CompoundTag tag, CallbackInfo ci) {
        // A null tag or a missing key leaves the counter at 0, which realmexp$layer then treats as
        // unset and rebuilds from progress.
        realmexp$foundationBuildingLayer = tag != null && tag.m_128441_("realmexp_foundationBuildingLayer") 
        ? tag.m_128451_("realmexp_foundationBuildingLayer") : 0;
    }

}
