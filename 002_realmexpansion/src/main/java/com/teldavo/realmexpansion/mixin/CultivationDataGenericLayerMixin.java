/*
 * Keeps a per-realm global layer number, from 1 to the locked preset's layer count, and uses it to
 * replace the cultivation requirement and the success step for each enabled generic realm. The
 * getMaxCultivation hook picks the requirement for the tracked layer. The HEAD hook on
 * advanceOnSuccess either steps within a sub-stage and pays that realm's rewards, or lets the base
 * advance run. The TAIL hook seeds layer 1 on entering a realm. realmexp$layer checks every read
 * against the current sub-stage and repairs the entry, so any reader may write the tracker. Tags
 * carry the tracker across serialization.
 */
package com.teldavo.realmexpansion.mixin;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.CultivationProgressionRules;
import com.teldavo.cultivation.cultivation.Physique;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.realmexpansion.IGenericLayerInfo;
import com.teldavo.realmexpansion.LayerPayout;
import com.teldavo.realmexpansion.RealmExpansionLog;
import com.teldavo.realmexpansion.RollSpent;
import com.teldavo.realmexpansion.config.AutoScalingCalculator;
import com.teldavo.realmexpansion.config.LayerPreset;
import com.teldavo.realmexpansion.config.MonotonicLayerCalculator;
import com.teldavo.realmexpansion.config.RealmExpansionConfig;
import com.teldavo.realmexpansion.config.RealmTotalScaler;

import java.util.EnumMap;

import net.minecraft.nbt.CompoundTag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 将 GENERIC_REALM_LAYERS 中已开启的普通境界按锁定预设 LOCKED_PRESET 的总层数分层，
 * 逐层给出修炼阈值，并在每层突破时发放该境界配置的奖励。
 */
@Mixin(CultivationData.class)
public abstract class CultivationDataGenericLayerMixin implements IGenericLayerInfo {

    /** 普通境界层追踪器（境界 → 当前层），随 NBT 读写；与当前子阶段不符时由 realmexp$layer 自愈重算。 */
    @Unique private final EnumMap<Realm, Integer> realmexp$layer = new EnumMap<>(Realm.class);

    /**
     * Turns a global layer into its sub-stage, which is element 0 of the calculator's pair result.
     */
    @Unique
    private static SubStage realmexp$subStageForLayer(int layer, int totalLayers) {
        Object[] result = MonotonicLayerCalculator.getSubStageFromGlobalLayer(layer, totalLayers);
        return (SubStage) result[0];
    }

    /**
     * Gives element 1 of the same pair: the 1-based position of the global layer inside its
     * sub-stage.
     */
    @Unique
    private static int realmexp$layerInStage(int layer, int totalLayers) {
        Object[] result = MonotonicLayerCalculator.getSubStageFromGlobalLayer(layer, totalLayers);
        return (Integer) result[1];
    }

    /** 按原版阈值下的进度比例估算该子阶段内的层，返回全局层号。只读 CultivationData，不写。 */
    @Unique
    private static int realmexp$estimateLayerInStage(CultivationData c, Realm realm, SubStage sub, int totalLayers) {
        // Example: with 4 layers in the sub-stage and progress 50 of a base full of 100, frac is
        // 0.5, so offset is 2 and layerInStage is 3.
        int stageLayerCount = MonotonicLayerCalculator.getLayerCountForSubStage(sub, totalLayers);
        Physique p = c.getPhysique();
        long vanillaFull = CultivationProgressionRules.maxCultivation(realm, sub, p);
        long progress = c.getCultivationProgress();
        double frac = vanillaFull > 0
                ? Math.min(1.0, Math.max(0.0, (double) progress / (double) vanillaFull)) : 0.0;
        // The clamp matters when frac is exactly 1.0: floor(1.0 * 4) = 4 becomes 3, the last
        // layer. A base full of 0 or less gives frac 0 and the first layer.
        int offset = Math.min((int) Math.floor(frac * stageLayerCount), stageLayerCount - 1);
        int layerInStage = 1 + offset;
        return MonotonicLayerCalculator.getGlobalLayerIndex(sub, layerInStage, totalLayers);
    }

    /** 返回当前层；记录缺失、越界或与当前子阶段不符时重算并写回追踪器。 */
    @Unique
    private int realmexp$layer(CultivationData c, Realm realm, int totalLayers) {
        Integer t = realmexp$layer.get(realm);
        // A stored layer is kept only if it is in range and still maps to the data's current
        // sub-stage. A mismatch arises when the base logic changes sub-stage without this tracker
        // following.
        if (t != null && t >= 1 && t <= totalLayers
                && realmexp$subStageForLayer(t, totalLayers) == c.getSubStage()) {
            return t;
        }
        // The stale value is used only for the log; a missing entry is logged as 0.
        int stale = t == null ? 0 : t;
        SubStage sub = c.getSubStage();
        int healed;
        // PEAK takes the final global layer directly instead of estimating from progress.
        if (sub == SubStage.PEAK) {
            healed = totalLayers;
        } else {
            healed = realmexp$estimateLayerInStage(c, realm, sub, totalLayers);
        }
        // Writing the repaired value back lets the next call return it without re-estimating.
        realmexp$layer.put(realm, healed);
        RealmExpansionLog.selfHeal(realm, stale, healed, totalLayers, sub,
                c.getCultivationProgress(), CultivationProgressionRules.maxCultivation(realm, sub, c.getPhysique()));
        return healed;
    }

