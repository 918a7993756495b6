/*
 * Gives each CultivationData a global Foundation Building layer counter, numbered 1 to the
 * preset's layer count across all sub-stages, and exposes it through IFoundationLayerInfo. Every
 * validated read goes through realmexp$layer, which re-estimates the layer from progress when the
 * stored value is out of range or disagrees with the current sub-stage. The layer drives the
 * getMaxCultivation override, which picks an explicit table, auto-scaling or the monotonic
 * formula. It also drives advanceOnSuccess, where the HEAD hook steps through layers and the TAIL
 * hook assigns layer 1 on first entry. The counter is saved to and restored from NBT.
 */
package com.teldavo.realmexpansion.mixin;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.CultivationProgressionRules;
import com.teldavo.cultivation.cultivation.Physique;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.realmexpansion.IFoundationLayerInfo;
import com.teldavo.realmexpansion.LayerPayout;
import com.teldavo.realmexpansion.PeakIntent;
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
 * 在 CultivationData 上挂 foundationBuildingLayer 字段, 并在筑基期接管 maxCultivation 与
 * advanceOnSuccess.
 *
 * <p><b>兜底:</b>
 * <ul>
 *   <li>每次访问 layer 时检查字段是否在合法范围, 且由 layer 派生的 subStage 是否跟当前 subStage 一致
 *   <li>不一致 → 用当前 cultivationProgress 占 vanilla 该小阶段需求的比例反算当前 layer, 并记录日志
 * </ul>
 */
@Mixin(CultivationData.class)
public abstract class CultivationDataFoundationLayerMixin implements IFoundationLayerInfo {

  /**
   * 0 means not yet assigned, from a fresh entry or a missing NBT key, and realmexp$layer always
   * treats it as out of range. Nothing in this class clears it when the realm changes; only the
   * TAIL hook fills it, and only when it is 0.
   */
  @Unique
  private int realmexp$foundationBuildingLayer = 0;

  /** 从全局 layer 反查 (subStage, subLayer 1-based) */
  @Unique
  private static SubStage realmexp$subStageForLayer(int layer, int totalLayers) {
    // The calculator returns a pair in an Object array: element 0 is the SubStage and element 1 is
    // the boxed 1-based layer within that sub-stage.
    Object[] result = MonotonicLayerCalculator.getSubStageFromGlobalLayer(layer, totalLayers);
    return (SubStage) result[0];
  }

  @Unique
  private static int realmexp$layerInStage(int layer, int totalLayers) {
    // Reads element 1 of the same pair by making a second call, so the pair is computed again
    // rather than shared with realmexp$subStageForLayer.
    Object[] result = MonotonicLayerCalculator.getSubStageFromGlobalLayer(layer, totalLayers);
    return (Integer) result[1];
  }

  /**
   * 兜底估算: 用当前 cultivationProgress / vanilla 该小阶段总需求 算出占比, 映到该小阶段内的层号
   * (1 到 layerCountForSubStage(sub)), 再翻译成全局 layer 数值.
   */
  @Unique
  private static int realmexp$estimateLayerInStage(CultivationData self, SubStage sub,
      int totalLayers) {
    int stageLayerCount = MonotonicLayerCalculator.getLayerCountForSubStage(sub, totalLayers);
    Physique physique = self.getPhysique();
    long vanillaFull = CultivationProgressionRules
        .maxCultivation(Realm.FOUNDATION_BUILDING, sub, physique);
    long progress = self.getCultivationProgress();
    // The fraction is clamped to [0, 1], so progress above the requirement maps to the last layer.
    // A non-positive requirement gives 0 and so the first layer.
    double frac = vanillaFull > 0 ? Math.min(1.0, Math.max(0.0, (double) progress / vanillaFull)) : 0.0;
    // Example: 3 layers in the stage and 700 of 1000 progress gives floor(0.7 * 3) = 2, so
    // layer-in-stage 3. A full 1000 gives floor(3) = 3, which is clamped to 2 so the index stays
    // inside the stage.
    int offset = Math.min((int) Math.floor(frac * stageLayerCount), stageLayerCount - 1);
    int layerInStage = offset + 1;
    return MonotonicLayerCalculator.getGlobalLayerIndex(sub, layerInStage, totalLayers);
  }

