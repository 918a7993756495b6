/*
 * Splits the mortal realm into a configured number of layers kept on each CultivationData.
 * getMaxCultivation is replaced by the current layer's requirement, sized from the layer's
 * sub-stage and its rung within that stage. advanceOnSuccess is cancelled for every layer below
 * the last: the cleared layer is paid, the next layer starts at zero progress, and the sub-stage
 * follows the layer. Only on the last layer, or when leaving is pinned, is the counter reset and
 * the normal advance allowed to run. Two counters work together, the current layer and the layer
 * paid through, so a layer never pays twice; both are saved to NBT and exposed through
 * IMortalLayerInfo.
 */
package com.teldavo.realmexpansion.mixin;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.Physique;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.realmexpansion.IMortalLayerInfo;
import com.teldavo.realmexpansion.LayerPayout;
import com.teldavo.realmexpansion.PeakIntent;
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
 * The mortal realm's layers on the player, intercepted at two points:
 *
 * <ul>
 *   <li>{@code getMaxCultivation} — returns the requirement of the layer the
 *       player is currently on.</li>
 *   <li>{@code advanceOnSuccess} — each success clears one layer: its rewards are
 *       paid and the layer advances, until the last layer, where the layer resets
 *       and the normal advance runs.</li>
 * </ul>
 */
@Mixin(CultivationData.class)
public class CultivationDataMortalRequirementMixin implements IMortalLayerInfo {

    /**
     * Zero means not started or just reset; it is always read through realmexp$layer(), which
     * turns 0 or any out-of-range value into 1.
     */
    @Unique private int realmexp$mortalLayer = 0;

    /**
     * How many layers have already paid out their rewards. Tracked separately from
     * {@link #realmexp$mortalLayer} so that no layer pays twice.
     */
    @Unique private int realmexp$mortalRewardedThrough = 0;

    /**
     * What the most recent clearing handed out, worded for players —
     * {@code null} once taken. Not persisted.
     */
    @Unique private String realmexp$mortalPayoutText = null;

    /** The layer the player is on, clamped into range. */
    @Unique
    private int realmexp$layer() {
        int total = RealmExpansionConfig.mortalLayerCount();
        // Covers the 0 left after finishing, or a saved layer above a smaller configured count;
        // for example, with total 9 a stored 12 becomes 1. The clamp is written back, so the field
        // stays in range afterwards.
        if (realmexp$mortalLayer < 1 || realmexp$mortalLayer > total) {
            realmexp$mortalLayer = 1;
        }
        return realmexp$mortalLayer;
    }

    /**
     * Which sub-stage a layer belongs to, using the same per-stage layer counts
     * that size the layers.
     */
    @Unique
    private SubStage realmexp$stageOf(int layer) {
        int total = RealmExpansionConfig.mortalLayerCount();
        boolean peak = RealmExpansionConfig.mortalPeakOn();
        int seen = 0;
        // Walks the sub-stages in enum order and adds up their layer counts. For example, with
        // counts of 3, 3 and 3, layer 5 passes the first stage (seen 3) and lands in the second
        // (seen 6).
        for (SubStage stage : SubStage.values()) {
            int n = MonotonicLayerCalculator.getLayerCountForSubStage(stage, total, peak);
            if (n < 1) continue; // a stage with no layers is skipped
            seen += n;
            if (layer <= seen) return stage;
        }
        // Layers past the counted ones fall into the last stage.
        return peak ? SubStage.PEAK : SubStage.LATE;
    }

    /** Which rung within its sub-stage a layer is, counted from one. */
    @Unique
    private int realmexp$layerWithinStage(int layer) {
        int total = RealmExpansionConfig.mortalLayerCount();
        boolean peak = RealmExpansionConfig.mortalPeakOn();
        int before = 0;
        for (SubStage stage : SubStage.values()) {
            int n = MonotonicLayerCalculator.getLayerCountForSubStage(stage, total, peak);
            if (n < 1) continue;
            // With the same counts of 3, 3 and 3, layer 5 skips the first stage (before becomes 3)
            // and returns 5 - 3 = 2 in the second. Math.max keeps a layer of zero or below at rung
            // 1.
            if (layer <= before + n) return Math.max(1, layer - before);
            before += n;
        }
        // A layer past every counted stage is reported as rung 1, while realmexp$stageOf places it
        // in the last stage.
        return 1;
    }