    @Override
    public int realmexp$peekGenericLayer(Realm realm) {
        // Returns -1 for a realm that is unconfigured, disabled, or not the data's current realm.
        // Otherwise it may repair and write the tracker.
        var rs = RealmExpansionConfig.GENERIC_REALM_LAYERS.get(realm);
        if (rs == null || !rs.enable.get()) return -1;
        CultivationData c = (CultivationData) (Object) this;
        // 境界不匹配时返回 -1。
        if (c.getRealm() != realm) return -1;
        int totalLayers = RealmExpansionConfig.LOCKED_PRESET.layerCount();
        return realmexp$layer(c, realm, totalLayers);
    }

    @Override
    public int realmexp$peekGenericTotalLayers(Realm realm) {
        // Unlike the peek above, this never reads or repairs the tracker; it only reports the
        // preset's layer count.
        var rs = RealmExpansionConfig.GENERIC_REALM_LAYERS.get(realm);
        if (rs == null || !rs.enable.get()) return -1;
        CultivationData c = (CultivationData) (Object) this;
        // 境界不匹配时返回 -1，不推进追踪器。
        if (c.getRealm() != realm) return -1;
        return RealmExpansionConfig.LOCKED_PRESET.layerCount();
    }

    // ===== 阈值 =====
    @Inject(method = "getMaxCultivation()J", at = @At("RETURN"), cancellable = true, remap = false)
    private void realmexp$scaleMaxCultivation(CallbackInfoReturnable<Long> cir) {
        // Runs after the base method and replaces its return value. Precedence is a per-layer
        // configured value, then auto scaling, then the calculator default.
        CultivationData c = (CultivationData) (Object) this;
        Realm realm = c.getRealm();
        var rs = RealmExpansionConfig.GENERIC_REALM_LAYERS.get(realm);
        if (rs == null || !rs.enable.get()) return;
        LayerPreset locked = RealmExpansionConfig.LOCKED_PRESET;
        int totalLayers = locked.layerCount();
        // Reading the requirement can repair the tracker as a side effect.
        int targetLayer = realmexp$layer(c, realm, totalLayers);
        SubStage sub = realmexp$subStageForLayer(targetLayer, totalLayers);
        int layerInStage = realmexp$layerInStage(targetLayer, totalLayers);
        int stageLayerCount = MonotonicLayerCalculator.getLayerCountForSubStage(sub, totalLayers);
        Physique p = c.getPhysique();

        // 按层覆写：该层配了阈值时直接使用。
        Long override = RealmTotalScaler.layerRequirement(
                realm, sub, layerInStage, stageLayerCount, totalLayers, p);
        // A configured per-layer value wins even when auto scaling is on.
        if (override != null) {
            cir.setReturnValue(override);
            return;
        }

        // 自动推算：开启时由全局层号与各级步进比率计算阈值。
        if (RealmExpansionConfig.ENABLE_AUTO_SCALING.get()) {
            long auto = AutoScalingCalculator.compute(realm, targetLayer, totalLayers,
                    RealmExpansionConfig.AUTO_SCALING_SEED_REQUIREMENT.get(),
                    RealmExpansionConfig.AUTO_SCALING_LAYER_STEP_RATE.get(),
                    RealmExpansionConfig.AUTO_SCALING_SUBSTAGE_STEP_RATE.get(),
                    RealmExpansionConfig.AUTO_SCALING_REALM_STEP_RATE.get());
            // The auto value is returned as computed. Only the default branch below is raised to
            // at least 1.
            cir.setReturnValue(auto);
            return;
        }

        // 默认：按子阶段与层位置计算，至少为 1。
        if (sub == SubStage.PEAK) {
            long peakReq = MonotonicLayerCalculator.calculatePeakRequirement(realm, stageLayerCount, p);
            cir.setReturnValue(Math.max(1L, peakReq));
        } else {
            long req = MonotonicLayerCalculator.calculateLayerRequirement(
                    realm, sub, layerInStage, stageLayerCount, p);
            cir.setReturnValue(Math.max(1L, req));
        }
    }

