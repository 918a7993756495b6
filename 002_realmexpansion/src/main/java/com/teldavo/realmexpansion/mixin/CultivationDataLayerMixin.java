/*
 * Splits the Qi Refining realm of CultivationData into a fixed number of global layers, taken from
 * the locked preset, each of which belongs to one substage. The current layer is kept in a
 * per-instance field, but when the mod's layering lines up layer by layer with the vanilla qiLayer
 * substages, it is derived from qiLayer instead; otherwise a stored layer that is out of range or
 * in the wrong substage is re-estimated from progress. The maximum cultivation for the current
 * layer replaces the vanilla return value. Advancing lets vanilla change substage only from a
 * substage's last layer, and handles inner layers itself with rewards. Save and load keep the
 * layer and the vanilla qiLayer aligned, using static shape caches shared by every instance.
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
 * 在 {@link CultivationData} 上注入炼气境分层：
 * <ol>
 *   <li>{@code getMaxCultivation()}：按当前层返回需求，优先使用预设
 *       （{@link RealmTotalScaler#layerRequirement}），未命中时回退到
 *       {@link AutoScalingCalculator} 或 {@link MonotonicLayerCalculator}；
 *   <li>{@code advanceOnSuccess()}：非小阶末层时只推进层级、清零进度并发放奖励；
 *       小阶末层放行原版升位；
 *   <li>序列化/反序列化：读写 {@code realmexp_qiRefiningLayer}。
 * </ol>
 */
@Mixin(CultivationData.class)
public abstract class CultivationDataLayerMixin implements IQiRefiningLayerInfo {

    /**
     * 当前炼气层级（1..totalLayers；0 表示尚未初始化）。
     * totalLayers 由 {@link RealmExpansionConfig#LOCKED_PRESET} 决定。
     */
    @Unique
    private int realmexp$qiRefiningLayer = 0;

    /** 全局层号所属的小阶。 */
    @Unique
    private static SubStage realmexp$subStageForLayer(int layer, int totalLayers) {
        // The calculator returns an array whose index 0 is read as the SubStage and index 1 as the
        // Integer position inside it; this helper and the next each read one slot.
        Object[] result = MonotonicLayerCalculator.getSubStageFromGlobalLayer(layer, totalLayers);
        return (SubStage) result[0];
    }

    /** 全局层号在其小阶内的序号。 */
    @Unique
    private static int realmexp$layerInStage(int layer, int totalLayers) {
        Object[] result = MonotonicLayerCalculator.getSubStageFromGlobalLayer(layer, totalLayers);
        return (Integer) result[1];
    }

    /** 按当前修为占原版小阶上限的比例估算小阶内的层，返回全局层号。 */
    @Unique
    private static int realmexp$estimateLayerInStage(CultivationData self, SubStage sub, int totalLayers) {
        int stageLayerCount = MonotonicLayerCalculator.getLayerCountForSubStage(sub, totalLayers);
        Physique physique = self.getPhysique();
        long vanillaFull = CultivationProgressionRules.maxCultivation(Realm.QI_REFINING, sub, physique);
        long progress = self.getCultivationProgress();
        // The fraction is clamped to 0..1, and a zero or negative vanilla maximum gives 0, which
        // means the substage's first layer.
        double frac = vanillaFull > 0L ? Math.min(1.0, Math.max(0.0, (double) progress / vanillaFull)) : 0.0;
        // Worked example: with 3 layers and progress 150 of 300, frac is 0.5, floor(1.5) is 1 and
        // the layer in the stage is 2. Full progress gives floor(3) = 3, capped to 2, so the last
        // layer is 3.
        int offset = Math.min((int) Math.floor(frac * stageLayerCount), stageLayerCount - 1);
        int layerInStage = offset + 1;
        return MonotonicLayerCalculator.getGlobalLayerIndex(sub, layerInStage, totalLayers);
    }