    @Unique
    private void realmexp$setStage(CultivationData self, SubStage stage) {
        try {
            // The setter is skipped when the player is already at that sub-stage, and a null stage
            // leaves the current one unchanged.
            if (stage != null && self.getSubStage() != stage) {
                self.setSubStage(stage);
            }
        } catch (Throwable ignored) {
            // A failed stage change must not break the layer advance.
        }
    }

    @Inject(method = "getMaxCultivation()J", at = @At("RETURN"), cancellable = true, remap = false)
    private void realmexp$mortalRequirement(CallbackInfoReturnable<Long> cir) {
        CultivationData self = (CultivationData) (Object) this;
        // Other realms keep whatever the original method and other handlers reported.
        if (self.getRealm() != Realm.MORTAL) return;

        Long reported = cir.getReturnValue();
        // A null result is treated as 0, so the fallback below applies only to a positive reported
        // value.
        long base = reported == null ? 0L : reported;
        if (!RealmExpansionConfig.mortalLayersEnabled()) {
            // Layers off: still honour an explicit whole-realm requirement.
            Long totalOnly = RealmExpansionConfig.resolveRealmTotal(Realm.MORTAL);
            // An absent or non-positive whole-realm total leaves the reported value unchanged.
            if (totalOnly != null && totalOnly > 0L) cir.setReturnValue(totalOnly);
            return;
        }

        int layer = realmexp$layer();
        SubStage sub = realmexp$stageOf(layer);
        int pos = realmexp$layerWithinStage(layer);
        int total = RealmExpansionConfig.mortalLayerCount();
        // per is the number of layers in this layer's sub-stage; together with pos it tells the
        // scaler where the layer sits within its stage.
        int per = MonotonicLayerCalculator.getLayerCountForSubStage(sub,
                total, RealmExpansionConfig.mortalPeakOn());

        // getPhysique() may throw; the scaler accepts null.
        Physique physique;
        try {
            physique = self.getPhysique();
        } catch (Throwable ignored) {
            physique = null;
        }

        // The layer requirement wins when it is positive; otherwise a positive reported value is
        // kept, and when both are non-positive the return value is left untouched.
        Long mortal = RealmTotalScaler.layerRequirement(Realm.MORTAL, sub, pos, per, total, physique);
        if (mortal != null && mortal > 0L) {
            cir.setReturnValue(mortal);
        } else if (base > 0L) {
            cir.setReturnValue(base);
        }
    }