    // ===== 升层与奖励 =====
    @Inject(method = "advanceOnSuccess()V", at = @At("HEAD"), cancellable = true, remap = false)
    private void realmexp$advanceOnSuccess(CallbackInfo ci) {
        // HEAD and cancellable, so this decides whether the base advance runs at all.
        CultivationData c = (CultivationData) (Object) this;
        Realm realm = c.getRealm();
        var rs = RealmExpansionConfig.GENERIC_REALM_LAYERS.get(realm);
        if (rs == null || !rs.enable.get()) return;

        // At PEAK the tracker is left untouched and the base logic handles the step.
        if (c.getSubStage() == SubStage.PEAK) return; // 巅峰交由原逻辑处理

        LayerPreset locked = RealmExpansionConfig.LOCKED_PRESET;
        int totalLayers = locked.layerCount();
        int cur = realmexp$layer(c, realm, totalLayers);
        SubStage sub = realmexp$subStageForLayer(cur, totalLayers);
        int l = realmexp$layerInStage(cur, totalLayers);
        int layersPerStage = MonotonicLayerCalculator.getLayerCountForSubStage(sub, totalLayers);

        // Example with 4 layers per stage: at the stage's 4th layer the tracker moves to the next
        // global layer. The hook returns without cancelling so the base logic switches sub-stage.
        // If the new sub-stage does not match that layer, the next read repairs it.
        if (l >= layersPerStage) {
            // 子阶段最后一层：推进层号后放行原逻辑切换子阶段。
            realmexp$layer.put(realm, cur + 1);
            RealmExpansionLog.advanced(realm, cur, cur + 1, totalLayers, false);
            return;
        }
        // A step inside the sub-stage: the progress bar restarts at 0, a roll is spent, and the
        // configured rewards are paid.
        realmexp$layer.put(realm, cur + 1);
        RealmExpansionLog.advanced(realm, cur, cur + 1, totalLayers, false);
        c.setCultivationProgress(0L);
        RollSpent.spend(c);
        double bonus = rs.lifespanBonusYears.get();
        if (bonus > 0) {
            // The lifespan bonus is applied as a reduction of bone age by that many years.
            c.addBoneAge(-bonus);
        }
        int attrGain = rs.attributeGain.get();
        if (attrGain > 0) {
            c.addAllZhenyuanAttributes(attrGain);
            // 记录本层发放的属性奖励。
            LayerPayout.record(c, LayerPayout.allAttributes(attrGain));
        }
        int zyReward = rs.zhenyuanReward.get();
        if (zyReward > 0) c.addUnallocatedZhenyuan(zyReward);

        // Cancelling stops the base advance, which would otherwise change sub-stage. It also skips
        // this method's TAIL hook.
        ci.cancel();
    }

    /** 原逻辑突破完成后，若当前境界尚无层记录，则初始化为第1层。 */
    @Inject(method = "advanceOnSuccess()V", at = @At("TAIL"), remap = false)
    private void realmexp$initLayerOnFreshEntry(CallbackInfo ci) {
        // Runs only when the base advance ran, and reads the realm after it. A realm with no
        // entry, or with 0, starts at layer 1, for example right after entering a new realm.
        CultivationData c = (CultivationData) (Object) this;
        Realm realm = c.getRealm();
        var rs = RealmExpansionConfig.GENERIC_REALM_LAYERS.get(realm);
        if (rs == null || !rs.enable.get()) return;
        Integer t = realmexp$layer.get(realm);
        if (t != null && t != 0) return; // 已有层记录
        realmexp$layer.put(realm, 1);
        int totalLayers = RealmExpansionConfig.LOCKED_PRESET.layerCount();
        RealmExpansionLog.advanced(realm, 0, 1, totalLayers, true);
    }

    /**
     * Writes one integer per configured realm under "realmexp_layer_" plus the realm id. Realms
     * with no entry write no key.
     */
    @Inject(method = {"serializeNBT()Lnet/minecraft/nbt/CompoundTag;",
                      "serializeNBTForClient()Lnet/minecraft/nbt/CompoundTag;"},
            at = @At("RETURN"), remap = false)
    private void realmexp$writeLayer(CallbackInfoReturnable<CompoundTag> cir) {
        CompoundTag tag = cir.getReturnValue();
        if (tag == null) return;
        for (Realm r : RealmExpansionConfig.GENERIC_REALM_LAYERS.keySet()) {
            Integer t = realmexp$layer.get(r);
            if (t != null) {
                tag.m_128405_("realmexp_layer_" + r.id(), t);
            }
        }
    }

    /**
     * Runs at TAIL, after the base load. Clearing first stops layers from a previous state from
     * surviving. Realms without a key stay absent and are repaired on first read.
     */
    @Inject(method = "deserializeNBT(Lnet/minecraft/nbt/CompoundTag;)V",
            at = @At("TAIL"), remap = false)
    private void realmexp$readLayer(CompoundTag tag, CallbackInfo ci) {
        realmexp$layer.clear();
        if (tag == null) return;
        for (Realm r : RealmExpansionConfig.GENERIC_REALM_LAYERS.keySet()) {
            String key = "realmexp_layer_" + r.id();
            if (tag.m_128441_(key)) {
                realmexp$layer.put(r, tag.m_128451_(key));
            }
        }
    }
}