    /**
     * 取当前层级：能跟随原版 qiLayer 时以其为准；否则当记录的层级越界或与当前小阶不符时，
     * 按修为进度重新估算（PEAK 取末层）并记入日志。
     */
    @Unique
    private int realmexp$layer(CultivationData self, int totalLayers) {
        // A layer followed from vanilla always wins and overwrites the field, so the two cannot
        // drift apart while the shapes match.
        int followed = realmexp$followQiLayer(self, totalLayers);
        if (followed > 0) {
            realmexp$qiRefiningLayer = followed;
            return followed;
        }
        // The stored value is treated as stale when it is 0 (never set), above totalLayers, or in
        // a substage other than the data's current one.
        if (realmexp$qiRefiningLayer <= 0 || realmexp$qiRefiningLayer > totalLayers
                || realmexp$subStageForLayer(realmexp$qiRefiningLayer, totalLayers) != self.getSubStage()) {
            int stale = realmexp$qiRefiningLayer;
            SubStage sub = self.getSubStage();
            int resolved;
            // PEAK gets no progress estimate and resolves straight to the last global layer.
            if (sub == SubStage.PEAK) {
                resolved = totalLayers;
            } else {
                resolved = realmexp$estimateLayerInStage(self, sub, totalLayers);
            }
            realmexp$qiRefiningLayer = resolved;
            // The log gets the stale and resolved values along with the progress and the vanilla
            // substage maximum that the estimate used.
            RealmExpansionLog.selfHeal(Realm.QI_REFINING, stale, resolved, totalLayers, sub,
                    self.getCultivationProgress(),
                    CultivationProgressionRules.maxCultivation(Realm.QI_REFINING, sub, self.getPhysique()));
        }
        return realmexp$qiRefiningLayer;
    }

    @Override
    public int realmexp$peekQiRefiningLayer() {
        // Returns -1 when layering is off or outside Qi Refining. Otherwise this read goes through
        // realmexp$layer, which can rewrite the stored field while self-healing.
        if (!RealmExpansionConfig.ENABLE_QI_REFINING_LAYERS.get()) {
            return -1;
        }
        CultivationData self = (CultivationData) (Object) this;
        if (self.getRealm() != Realm.QI_REFINING) {
            return -1;
        }
        LayerPreset preset = RealmExpansionConfig.LOCKED_PRESET;
        int totalLayers = preset.layerCount();
        return realmexp$layer(self, totalLayers);
    }

    @Override
    public int realmexp$peekQiRefiningTotalLayers() {
        // Same guards as the layer peek, but it only reads the preset's count and never touches
        // instance state.
        if (!RealmExpansionConfig.ENABLE_QI_REFINING_LAYERS.get()) {
            return -1;
        }
        CultivationData self = (CultivationData) (Object) this;
        if (self.getRealm() != Realm.QI_REFINING) {
            return -1;
        }
        return RealmExpansionConfig.LOCKED_PRESET.layerCount();
    }

