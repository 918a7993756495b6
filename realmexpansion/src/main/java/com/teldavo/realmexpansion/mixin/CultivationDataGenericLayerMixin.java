/*
 * Keeps a layer number per realm on each cultivation record and, for realms enabled in
 * GENERIC_REALM_LAYERS, uses it to override the cultivation cap and the success-advance step.
 * Every read goes through realmexp$layer, which rebuilds a layer from current progress whenever
 * the stored one is missing, out of range or sits in another sub-stage than the record. The cap
 * hook takes its value from the exact-total scaler, then auto scaling, then the layer curve. The
 * HEAD advance hook either steps within a sub-stage and cancels the original, or moves the layer
 * and lets the original change the sub-stage. A TAIL hook seeds layer 1 on fresh entry, and the
 * map travels through NBT under one key per configured realm.
 */
package com.teldavo.realmexpansion.mixin;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.CultivationProgressionRules;
import com.teldavo.cultivation.cultivation.Physique;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.realmexpansion.IGenericLayerInfo;
import com.teldavo.realmexpansion.LayerPayout;
import com.teldavo.realmexpansion.PeakIntent;
import com.teldavo.realmexpansion.RealmExpansionLog;
import com.teldavo.realmexpansion.RollSpent;
import com.teldavo.realmexpansion.config.AutoScalingCalculator;
import com.teldavo.realmexpansion.config.LayerPreset;
import com.teldavo.realmexpansion.config.MonotonicLayerCalculator;
import com.teldavo.realmexpansion.config.RealmExpansionConfig;
import com.teldavo.realmexpansion.config.RealmTotalScaler;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 通用层数注入：对 GENERIC_REALM_LAYERS 中启用的境界，用本 mixin 记录的层数重定向
 * getMaxCultivation 与 advanceOnSuccess。
 * <p>
 * 各境界的层数随 NBT 持久化（serializeNBT / serializeNBTForClient / deserializeNBT）。
 */
@Mixin(CultivationData.class)
public abstract class CultivationDataGenericLayerMixin implements IGenericLayerInfo {

    /**
     * Global 1-based layer index per realm, counted across all sub-stages of that realm. Entries
     * that are absent or not positive count as unknown and are rebuilt on the next read.
     */
    @Unique
    private final EnumMap<Realm, Integer> realmexp$layer = new EnumMap<>(Realm.class);

    /** 全局层号对应的小境界。 */
    @Unique
    private static SubStage realmexp$subStageForLayer(int layer, int totalLayers) {
        // Index 0 of the calculator's result array holds the sub-stage and index 1 holds the
        // position inside it, so both helpers call the same calculator and only read different
        // slots.
        Object[] result = MonotonicLayerCalculator.getSubStageFromGlobalLayer(layer, totalLayers);
        return (SubStage) result[0];
    }

    /** 当前层数在其小境界内的 1 起序号。 */
    @Unique
    private static int realmexp$layerInStage(int layer, int totalLayers) {
        Object[] result = MonotonicLayerCalculator.getSubStageFromGlobalLayer(layer, totalLayers);
        return (Integer) result[1];
    }

    /**
     * 从当前已填修为反算层内进度，返回全局层号。
     */
    @Unique
    private static int realmexp$estimateLayerInStage(CultivationData self, Realm realm, SubStage sub, int totalLayers) {
        // Maps how full the original cap is onto this sub-stage's layers. Example: 6 layers in the
        // sub-stage and progress 500 of 1000 give frac 0.5 and offset floor(3.0) = 3, which is the
        // 4th layer of the sub-stage, then turned into a global index.
        int stageLayerCount = MonotonicLayerCalculator.getLayerCountForSubStage(sub, totalLayers);
        Physique physique = self.getPhysique();
        long vanillaFull = CultivationProgressionRules.maxCultivation(realm, sub, physique);
        long progress = self.getCultivationProgress();
        // A zero or negative original cap yields frac 0, the first layer of the sub-stage, and the
        // clamp to 0..1 keeps overfilled progress inside the sub-stage.
        double frac = vanillaFull > 0L
                ? Math.min(1.0, Math.max(0.0, (double) progress / (double) vanillaFull)) : 0.0;
        // The min keeps a full bar on the last layer rather than one past it: 6 layers at frac 1.0
        // give floor 6, clamped to 5, which is layer 6.
        int offset = Math.min((int) Math.floor(frac * stageLayerCount), stageLayerCount - 1);
        int layerInStage = offset + 1;
        return MonotonicLayerCalculator.getGlobalLayerIndex(sub, layerInStage, totalLayers);
    }

