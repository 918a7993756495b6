/*
 * Keeps a per-player MORTAL layer counter and a rewarded-through pointer on the cultivation data,
 * and uses them to reshape the host's MORTAL progression. getMaxCultivation returns a per-layer
 * requirement resolved from the layer's sub-stage and its position within that stage.
 * advanceOnSuccess first pays any unpaid layers up to the current one. Below the top layer it then
 * moves to the next layer and cancels the host advance; on the top layer it resets the counter and
 * lets the host advance run. Both counters are written into the saved and client tags, and the
 * interface methods let other code peek at the layer and take the latest payout text once.
 */
package com.teldavo.realmexpansion.mixin;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.Physique;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.realmexpansion.IMortalLayerInfo;
import com.teldavo.realmexpansion.LayerPayout;
import com.teldavo.realmexpansion.RealmExpansionLog;
import com.teldavo.realmexpansion.RollSpent;
import com.teldavo.realmexpansion.config.MonotonicLayerCalculator;
import com.teldavo.realmexpansion.config.MortalRewards;
import com.teldavo.realmexpansion.config.RealmExpansionConfig;
import com.teldavo.realmexpansion.config.RealmTotalScaler;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.nbt.CompoundTag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Replaces each MORTAL layer's requirement, tracks the player's layer, pays the layer rewards,
 * advances by one, and persists the layer.
 */
@Mixin(CultivationData.class)
public class CultivationDataMortalRequirementMixin implements IMortalLayerInfo {

    /**
     * Raw stored layer; 0 means unset and is only read through realmexp$layer(), which turns it
     * into 1.
     */
    @Unique private int realmexp$mortalLayer = 0;
    /** Highest layer whose reward has already been granted (guards against double-pay). */
    @Unique private int realmexp$mortalRewardedThrough = 0;
    /** Pending layer-clear payout text (taken and cleared by realmexp$takeMortalPayoutText). */
    @Unique private String realmexp$mortalPayoutText = null;

    /** Effective layer; resets to 1 whenever the layer is out of range. */
    @Unique
    private int realmexp$layer() {
        int count = RealmExpansionConfig.mortalLayerCount();
        // Out-of-range values are written back as 1, so this getter changes state. That covers the
        // 0 from a fresh object, a missing tag or the top-layer reset, and a stored layer above a
        // reduced layer count.
        if (realmexp$mortalLayer < 1 || realmexp$mortalLayer > count) {
            realmexp$mortalLayer = 1;
        }
        return realmexp$mortalLayer;
    }

    /** Sub-stage that owns {@code layer}, honoring the configured layer counts + peak-off folding. */
    @Unique
    private SubStage realmexp$stageOf(int layer) {
        int total = RealmExpansionConfig.mortalLayerCount();
        boolean peak = RealmExpansionConfig.mortalPeakOn();
        int cum = 0;
        for (SubStage stage : SubStage.values()) {
            // Layers are laid out in SubStage order, skipping stages with no layers: with counts
            // 3, 3 and 4, layer 5 misses the first running total 3 and lands in the second stage
            // at 6.
            int cap = MonotonicLayerCalculator.getLayerCountForSubStage(stage, total, peak);
            if (cap < 1) continue;
            cum += cap;
            if (layer <= cum) return stage;
        }
        // Only reached when the layer exceeds the sum of all stage counts.
        return peak ? SubStage.PEAK : SubStage.LATE;
    }

    /** 1-based layer index inside its sub-stage. */
    @Unique
    private int realmexp$layerWithinStage(int layer) {
        int total = RealmExpansionConfig.mortalLayerCount();
        boolean peak = RealmExpansionConfig.mortalPeakOn();
        int before = 0;
        for (SubStage stage : SubStage.values()) {
            int cap = MonotonicLayerCalculator.getLayerCountForSubStage(stage, total, peak);
            if (cap < 1) continue;
            // Same walk as realmexp$stageOf: for counts 3, 3, 4, layer 5 skips the first 3 and
            // returns 5 - 3 = 2; the max keeps layers below 1 at 1.
            if (layer <= before + cap) return Math.max(1, layer - before);
            before += cap;
        }
        return 1;
    }

    /** Best-effort write of the resolved sub-stage (no-op if absent or already correct). */
    @Unique
    private void realmexp$setStage(CultivationData data, SubStage stage) {
        // Any failure from the host getter or setter is swallowed so a layer advance still
        // completes.
        try {
            if (stage != null && data.getSubStage() != stage) {
                data.setSubStage(stage);
            }
        } catch (Throwable ignored) {
        }
    }