    /** 注入 getMaxCultivation 结尾，在炼气境按当前层覆盖返回值。 */
    @Inject(method = "getMaxCultivation()J",
            at = @At("RETURN"), cancellable = true, remap = false)
    private void realmexp$scaleMaxCultivation(CallbackInfoReturnable<Long> cir) {
        // This runs at RETURN, so vanilla has already computed its value; the value is replaced
        // only in Qi Refining with layering on.
        if (!RealmExpansionConfig.ENABLE_QI_REFINING_LAYERS.get()) {
            return;
        }
        CultivationData self = (CultivationData) (Object) this;
        if (self.getRealm() != Realm.QI_REFINING) {
            return;
        }
        LayerPreset preset = RealmExpansionConfig.LOCKED_PRESET;
        int totalLayers = preset.layerCount();
        // The layer is resolved first, possibly self-healed, and then split into substage,
        // position and stage size for the requirement lookups.
        int layer = realmexp$layer(self, totalLayers);
        SubStage subStage = realmexp$subStageForLayer(layer, totalLayers);
        int layerInStage = realmexp$layerInStage(layer, totalLayers);
        int stageLayerCount = MonotonicLayerCalculator.getLayerCountForSubStage(subStage, totalLayers);
        Physique physique = self.getPhysique();

        // 优先使用预设表
        Long preset_value = RealmTotalScaler.layerRequirement(
                Realm.QI_REFINING, subStage, layerInStage,
                stageLayerCount, totalLayers, physique);
        // A null result means the preset table has no entry for this layer, so the code falls
        // through to the calculators.
        if (preset_value != null) {
            cir.setReturnValue(preset_value);
            return;
        }
        // Auto scaling is given the global layer index, not the position inside the substage.
        if (RealmExpansionConfig.ENABLE_AUTO_SCALING.get()) {
            long autoScaled = AutoScalingCalculator.compute(
                    Realm.QI_REFINING, layer, totalLayers,
                    RealmExpansionConfig.AUTO_SCALING_SEED_REQUIREMENT.get(),
                    RealmExpansionConfig.AUTO_SCALING_LAYER_STEP_RATE.get(),
                    RealmExpansionConfig.AUTO_SCALING_SUBSTAGE_STEP_RATE.get(),
                    RealmExpansionConfig.AUTO_SCALING_REALM_STEP_RATE.get());
            cir.setReturnValue(autoScaled);
            return;
        }

        // fallback：MonotonicLayerCalculator，至少为 1
        if (subStage == SubStage.PEAK) {
            // PEAK uses its own formula, which takes only the stage layer count and no position
            // within the stage.
            long peakReq = MonotonicLayerCalculator.calculatePeakRequirement(
                    Realm.QI_REFINING, stageLayerCount, physique);
            cir.setReturnValue(Math.max(1L, peakReq));
        } else {
            long req = MonotonicLayerCalculator.calculateLayerRequirement(
                    Realm.QI_REFINING, subStage, layerInStage, stageLayerCount, physique);
            cir.setReturnValue(Math.max(1L, req));
        }
    }