  /** 返回当前 layer; 超出范围或与当前 subStage 不符时重新估算并记录自愈日志 */
  @Unique
  private int realmexp$layer(CultivationData self, int totalLayers) {
    // Short-circuit order means the sub-stage lookup only ever sees a layer in 1..totalLayers. A
    // value saved under a larger layer count, or a sub-stage changed by the original code, also
    // lands here.
    if (realmexp$foundationBuildingLayer <= 0
        || realmexp$foundationBuildingLayer > totalLayers
        || realmexp$subStageForLayer(realmexp$foundationBuildingLayer, totalLayers)
            != self.getSubStage()) {
      // Captured before the overwrite so the log can report the old and new values.
      int stale = realmexp$foundationBuildingLayer;
      // subStage 在本调用内只取一次.
      SubStage sub = self.getSubStage();
      int resolved = realmexp$estimateLayerInStage(self, sub, totalLayers);
      // Written back so later reads skip re-estimation while the sub-stage stays the same.
      realmexp$foundationBuildingLayer = resolved;
      // 自愈: 记录旧值与重算结果.
      RealmExpansionLog.selfHeal(
          Realm.FOUNDATION_BUILDING,
          stale,
          resolved,
          totalLayers,
          sub,
          self.getCultivationProgress(),
          CultivationProgressionRules
              .maxCultivation(Realm.FOUNDATION_BUILDING, sub, self.getPhysique()));
    }
    return realmexp$foundationBuildingLayer;
  }

  /**
   * 读当前层, 与 {@link #realmexp$layer} 同一逻辑 (必要时会自愈). 未启用分层或不在筑基期时返回 -1.
   */
  @Override
  public int realmexp$peekFoundationLayer() {
    // Not a pure read: it goes through realmexp$layer and may rewrite the field and log a
    // self-heal.
    if (!RealmExpansionConfig.ENABLE_FOUNDATION_BUILDING_LAYERS.get()) return -1;
    CultivationData self = (CultivationData) (Object) this;
    if (self.getRealm() != Realm.FOUNDATION_BUILDING) return -1;
    int totalLayers = RealmExpansionConfig.LOCKED_PRESET.layerCount();
    return realmexp$layer(self, totalLayers);
  }

  /** 筑基期总层数; 未启用分层或不在筑基期时返回 -1. */
  @Override
  public int realmexp$peekFoundationTotalLayers() {
    if (!RealmExpansionConfig.ENABLE_FOUNDATION_BUILDING_LAYERS.get()) return -1;
    CultivationData self = (CultivationData) (Object) this;
    if (self.getRealm() != Realm.FOUNDATION_BUILDING) return -1;
    return RealmExpansionConfig.LOCKED_PRESET.layerCount();
  }

  /** Raw layer counter; does not trigger self-heal. */
  @Override
  public int realmexp$foundationMark() {
    // May return 0 or a stale value, because realmexp$layer is bypassed.
    return realmexp$foundationBuildingLayer;
  }

  @Override
  public void realmexp$setFoundationMark(int layer) {
    // Negative input is clamped to 0, which the next validated read treats as unset. Values above
    // the total are not clamped here but are caught by realmexp$layer.
    realmexp$foundationBuildingLayer = Math.max(0, layer);
  }