    /**
     * 自愈刻度尺：层数记录缺失、越界或与当前小境界不符时，用
     * `当前进度分位 × 该小境界层数` 反算一个粗略层数、回写，并记录日志。
     */
    @Unique
    private int realmexp$layer(CultivationData self, Realm realm, int totalLayers) {
        Integer current = realmexp$layer.get(realm);
        // The stored value is kept only when it lies in 1..totalLayers and maps to the record's
        // current sub-stage. A record whose sub-stage moved without the layer following fails this
        // check and gets re-estimated.
        if (current != null && current > 0 && current <= totalLayers
                && realmexp$subStageForLayer(current, totalLayers) == self.getSubStage()) {
            return current;
        }
        int stale = current == null ? 0 : current;
        SubStage sub = self.getSubStage();
        int resolved = realmexp$estimateLayerInStage(self, realm, sub, totalLayers);
        // Writing the estimate back makes later reads take the fast path, so one mismatch is
        // healed and logged once rather than on every call.
        realmexp$layer.put(realm, resolved);
        RealmExpansionLog.selfHeal(realm, stale, resolved, totalLayers, sub,
                self.getCultivationProgress(), CultivationProgressionRules.maxCultivation(realm, sub, self.getPhysique()));
        return resolved;
    }

    @Override
    public int realmexp$peekGenericLayer(Realm realm) {
        RealmExpansionConfig.RealmLayerSettings settings = RealmExpansionConfig.GENERIC_REALM_LAYERS.get(realm);
        if (settings != null && settings.enable.get()) {
            CultivationData self = (CultivationData) (Object) this;
            // Layers are reported only for the realm the record is in now; other realms,
            // unconfigured realms and disabled realms all answer -1. A reported layer may have
            // just been healed and written into the map.
            if (self.getRealm() != realm) {
                return -1;
            }
            int totalLayers = RealmExpansionConfig.LOCKED_PRESET.layerCount();
            return realmexp$layer(self, realm, totalLayers);
        }
        return -1;
    }

    @Override
    public int realmexp$peekGenericTotalLayers(Realm realm) {
        RealmExpansionConfig.RealmLayerSettings settings = RealmExpansionConfig.GENERIC_REALM_LAYERS.get(realm);
        if (settings != null && settings.enable.get()) {
            CultivationData self = (CultivationData) (Object) this;
            if (self.getRealm() != realm) {
                return -1;
            }
            return RealmExpansionConfig.LOCKED_PRESET.layerCount();
        }
        return -1;
    }

    @Override
    public Map<Realm, Integer> realmexp$genericMarks() {
        // The caller gets its own EnumMap, so changing it does not touch the live layers.
        return new EnumMap<>(realmexp$layer);
    }

    @Override
    public void realmexp$setGenericMarks(Map<Realm, Integer> layers) {
        // Replaces rather than merges. Null input leaves the map empty, and null keys, null values
        // or values of zero or below are dropped, so those realms heal on their next read.
        realmexp$layer.clear();
        if (layers == null) {
            return;
        }
        for (Map.Entry<Realm, Integer> e : layers.entrySet()) {
            if (e.getKey() != null && e.getValue() != null && e.getValue() > 0) {
                realmexp$layer.put(e.getKey(), e.getValue());
            }
        }
    }

    /* ---------------------------- 层数重定向 ---------------------------- */