    @Inject(method = "getMaxCultivation()J", at = @At("RETURN"), cancellable = true, remap = false)
    private void realmexp$mortalRequirement(CallbackInfoReturnable<Long> cir) {
        CultivationData self = (CultivationData) (Object) this;
        // Other realms keep whatever getMaxCultivation already returned.
        if (self.getRealm() != Realm.MORTAL) return;

        Long vanilla = cir.getReturnValue();
        long val = (vanilla != null) ? vanilla : 0L;

        if (!RealmExpansionConfig.mortalLayersEnabled()) {
            // With layers off, the realm's whole total is served instead.
            Long total = RealmExpansionConfig.resolveRealmTotal(Realm.MORTAL);
            // A missing or non-positive total leaves the host value untouched.
            if (total != null && total > 0) cir.setReturnValue(total);
            return;
        }
        // Stage, position within the stage and that stage's layer count all derive from the same
        // layer count and peak flag, so they agree with each other.
        int layer = realmexp$layer();
        SubStage stage = realmexp$stageOf(layer);
        int within = realmexp$layerWithinStage(layer);
        int cap = RealmExpansionConfig.mortalLayerCount();
        int stageLayers = MonotonicLayerCalculator.getLayerCountForSubStage(
                stage, cap, RealmExpansionConfig.mortalPeakOn());
        Physique phys;
        // A failing physique lookup degrades to null, which is passed on to the scaler.
        try { phys = self.getPhysique(); } catch (Throwable t) { phys = null; }

        Long scaled = RealmTotalScaler.layerRequirement(
                Realm.MORTAL, stage, within, stageLayers, cap, phys);
        // A null or non-positive scaled requirement falls back to the host value when that is
        // positive.
        if (scaled != null && scaled > 0) {
            cir.setReturnValue(scaled);
        } else if (val > 0) {
            cir.setReturnValue(val);
        }
    }

    /** Pays all layers cleared in (rewardedThrough, cleared]; advances the pointer; logs + payout text. */
    @Unique
    private void realmexp$payForMortalLayers(int cleared) {
        // With rewards off the pointer still advances, so those layers are never paid out later if
        // rewards are turned back on.
        if (!RealmExpansionConfig.mortalRewardsEnabled()) {
            if (cleared > realmexp$mortalRewardedThrough) realmexp$mortalRewardedThrough = cleared;
            return;
        }
        CultivationData self = (CultivationData) (Object) this;

        int cap = RealmExpansionConfig.mortalLayerCount();
        int[] perStage = RealmExpansionConfig.layersPerStage(Realm.MORTAL);
        int ptsPer = RealmExpansionConfig.mortalStatPointsPerLayer();
        int focus = RealmExpansionConfig.mortalFocusAttribute();
        int pct = RealmExpansionConfig.mortalFocusChance();
        int zz = RealmExpansionConfig.mortalZhenyuanPerLayer();

        // Starting one past the pointer means a repeated call with the same or a lower layer pays
        // nothing; with pointer 2 and cleared 4, layers 3 and 4 are paid.
        for (int L = realmexp$mortalRewardedThrough + 1; L <= cleared; L++) {
            int[] add = new int[MortalRewards.ATTRIBUTES.length];
            int allAtt = MortalRewards.allAttributeBonus(L, perStage, cap,
                    RealmExpansionConfig.mortalAllAttributesPerSubStage(),
                    RealmExpansionConfig.mortalAllAttributesLeaving());
            if (allAtt > 0) {
                self.addAllZhenyuanAttributes(allAtt);
            }
            // Each point takes its own pair of rolls, a 0-99 chance roll and a uniform attribute
            // index, and MortalRewards returns the index to raise by one; add counts the hits for
            // the text.
            for (int i = 0; i < ptsPer; i++) {
                ThreadLocalRandom r = ThreadLocalRandom.current();
                int att = MortalRewards.attributeForLayerPoint(focus, pct,
                        r.nextInt(100), r.nextInt(MortalRewards.ATTRIBUTES.length));
                realmexp$raiseAttribute(self, att, 1);
                add[att]++;
            }
            if (zz > 0) {
                self.addUnallocatedZhenyuan(zz);
            }
            StringBuilder txt = new StringBuilder();
            if (allAtt > 0) txt.append("+").append(allAtt).append(" to every attribute");
            for (int i = 0; i < add.length; i++) {
                if (add[i] > 0) {
                    if (txt.length() > 0) txt.append(", ");
                    txt.append("+").append(add[i]).append(" ").append(MortalRewards.pretty(i));
                }
            }
            if (zz > 0) {
                if (txt.length() > 0) txt.append(", ");
                txt.append("+").append(zz).append(" Zhenyuan");
            }
            // Text reads like "+2 to every attribute, +1 <attribute>, +3 Zhenyuan". When several
            // layers are paid in one call, the field keeps only the last layer's text while
            // LayerPayout receives each one.
            if (txt.length() > 0) {
                realmexp$mortalPayoutText = txt.toString();
                LayerPayout.record(self, txt.toString());
            }
            RealmExpansionLog.mortalRewarded(L, allAtt, ptsPer, zz);
            // The pointer moves after each layer, so a failure midway leaves only the layers
            // already paid marked as rewarded.
            realmexp$mortalRewardedThrough = L;
        }
    }