  /**
   * 筑基期按当前 layer 重算 maxCultivation:
   * <ul>
   *   <li>优先查 {@link RealmTotalScaler#layerRequirement} 显式表
   *   <li>开启自动扩展时用 {@link AutoScalingCalculator}
   *   <li>否则按 {@link MonotonicLayerCalculator} 计算, Peak 阶段单独计算
   * </ul>
   */
  @Inject(method = "getMaxCultivation()J", at = @At("RETURN"), cancellable = true,
          remap = false)
  private void realmexp$scaleMaxCultivation(CallbackInfoReturnable<Long> cir) {
    // Runs at RETURN, so the original value is computed first and then replaced. With layers
    // disabled or outside Foundation Building, that value is returned untouched.
    if (!RealmExpansionConfig.ENABLE_FOUNDATION_BUILDING_LAYERS.get()) return;
    CultivationData self = (CultivationData) (Object) this;
    if (self.getRealm() != Realm.FOUNDATION_BUILDING) return;

    LayerPreset preset = RealmExpansionConfig.LOCKED_PRESET;
    int totalLayers = preset.layerCount();
    // Validated once here. subStage is then derived from this layer, which after validation
    // matches self.getSubStage().
    int layer = realmexp$layer(self, totalLayers);
    SubStage subStage = realmexp$subStageForLayer(layer, totalLayers);
    int layerInStage = realmexp$layerInStage(layer, totalLayers);
    int stageLayerCount = MonotonicLayerCalculator.getLayerCountForSubStage(subStage, totalLayers);
    Physique physique = self.getPhysique();

    // 优先查 per-layer 显式表; miss 时回退.
    Long chosen = RealmTotalScaler.layerRequirement(Realm.FOUNDATION_BUILDING,
        subStage, layerInStage, stageLayerCount, totalLayers, physique);
    // Null means the table has no entry. A non-null value is used as is, without the floor of 1
    // applied below.
    if (chosen != null) {
      cir.setReturnValue(chosen);
      return;
    }

    // 自动扩展开关
    if (RealmExpansionConfig.ENABLE_AUTO_SCALING.get()) {
      // Auto-scaling works from the global layer and total, not from sub-stage coordinates, and
      // its result is not floored.
      long autoScaled = AutoScalingCalculator
          .compute(Realm.FOUNDATION_BUILDING, layer, totalLayers,
              RealmExpansionConfig.AUTO_SCALING_SEED_REQUIREMENT.get(),
              RealmExpansionConfig.AUTO_SCALING_LAYER_STEP_RATE.get(),
              RealmExpansionConfig.AUTO_SCALING_SUBSTAGE_STEP_RATE.get(),
              RealmExpansionConfig.AUTO_SCALING_REALM_STEP_RATE.get());
      cir.setReturnValue(autoScaled);
      return;
    }

    // Peak 阶段单独计算, 参考 LATE 阶段的层数
    if (subStage == SubStage.PEAK) {
      // Math.max(1, lateLayers) below keeps a preset with no LATE layers from passing 0 to the
      // peak step.
      int lateLayers = MonotonicLayerCalculator
          .getLayerCountForSubStage(SubStage.LATE, totalLayers);
      long peakReq = MonotonicLayerCalculator.calculatePeakStep(
          Realm.FOUNDATION_BUILDING, layerInStage, stageLayerCount, Math.max(1, lateLayers), physique);
      // Flooring at 1 keeps the requirement positive even if the formula gives 0 or less.
      cir.setReturnValue(Math.max(1L, peakReq));
      return;
    }

    // 其余小阶段按层需求计算
    long req = MonotonicLayerCalculator
        .calculateLayerRequirement(Realm.FOUNDATION_BUILDING, subStage, layerInStage,
            stageLayerCount, physique);
    cir.setReturnValue(Math.max(1L, req));
  }

  /**
   * advanceOnSuccess 在筑基期的拦截:
   * - 非筑基期: 直接走原升境逻辑 (不拦截)
   * - PEAK 且 (layer >= total 或 PeakIntent 为 LEAVE): 走原逻辑 (不拦截)
   * - 非 PEAK 且本小阶段层数已满: layer++, 再走原逻辑
   * - 其他: layer++, 重置 cultivationProgress, 发奖励, CANCEL (不升境)
   */
  @Inject(method = "advanceOnSuccess()V", at = @At("HEAD"), cancellable = true,
          remap = false)
  private void realmexp$advanceOnSuccess(CallbackInfo ci) {
    // Same gates as the maxCultivation hook, so layering and requirements switch on and off
    // together.
    if (!RealmExpansionConfig.ENABLE_FOUNDATION_BUILDING_LAYERS.get()) return;
    CultivationData self = (CultivationData) (Object) this;
    if (self.getRealm() != Realm.FOUNDATION_BUILDING) return;

    LayerPreset preset = RealmExpansionConfig.LOCKED_PRESET;
    int totalLayers = preset.layerCount();
    int layer = realmexp$layer(self, totalLayers);
    // peak 已到最末层, 或 PeakIntent 为 LEAVE 时, 交给原逻辑升境.
    if (self.getSubStage() == SubStage.PEAK
        && (layer >= totalLayers
            || PeakIntent.pinnedKind(self) == PeakIntent.Kind.LEAVE)) {
      // Returning without cancelling lets the original method leave the realm, and the layer field
      // is left as it is. A PEAK layer below the total with any other intent falls through and
      // keeps stepping layers.
      return;
    }
    SubStage subStage = realmexp$subStageForLayer(layer, totalLayers);
    int layerInStage = realmexp$layerInStage(layer, totalLayers);
    int stageLayerCount = MonotonicLayerCalculator
        .getLayerCountForSubStage(subStage, totalLayers);

    // PEAK 阶段或本小阶段未满: 推进到下一层, 不升境
    if (subStage == SubStage.PEAK || layerInStage < stageLayerCount) {
      // Example: with 3 layers in the stage, layer-in-stage 1 or 2 steps here and stays in the
      // same sub-stage. PEAK always steps here, because its last layer or LEAVE already returned
      // above.
      realmexp$foundationBuildingLayer = layer + 1;
      RealmExpansionLog.advanced(
          Realm.FOUNDATION_BUILDING, layer, layer + 1, totalLayers, false);

      // 重置 cultivationProgress
      self.setCultivationProgress(0L);

      RollSpent.spend(self);

      // 发奖励
      double bonusYears = RealmExpansionConfig.FOUNDATION_BUILDING_LAYER_LIFESPAN_BONUS_YEARS.get();
      // Each reward is paid only when its configured amount is positive, so 0 or a negative value
      // turns that reward off.
      if (bonusYears > 0) {
        self.addBoneAge(-bonusYears);  // negative = extend lifespan
      }
      int attributeGain = RealmExpansionConfig.FOUNDATION_BUILDING_LAYER_ATTRIBUTE_GAIN.get();
      if (attributeGain > 0) {
        self.addAllZhenyuanAttributes(attributeGain);
        // 记录本层奖励
        LayerPayout.record(self,
            LayerPayout.allAttributes(attributeGain));
      }
      int zhenyuanReward = RealmExpansionConfig.FOUNDATION_BUILDING_LAYER_ZHENYUAN_REWARD.get();
      if (zhenyuanReward > 0) {
        self.addUnallocatedZhenyuan(zhenyuanReward);
      }

      // Cancelling stops the original advance, so realm and sub-stage stay put. The next layer
      // then starts from zero progress against the new maxCultivation.
      ci.cancel();
    } else {
      // 非 peak 且本小阶段层数已满: 推进 layer, 再由原逻辑进入下一小阶段
      realmexp$foundationBuildingLayer = layer + 1;
      // The layer now points at the first layer of the next sub-stage, and the original method
      // runs afterwards. If the resulting sub-stage does not match, the next validated read
      // re-estimates it.
      RealmExpansionLog.advanced(
          Realm.FOUNDATION_BUILDING, layer, layer + 1, totalLayers, false);
    }
  }