    @Inject(
            method = "getMaxCultivation()J",
            at = @At("RETURN"),
            cancellable = true,
            remap = false
    )
    private void realmexp$scaleMaxCultivation(CallbackInfoReturnable<Long> cir) {
        CultivationData self = (CultivationData) (Object) this;
        Realm realm = self.getRealm();
        RealmExpansionConfig.RealmLayerSettings settings = RealmExpansionConfig.GENERIC_REALM_LAYERS.get(realm);
        if (settings == null || !settings.enable.get()) {
            return;
        }

        LayerPreset preset = RealmExpansionConfig.LOCKED_PRESET;
        int totalLayers = preset.layerCount();
        // Healing first guarantees the sub-stage derived below matches the record's sub-stage.
        int layer = realmexp$layer(self, realm, totalLayers);
        SubStage subStage = realmexp$subStageForLayer(layer, totalLayers);
        int layerInStage = realmexp$layerInStage(layer, totalLayers);
        int stageLayerCount = MonotonicLayerCalculator.getLayerCountForSubStage(subStage, totalLayers);
        Physique physique = self.getPhysique();

        // 1) 精确总量接管。
        Long chosen = RealmTotalScaler.layerRequirement(
                realm, subStage, layerInStage, stageLayerCount, totalLayers, physique
        );
        // A null means the scaler has no figure for this layer, and control falls through to the
        // next source.
        if (chosen != null) {
            cir.setReturnValue(chosen);
            return;
        }

        // 2) 自动缩放（仅 ENABLE_AUTO_SCALING 开启时生效）。
        if (RealmExpansionConfig.ENABLE_AUTO_SCALING.get()) {
            // Unlike the other two sources, auto scaling is driven by the global layer index and
            // the configured rates, not by the position inside the sub-stage.
            long autoScaled = AutoScalingCalculator.compute(
                    realm,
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

        // 3) 回退：按层数曲线计算。
        if (subStage == SubStage.PEAK) {
            // PEAK layers are priced with the LATE sub-stage's layer count as an extra input. The
            // Math.max(1, ...) keeps a zero LATE count out of the calculator.
            int lateLayers = MonotonicLayerCalculator.getLayerCountForSubStage(SubStage.LATE, totalLayers);
            long peakReq = MonotonicLayerCalculator.calculatePeakStep(
                    realm, layerInStage, stageLayerCount, Math.max(1, lateLayers), physique
            );
            // Both curve results are floored at 1, so the cap is never zero or negative.
            cir.setReturnValue(Math.max(1L, peakReq));
            return;
        }
        long req = MonotonicLayerCalculator.calculateLayerRequirement(
                realm, subStage, layerInStage, stageLayerCount, physique
        );
        cir.setReturnValue(Math.max(1L, req));
    }

    /* ---------------------------- 层数推进（接管 advanceOnSuccess） ---------------------------- */

    @Inject(method = "advanceOnSuccess()V", at = @At("HEAD"), cancellable = true, remap = false)
    private void realmexp$advanceOnSuccess(CallbackInfo ci) {
        CultivationData self = (CultivationData) (Object) this;
        Realm realm = self.getRealm();
        RealmExpansionConfig.RealmLayerSettings settings = RealmExpansionConfig.GENERIC_REALM_LAYERS.get(realm);
        if (settings == null || !settings.enable.get()) {
            return;
        }

        LayerPreset preset = RealmExpansionConfig.LOCKED_PRESET;
        int totalLayers = preset.layerCount();
        // Healed here too, so an advance always starts from a layer that matches the current
        // sub-stage.
        int layer = realmexp$layer(self, realm, totalLayers);

        // 巅峰且已到最后一层，或巅峰意图为离开：不推进层数，交回原逻辑。
        if (self.getSubStage() == SubStage.PEAK && (layer >= totalLayers
                || PeakIntent.pinnedKind(self) == PeakIntent.Kind.LEAVE)) {
            return;
        }

        SubStage subStage = realmexp$subStageForLayer(layer, totalLayers);
        int layerInStage = realmexp$layerInStage(layer, totalLayers);
        int stageLayerCount = MonotonicLayerCalculator.getLayerCountForSubStage(subStage, totalLayers);

        // On the last layer of a non-PEAK sub-stage the layer steps to the next global index,
        // which the calculator places in the following sub-stage. The hook returns without
        // cancelling, so the original changes the sub-stage and the heal check still finds the two
        // in step.
        if (subStage != SubStage.PEAK && layerInStage >= stageLayerCount) {
            // 本小境界层数满：层数 +1，小境界推进交回原逻辑。
            realmexp$layer.put(realm, layer + 1);
            RealmExpansionLog.advanced(realm, layer, layer + 1, totalLayers, false);
            return;
        }

        // 层内推进：层数 +1，修为清零，发放寿元/属性/真元奖励，并取消原逻辑。
        realmexp$layer.put(realm, layer + 1);
        RealmExpansionLog.advanced(realm, layer, layer + 1, totalLayers, false);
        self.setCultivationProgress(0L);
        RollSpent.spend(self);
        double bonusYears = settings.lifespanBonusYears.get();
        if (bonusYears > 0.0D) {
            // The lifespan reward is applied as a negative bone-age change.
            self.addBoneAge(-bonusYears);
        }
        int attributeGain = settings.attributeGain.get();
        if (attributeGain > 0) {
            self.addAllZhenyuanAttributes(attributeGain);
            // Only the attribute gain is recorded in LayerPayout; the zhenyuan reward below is
            // granted without a record.
            LayerPayout.record(self, LayerPayout.allAttributes(attributeGain));
        }
        int zhenyuanReward = settings.zhenyuanReward.get();
        if (zhenyuanReward > 0) {
            self.addUnallocatedZhenyuan(zhenyuanReward);
        }
        // Cancelling skips the original body, so the sub-stage and realm stay unchanged after an
        // in-stage step.
        ci.cancel();
    }

    /**
     * 首层登记：推进后所在境界已启用但还没有层数记录时，补上层数 = 1。
     * 未在 GENERIC_REALM_LAYERS 中启用的境界直接跳过。
     */
    @Inject(method = "advanceOnSuccess()V", at = @At("TAIL"), remap = false)
    private void realmexp$initLayerOnFreshEntry(CallbackInfo ci) {
        CultivationData self = (CultivationData) (Object) this;
        // Reached only when the original body ran, so the realm read here is the one after any
        // realm change made by that body.
        Realm realm = self.getRealm();
        RealmExpansionConfig.RealmLayerSettings settings = RealmExpansionConfig.GENERIC_REALM_LAYERS.get(realm);
        if (settings == null || !settings.enable.get()) {
            return;
        }
        Integer current = realmexp$layer.get(realm);
        // Only an absent or zero entry is seeded; any other stored value is left for the heal
        // lookup.
        if (current == null || current == 0) {
            realmexp$layer.put(realm, 1);
            int totalLayers = RealmExpansionConfig.LOCKED_PRESET.layerCount();
            RealmExpansionLog.advanced(realm, 0, 1, totalLayers, true);
        }
    }

    /* ---------------------------- NBT 持久化 ---------------------------- */

    @Inject(method = {"serializeNBT()Lnet/minecraft/nbt/CompoundTag;", "serializeNBTForClient()Lnet/minecraft/nbt/CompoundTag;"},
            at = @At("RETURN"), remap = false)
    private void realmexp$writeLayer(CallbackInfoReturnable<CompoundTag> cir) {
        CompoundTag tag = cir.getReturnValue();
        if (tag == null) {
            return;
        }
        // Every realm listed in GENERIC_REALM_LAYERS is written when it has an entry, even with
        // enable off, as an int under "realmexp_layer_" plus the realm id. A null tag is left
        // alone.
        for (Realm realm : RealmExpansionConfig.GENERIC_REALM_LAYERS.keySet()) {
            Integer layer = realmexp$layer.get(realm);
            if (layer != null) {
                tag.m_128405_("realmexp_layer_" + realm.id(), layer);
            }
        }
    }

    @Inject(method = "deserializeNBT(Lnet/minecraft/nbt/CompoundTag;)V", at = @At("TAIL"), remap = false)
    private void realmexp$readLayer(CompoundTag tag, CallbackInfo ci) {
        // Runs at TAIL after the original read. The map is cleared first so layers missing from
        // the tag do not linger, and values are taken as stored, so zero or negative ones get
        // fixed by the heal lookup.
        realmexp$layer.clear();
        if (tag == null) {
            return;
        }
        for (Realm realm : RealmExpansionConfig.GENERIC_REALM_LAYERS.keySet()) {
            String key = "realmexp_layer_" + realm.id();
            if (tag.m_128441_(key)) {
                realmexp$layer.put(realm, tag.m_128451_(key));
            }
        }
    }
}