    @Unique
    private void realmexp$raiseAttribute(CultivationData d, int index, int amount) {
        if (amount <= 0) return;
        switch (index) {
            case 0 -> d.setAttrConstitution(d.getAttrConstitution() + amount);
            case 1 -> d.setAttrPhysique(d.getAttrPhysique() + amount);
            case 2 -> d.setAttrAgility(d.getAttrAgility() + amount);
            case 3 -> d.setAttrSpellPower(d.getAttrSpellPower() + amount);
            case 4 -> d.setAttrQiSea(d.getAttrQiSea() + amount);
            default -> { /* unknown index: ignore */ }
        }
    }

    @Inject(method = "advanceOnSuccess()V", at = @At("HEAD"), cancellable = true, remap = false)
    private void realmexp$advanceMortalLayer(CallbackInfo ci) {
        if (!RealmExpansionConfig.mortalLayersEnabled()) return;
        CultivationData self = (CultivationData) (Object) this;
        if (self.getRealm() != Realm.MORTAL) return;

        int cap = RealmExpansionConfig.mortalLayerCount();
        int cur = realmexp$layer();

        // Top layer: with cap 9, cur 9 pays layer 9, resets the counter and returns without
        // cancelling, so the host's own advance runs.
        if (cur >= cap) {
            // Top layer cleared: reward it, then let the original advance run.
            realmexp$payForMortalLayers(cur);
            // 0 is out of range, so the next realmexp$layer() call starts again at 1.
            realmexp$mortalLayer = 0;
            RealmExpansionLog.advanced(Realm.MORTAL, cur, cur, cap, false);
            return;
        }

        // Below the top, for example cur 3 of 9: pay layer 3, move to layer 4 with progress zeroed
        // and the sub-stage set to layer 4's, spend the roll, then cancel so the host does not run
        // its own advance.
        realmexp$payForMortalLayers(cur);
        realmexp$mortalLayer = cur + 1;
        self.setCultivationProgress(0L);
        realmexp$setStage(self, realmexp$stageOf(cur + 1));
        RollSpent.spend(self);
        RealmExpansionLog.advanced(Realm.MORTAL, cur, cur + 1, cap, false);
        ci.cancel();
    }

    /**
     * -1 signals no layer info: not MORTAL, layers off, or any failure; the read may also reset an
     * out-of-range layer to 1.
     */
    @Override public int realmexp$peekMortalLayer() {
        try {
            CultivationData self = (CultivationData) (Object) this;
            if (self.getRealm() != Realm.MORTAL) return -1;
            if (!RealmExpansionConfig.mortalLayersEnabled()) return -1;
            return realmexp$layer();
        } catch (Throwable t) { return -1; }
    }

    @Override public int realmexp$peekMortalTotalLayers() {
        try {
            if (!RealmExpansionConfig.mortalLayersEnabled()) return -1;
            return RealmExpansionConfig.mortalLayerCount();
        } catch (Throwable t) { return -1; }
    }

    /**
     * Take-once: returns the pending text or null, and clears it so the same payout is handed out
     * at most once.
     */
    @Override public String realmexp$takeMortalPayoutText() {
        String t = realmexp$mortalPayoutText;
        realmexp$mortalPayoutText = null;
        return t;
    }

    @Inject(method = {"serializeNBT()Lnet/minecraft/nbt/CompoundTag;", "serializeNBTForClient()Lnet/minecraft/nbt/CompoundTag;"},
            at = @At("RETURN"), remap = false)
    private void realmexp$writeMortalLayer(CallbackInfoReturnable<CompoundTag> cir) {
        CompoundTag tag = cir.getReturnValue();
        if (tag != null) {
            // The raw field is written, so a 0 survives the round trip and is normalized on the
            // next read; server and client tags both carry the counters.
            tag.m_128405_("realmexp_mortalLayer", realmexp$mortalLayer);
            tag.m_128405_("realmexp_mortalRewarded", realmexp$mortalRewardedThrough);
        }
    }

    @Inject(method = "deserializeNBT(Lnet/minecraft/nbt/CompoundTag;)V", at = @At("TAIL"), remap = false)
    private void realmexp$readMortalLayer(CompoundTag nbt, CallbackInfo ci) {
        // Absent keys or a null tag fall back to 0, which means layer 1 on the next read and
        // nothing rewarded yet.
        realmexp$mortalLayer = (nbt != null && nbt.m_128441_("realmexp_mortalLayer"))
                ? nbt.m_128451_("realmexp_mortalLayer") : 0;
        realmexp$mortalRewardedThrough = (nbt != null && nbt.m_128441_("realmexp_mortalRewarded"))
                ? nbt.m_128451_("realmexp_mortalRewarded") : 0;
    }
}