    /**
     * Pay every layer from the last paid one through {@code cleared}: the
     * all-attribute bonus, the rolled stat points (with a configured chance of
     * landing on the focus attribute) and unallocated Zhenyuan, then record the
     * summary for the player. Each layer pays only once.
     */
    @Unique
    private void realmexp$payForMortalLayers(int cleared) {
        // Marking the layers paid here means that layers cleared while rewards were off are never
        // paid later if rewards are turned back on.
        if (!RealmExpansionConfig.mortalRewardsEnabled()) {
            // Rewards off: only mark the layers as paid.
            if (cleared > realmexp$mortalRewardedThrough) {
                realmexp$mortalRewardedThrough = cleared;
            }
            return;
        }

        CultivationData self = (CultivationData) (Object) this;
        int total = RealmExpansionConfig.mortalLayerCount();
        int[] weights = RealmExpansionConfig.layersPerStage(Realm.MORTAL);
        int points = RealmExpansionConfig.mortalStatPointsPerLayer();
        int focus = RealmExpansionConfig.mortalFocusAttribute();
        int focusPct = RealmExpansionConfig.mortalFocusChance();
        int zhenyuan = RealmExpansionConfig.mortalZhenyuanPerLayer();

        // Pays from the first unpaid layer through cleared, so with 2 already paid and cleared 5
        // it pays layers 3, 4 and 5. When cleared is at or below the paid mark, the loop does not
        // run at all.
        for (int layer = realmexp$mortalRewardedThrough + 1; layer <= cleared; layer++) {
            int[] gained = new int[MortalRewards.ATTRIBUTES.length];
            int allBonus = MortalRewards.allAttributeBonus(layer, weights, total,
                    RealmExpansionConfig.mortalAllAttributesPerSubStage(),
                    RealmExpansionConfig.mortalAllAttributesLeaving());
            if (allBonus > 0) {
                self.addAllZhenyuanAttributes(allBonus);
            }
            // Each point is rolled on its own, with a 0–99 roll and a random attribute index.
            // MortalRewards.attributeForLayerPoint uses these with the focus and chance settings
            // to choose the attribute index.
            for (int point = 0; point < points; point++) {
                ThreadLocalRandom rng = ThreadLocalRandom.current();
                int which = MortalRewards.attributeForLayerPoint(focus, focusPct,
                        rng.nextInt(100), rng.nextInt(MortalRewards.ATTRIBUTES.length));
                realmexp$raiseAttribute(self, which, 1);
                // which is used as an index into gained, so it must lie below
                // MortalRewards.ATTRIBUTES.length.
                gained[which]++;
            }
            // Zhenyuan is banked unallocated for the player to spend.
            if (zhenyuan > 0) {
                self.addUnallocatedZhenyuan(zhenyuan);
            }

            // Say exactly what was paid.
            StringBuilder parts = new StringBuilder();
            // For example, a bonus of 2, two points on index 0 and 5 Zhenyuan give "+2 to every
            // attribute, +2 " followed by pretty(0), then ", +5 Zhenyuan".
            if (allBonus > 0) parts.append("+").append(allBonus).append(" to every attribute");
            for (int i = 0; i < gained.length; i++) {
                if (gained[i] <= 0) continue;
                if (parts.length() > 0) parts.append(", ");
                parts.append("+").append(gained[i]).append(" ").append(MortalRewards.pretty(i));
            }
            if (zhenyuan > 0) {
                if (parts.length() > 0) parts.append(", ");
                parts.append("+").append(zhenyuan).append(" Zhenyuan");
            }
            // When one call pays several layers, LayerPayout receives every layer's summary, but
            // the field keeps only the last one; a layer that paid nothing leaves the previous
            // text in place.
            if (parts.length() > 0) {
                realmexp$mortalPayoutText = parts.toString();
                LayerPayout.record(self, parts.toString());
            }
            RealmExpansionLog.mortalRewarded(layer, allBonus, points, zhenyuan);
            // The mark moves after each layer, so if a later layer fails partway, the layers
            // already paid stay marked as paid.
            realmexp$mortalRewardedThrough = layer;
        }
    }

    /** Raise one of the five attributes, by index, through CultivationData's own setters. */
    @Unique
    private void realmexp$raiseAttribute(CultivationData self, int which, int by) {
        if (by <= 0) return;
        // Indices 0 to 4 map to constitution, physique, agility, spell power and qi sea; any other
        // index changes nothing.
        switch (which) {
            case 0: self.setAttrConstitution(self.getAttrConstitution() + by); break;
            case 1: self.setAttrPhysique(self.getAttrPhysique() + by); break;
            case 2: self.setAttrAgility(self.getAttrAgility() + by); break;
            case 3: self.setAttrSpellPower(self.getAttrSpellPower() + by); break;
            case 4: self.setAttrQiSea(self.getAttrQiSea() + by); break;
            default: break;
        }
    }