  /**
   * advanceOnSuccess 结束后若处于筑基期且 layer 为 0 (刚进入筑基期), 初始化为第 1 层.
   * 已有值时保留原状态, 不覆盖.
   */
  @Inject(method = "advanceOnSuccess()V", at = @At("TAIL"), remap = false)
  private void realmexp$initLayerOnFreshEntry(CallbackInfo ci) {
    if (!RealmExpansionConfig.ENABLE_FOUNDATION_BUILDING_LAYERS.get()) return;
    CultivationData self = (CultivationData) (Object) this;
    if (self.getRealm() != Realm.FOUNDATION_BUILDING) return;
    // Only 0 counts as a fresh entry. On entry from a lower realm the HEAD hook returned early,
    // the original method moved the realm here, and this hook sets layer 1. A leftover positive
    // value is kept and checked on the next read.
    if (realmexp$foundationBuildingLayer == 0) {
      realmexp$foundationBuildingLayer = 1;
      int totalLayers = RealmExpansionConfig.LOCKED_PRESET.layerCount();
      RealmExpansionLog.advanced(
          Realm.FOUNDATION_BUILDING, 0, 1, totalLayers, true);
    }
  }

  // ===============================================================================
  // NBT 持久化
  // ===============================================================================

  /** serializeNBT / serializeNBTForClient 都 RETURN inject, 容错 null. */
  @Inject(method = {"serializeNBT()Lnet/minecraft/nbt/CompoundTag;",
                     "serializeNBTForClient()Lnet/minecraft/nbt/CompoundTag;"},
          at = @At("RETURN"), remap = false)
  private void realmexp$writeLayer(CallbackInfoReturnable<CompoundTag> cir) {
    CompoundTag tag = cir.getReturnValue();
    // Both the full and the client serializations carry the layer under the same key.
    if (tag != null) {
      tag.m_128405_("realmexp_foundationBuildingLayer", realmexp$foundationBuildingLayer);
    }
  }

  /**
   * Runs at TAIL, after the original deserialization. A missing key resets the field to 0, which
   * the next validated read re-estimates from progress.
   */
  @Inject(method = "deserializeNBT(Lnet/minecraft/nbt/CompoundTag;)V", at = @At("TAIL"),
          remap = false)
  private void realmexp$readLayer(CompoundTag tag, CallbackInfo ci) {
    // tag 为 null 或没有该键时退到 0.
    realmexp$foundationBuildingLayer = (tag != null
        && tag.m_128441_("realmexp_foundationBuildingLayer"))
        ? tag.m_128451_("realmexp_foundationBuildingLayer") : 0;
  }
}