    /**
     * 注入 {@code advanceOnSuccess} HEAD（炼气境、非 PEAK 时生效）。
     *
     * <ul>
     *   <li><b>小阶末层</b>：记下新层级，把原版 qiLayer 抬到下一小阶之前，然后放行原版升位。
     *   <li><b>其余层</b>：取消原版，推进 {@link #realmexp$qiRefiningLayer}、清零进度，
     *       并按配置发放寿命 / 属性 / 真元奖励。
     * </ul>
     *
     * <p>首次进入炼气境（{@code qiRefiningLayer == 0}）由 TAIL 注入设为 1。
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

        // 已到 PEAK：放行原版 advanceOnSuccess
        if (self.getSubStage() == SubStage.PEAK) return;

        LayerPreset preset = RealmExpansionConfig.LOCKED_PRESET;
        int totalLayers = preset.layerCount();
        // The substage is taken from the resolved layer; after self-healing it matches the data's
        // own substage.
        int layer = realmexp$layer(self, totalLayers);
        SubStage subStage = realmexp$subStageForLayer(layer, totalLayers);
        int layerInStage = realmexp$layerInStage(layer, totalLayers);
        int stageLayerCount = MonotonicLayerCalculator.getLayerCountForSubStage(subStage, totalLayers);

        // 小阶末层：让原版小阶升位；否则推进小层
        if (layerInStage >= stageLayerCount) {
            // On a substage's last layer the field is set to the next substage's first layer
            // before vanilla runs. For example, with substage layers 1..3, layer 3 becomes 4, so
            // after vanilla changes substage realmexp$layer finds the field already consistent.
            // The return does not cancel, so vanilla still runs.
            realmexp$qiRefiningLayer = layer + 1;
            RealmExpansionLog.advanced(Realm.QI_REFINING, layer, layer + 1, totalLayers,
                    false /* isFirstEntry */);
            realmexp$syncQiLayerBelow(self, realmexp$subStageForLayer(layer + 1, totalLayers));
            return;
        }

        // 非末层：拦截原版，模组自管小层
        realmexp$qiRefiningLayer = layer + 1;
        RealmExpansionLog.advanced(Realm.QI_REFINING, layer, layer + 1, totalLayers,
                false /* isFirstEntry */);
        // Vanilla is skipped on this path, so progress must be cleared here to restart the new
        // layer from zero.
        self.setCultivationProgress(0L);

        // 形状一致时让原版 qiLayer 跟上新层
        if (realmexp$sameShape(totalLayers)) realmexp$qiLayerAtLeast(self, realmexp$qiLayerFor(layer + 1, totalLayers));

        // RollSpent.spend is reached only on inner-layer advances, before the rewards.
        RollSpent.spend(self);

        // 寿命：addBoneAge(-bonusYears)
        double bonusYears = RealmExpansionConfig.QI_REFINING_LAYER_LIFESPAN_BONUS_YEARS.get();
        // A positive bonus lowers bone age by that many years; zero or a negative setting pays
        // nothing.
        if (bonusYears > 0) self.addBoneAge(-bonusYears);

        // 属性奖励：每项加 attributeGain，并记入 LayerPayout
        int attributeGain = RealmExpansionConfig.QI_REFINING_LAYER_ATTRIBUTE_GAIN.get();
        if (attributeGain > 0) {
            self.addAllZhenyuanAttributes(attributeGain);
            // Attribute gains are recorded with LayerPayout only when they were actually applied.
            LayerPayout.record(self, LayerPayout.allAttributes(attributeGain));
        }

        // 真元奖励：addUnallocatedZhenyuan
        int zhenyuanReward = RealmExpansionConfig.QI_REFINING_LAYER_ZHENYUAN_REWARD.get();
        if (zhenyuanReward > 0) {
            self.addUnallocatedZhenyuan(zhenyuanReward);
        }

        // 不执行原版 advanceOnSuccess
        ci.cancel();
    }

    /** 把原版 qiLayer 至少抬到 {@code nextSubStage} 起点的前一层；原版不支持时忽略。 */
    @Unique
    private static void realmexp$syncQiLayerBelow(CultivationData self, SubStage nextSubStage) {
        try {
            // Example: if the next substage starts at legacy layer 4, qiLayer is raised to 3. It
            // is only ever raised, and targets below 1 are skipped; any thrown error leaves
            // qiLayer unchanged.
            long below = ProgressionState.legacyLayer(nextSubStage) - 1;
            if (below >= 1 && self.getQiLayer() < below) {
                self.setQiLayer(below);
            }
        } catch (Throwable ignored) {}
    }

    /**
     * 首次进入炼气境：{@link #realmexp$qiRefiningLayer} 为 0 时在 {@code advanceOnSuccess} 结尾设为 1。
     */
    @Inject(method = "advanceOnSuccess()V", at = @At("TAIL"), remap = false)
    private void realmexp$initLayerOnFreshEntry(CallbackInfo ci) {
        // The HEAD injector's cancel returns before this TAIL point, so this runs only after
        // vanilla's own advanceOnSuccess has executed.
        if (!RealmExpansionConfig.ENABLE_QI_REFINING_LAYERS.get()) {
            return;
        }
        CultivationData self = (CultivationData) (Object) this;
        // The field is also 0 after loading a tag without the key, so such data gets layer 1 on
        // its next vanilla advance in Qi Refining.
        if (self.getRealm() == Realm.QI_REFINING && realmexp$qiRefiningLayer == 0) {
            realmexp$qiRefiningLayer = 1;
            int totalLayers = RealmExpansionConfig.LOCKED_PRESET.layerCount();
            RealmExpansionLog.advanced(Realm.QI_REFINING, 0, 1, totalLayers, true /* isFirstEntry */);
        }
    }

    /**
     * 序列化：把层级写入 NBT 的 {@code realmexp_qiRefiningLayer}（服务端全量与客户端两种序列化都写）。
     * 分层开启、处于炼气境且能跟随原版 qiLayer 时，写入跟随得到的层级。
     */
    @Inject(method = { "serializeNBT()Lnet/minecraft/nbt/CompoundTag;",
                       "serializeNBTForClient()Lnet/minecraft/nbt/CompoundTag;" },
            at = @At("RETURN"), remap = false)
    private void realmexp$writeLayer(CallbackInfoReturnable<CompoundTag> cir) {
        CompoundTag tag = cir.getReturnValue();
        // A null tag leaves nothing to write to.
        if (tag == null) return;
        // The stored field is the default; a layer followed from qiLayer replaces it so the saved
        // value agrees with vanilla, and any exception keeps the field.
        int out = realmexp$qiRefiningLayer;
        try {
            CultivationData self = (CultivationData) (Object) this;
            if (RealmExpansionConfig.ENABLE_QI_REFINING_LAYERS.get()
                    && self.getRealm() == Realm.QI_REFINING) {
                int followed = realmexp$followQiLayer(
                        self, RealmExpansionConfig.LOCKED_PRESET.layerCount());
                if (followed > 0) out = followed;
            }
        } catch (Throwable ignored) {}
        // The value is written for both server and client serialization, even when layering is off
        // or the realm is different.
        tag.m_128405_("realmexp_qiRefiningLayer", out);
    }

    /** 反序列化：读取层级（缺失为 0）。对没有 ProgressionV2 的存档，
     *  在形状一致、层级合法且非 PEAK 时把原版 qiLayer 抬到对应层。 */
    @Inject(method = "deserializeNBT(Lnet/minecraft/nbt/CompoundTag;)V",
            at = @At("TAIL"), remap = false)
    private void realmexp$readLayer(CompoundTag tag, CallbackInfo ci) {
        // The field is always reset from the tag first; each guard below can only skip the qiLayer
        // alignment, not the read.
        realmexp$qiRefiningLayer = tag != null && tag.m_128441_("realmexp_qiRefiningLayer")
                ? tag.m_128451_("realmexp_qiRefiningLayer") : 0;
        try {
            CultivationData self = (CultivationData) (Object) this;
            int total = RealmExpansionConfig.LOCKED_PRESET.layerCount();
            int ours = realmexp$qiRefiningLayer;
            // Tags carrying ProgressionV2 are left alone; only tags without it have their qiLayer
            // raised.
            if (tag == null || tag.m_128441_("ProgressionV2")) return;
            if (ours <= 0 || ours > total) return;
            if (!RealmExpansionConfig.ENABLE_QI_REFINING_LAYERS.get()
                    || self.getRealm() != Realm.QI_REFINING) return;
            if (!realmexp$sameShape(total)) return;
            SubStage stage = realmexp$subStageForLayer(ours, total);
            if (stage == SubStage.PEAK) return;
            if (stage != self.getSubStage()) return;
            // The stored layer is mapped to its qiLayer and applied raise-only, so a higher
            // vanilla value is kept.
            realmexp$qiLayerAtLeast(self, realmexp$qiLayerFor(ours, total));
        } catch (Throwable ignored) {}
    }

    // ========== 与原版 qiLayer 对齐 ==========

    /** {@link #realmexp$sameShape} 的缓存键（totalLayers） */
    @Unique private static int realmexp$shapeFor = 0;
    /**
     * Index n holds the substage of vanilla qiLayer n and index 0 is unused. The array is null
     * until first built, and an empty array marks vanilla as unsupported.
     */
    @Unique private static SubStage[] realmexp$qiStages = null;

    /**
     * 原版第 n 个 qiLayer 所属的小阶；首次调用时建表，原版不支持时返回 null。
     */
    @Unique
    private static SubStage realmexp$qiStageOf(long n) {
        SubStage[] table = realmexp$qiStages;
        if (table == null) {
            try {
                // The table size comes from legacyLayer(PEAK) clamped to 1..64; for example, a
                // value of 10 builds entries 1..10.
                int top = (int) Math.max(1, Math.min(64L, ProgressionState.legacyLayer(SubStage.PEAK)));
                table = new SubStage[top + 1];
                // One scratch ProgressionState is probed by setting each qiLayer and recording its
                // qiStage().
                ProgressionState probe = new ProgressionState();
                for (int i = 1; i <= top; i++) {
                    probe.setQiLayer(i);
                    table[i] = probe.qiStage();
                }
            } catch (Throwable t) {
                // On failure an empty table is cached, so the build is never retried and lookups
                // return null.
                table = new SubStage[0];
            }
            realmexp$qiStages = table;
        }
        if (table.length < 2) return null;
        // n is clamped into 1..length-1, so values above the top reuse the top entry and values
        // below 1 reuse entry 1.
        return table[(int) Math.max(1, Math.min((long) table.length - 1, n))];
    }

    /**
     * 模组的层划分是否与原版 qiLayer 的小阶划分逐层一致：前 totalLayers-1 层都非 PEAK 且与原版同阶，
     * 末层两边都是 PEAK。结果按 totalLayers 缓存。
     */
    @Unique private static boolean realmexp$shapeSame = false;

    @Unique
    private static boolean realmexp$sameShape(int totalLayers) {
        // A totalLayers of 0 matches the initial cache key and returns the initial false.
        if (realmexp$shapeFor == totalLayers) return realmexp$shapeSame;
        boolean same = totalLayers >= 2 && realmexp$qiStageOf(1) != null;
        // Example with 4 layers: layers 1..3 must each be non-PEAK and equal vanilla's substage
        // for the same number, and layer 4 must be PEAK on both sides.
        for (int n = 1; same && n < totalLayers; n++) {
            SubStage ours = realmexp$subStageForLayer(n, totalLayers);
            same = ours != SubStage.PEAK && ours == realmexp$qiStageOf(n);
        }
        same = same && realmexp$subStageForLayer(totalLayers, totalLayers) == SubStage.PEAK
                && realmexp$qiStageOf(totalLayers) == SubStage.PEAK;
        realmexp$shapeSame = same;
        realmexp$shapeFor = totalLayers;
        return same;
    }

    /**
     * 第 layer 层对应的原版 qiLayer：PEAK 层映射到 {@code ProgressionState.legacyLayer(PEAK)}，其余层即层号。
     */
    @Unique
    private static long realmexp$qiLayerFor(int layer, int totalLayers) {
        // A non-PEAK layer 3 maps to qiLayer 3, while the PEAK layer maps to legacyLayer(PEAK),
        // which need not equal totalLayers.
        return realmexp$subStageForLayer(layer, totalLayers) == SubStage.PEAK
                ? ProgressionState.legacyLayer(SubStage.PEAK) : layer;
    }

    /**
     * 形状一致时由原版 qiLayer 推出模组层级；推不出、与当前小阶不符或原版不支持时返回 0。
     */
    @Unique
    private static int realmexp$followQiLayer(CultivationData self, int totalLayers) {
        try {
            if (!realmexp$sameShape(totalLayers)) return 0;
            long qi = self.getQiLayer();
            // Example with 10 layers: a qi of 5 gives 5 and a qi in a PEAK stage gives 10. A qi of
            // 0 clamps to entry 1, is not PEAK, and fails the 1..9 range, so it gives 0.
            int ours = realmexp$qiStageOf(qi) == SubStage.PEAK ? totalLayers
                    : (qi >= 1 && qi < totalLayers ? (int) qi : 0);
            // A derived layer whose substage differs from the data's current substage is rejected,
            // and the stored field is used instead.
            if (ours <= 0 || realmexp$subStageForLayer(ours, totalLayers) != self.getSubStage()) return 0;
            return ours;
        } catch (Throwable ignored) {
            return 0;
        }
    }

    /** 把原版 qiLayer 只增不减地抬到 n；原版不支持时忽略。 */
    @Unique
    private static void realmexp$qiLayerAtLeast(CultivationData self, long n) {
        try {
            // Targets below 1 are ignored, and qiLayer is never lowered.
            if (n >= 1 && self.getQiLayer() < n) self.setQiLayer(n);
        } catch (Throwable ignored) {}
    }
}