    @Inject(method = "advanceOnSuccess()V", at = @At("HEAD"), cancellable = true, remap = false)
    private void realmexp$advanceMortalLayer(CallbackInfo ci) {
        if (!RealmExpansionConfig.mortalLayersEnabled()) return;
        CultivationData self = (CultivationData) (Object) this;
        if (self.getRealm() != Realm.MORTAL) return;

        int total = RealmExpansionConfig.mortalLayerCount();
        int layer = realmexp$layer();

        // Below the last layer and not pinned to leave, this code takes over the advance; for
        // example, with total 9 and layer 4 it pays through 4 and moves to layer 5.
        if (layer < total && PeakIntent.pinnedKind(self) != PeakIntent.Kind.LEAVE) {
            // Pay for the layer just cleared before moving on.
            realmexp$payForMortalLayers(layer);
            realmexp$mortalLayer = layer + 1;
            // A new layer starts from empty progress.
            self.setCultivationProgress(0L);
            // Keep the sub-stage in step with the layer.
            realmexp$setStage(self, realmexp$stageOf(layer + 1));
            RollSpent.spend(self);
            RealmExpansionLog.advanced(Realm.MORTAL, layer, layer + 1, total, false);
            ci.cancel(); // the layer advance replaces the normal one
            return;
        }

        // The last layer, or leaving: pay, reset the layer count and let the normal
        // advance run.
        realmexp$payForMortalLayers(layer);
        // Zero makes the next read through realmexp$layer() start again at layer 1. The paid mark
        // is left as it is.
        realmexp$mortalLayer = 0;
        // The from and to layers are logged as the same value, recording the exit from the realm
        // rather than a step.
        RealmExpansionLog.advanced(Realm.MORTAL, layer, layer, total, false);
    }

    /** The current mortal layer, or {@code -1} outside the mortal realm or with layers off. */
    @Override
    public int realmexp$peekMortalLayer() {
        // Any failure while reading the realm or the config reports -1, the same as layers being
        // off.
        try {
            CultivationData self = (CultivationData) (Object) this;
            if (self.getRealm() != Realm.MORTAL) return -1;
            if (!RealmExpansionConfig.mortalLayersEnabled()) return -1;
            return realmexp$layer();
        } catch (Throwable never) {
            return -1;
        }
    }

    /** The layer count — {@code -1} when layers are off. */
    @Override
    public int realmexp$peekMortalTotalLayers() {
        try {
            if (!RealmExpansionConfig.mortalLayersEnabled()) return -1;
            return RealmExpansionConfig.mortalLayerCount();
        } catch (Throwable never) {
            return -1;
        }
    }

    /** Take the last clearing's summary, leaving none in its place. */
    @Override
    public String realmexp$takeMortalPayoutText() {
        // The summary is handed over once: a second call returns null until another layer pays.
        String text = realmexp$mortalPayoutText;
        realmexp$mortalPayoutText = null;
        return text;
    }

    @Override
    public int[] realmexp$mortalMarks() {
        // Returns the raw fields, without clamping, as {current layer, paid-through layer}.
        return new int[]{realmexp$mortalLayer, realmexp$mortalRewardedThrough};
    }

    @Override
    public void realmexp$setMortalMarks(int layer, int paidThrough) {
        // Negative values are raised to 0. The pending summary is dropped because it belonged to
        // the previous marks.
        realmexp$mortalLayer = Math.max(0, layer);
        realmexp$mortalRewardedThrough = Math.max(0, paidThrough);
        realmexp$mortalPayoutText = null;
    }

    // ------------------------- persistence -------------------------

    @Inject(method = {"serializeNBT()Lnet/minecraft/nbt/CompoundTag;", "serializeNBTForClient()Lnet/minecraft/nbt/CompoundTag;"},
            at = @At("RETURN"), remap = false)
    private void realmexp$writeMortalLayer(CallbackInfoReturnable<CompoundTag> cir) {
        // Both the full and the client serialization carry the two marks under their own keys.
        CompoundTag tag = cir.getReturnValue();
        if (tag != null) {
            tag.m_128405_("realmexp_mortalLayer", realmexp$mortalLayer);
            tag.m_128405_("realmexp_mortalRewarded", realmexp$mortalRewardedThrough);
        }
    }

    @Inject(method = "deserializeNBT(Lnet/minecraft/nbt/CompoundTag;)V", at = @At("TAIL"), remap = false)
    private void realmexp$readMortalLayer(CompoundTag tag, CallbackInfo ci) {
        // A null tag or a missing key reads as 0. A layer of 0 is later treated as layer 1, and a
        // paid mark of 0 means payment starts again from layer 1.
        realmexp$mortalLayer = (tag != null && tag.m_128441_("realmexp_mortalLayer"))
                ? tag.m_128451_("realmexp_mortalLayer") : 0;
        realmexp$mortalRewardedThrough = (tag != null && tag.m_128441_("realmexp_mortalRewarded"))
                ? tag.m_128451_("realmexp_mortalRewarded") : 0;
    }
}
