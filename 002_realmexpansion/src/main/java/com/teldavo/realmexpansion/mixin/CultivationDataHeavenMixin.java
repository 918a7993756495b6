/*
 * Holds a heaven climb record (realm name, layer, progress, wait time) and an old-format record
 * (realm index, layer, progress) on the cultivation data. While HeavenLadder reports climbing, the
 * requirement comes from HeavenLadder, canBreakthrough is recomputed, and the base advance is
 * cancelled. The base progress bar and the climb progress are also kept equal in both directions.
 * Both records are written under their own tag keys. Loading reads them before the base load and
 * reapplies the climb progress after it. Copying from another instance carries both records over.
 */
package com.teldavo.realmexpansion.mixin;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.realmexpansion.BaseGuards;
import com.teldavo.realmexpansion.HeavenLadder;
import com.teldavo.realmexpansion.IHeavenState;

import net.minecraft.nbt.CompoundTag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Stores the heaven climb state on the cultivation data and, while a character
 * is climbing, takes over the requirement, the breakthrough check and the
 * advance step. The cultivation bar mirrors the climb's own progress.
 */
@Mixin(CultivationData.class)
public abstract class CultivationDataHeavenMixin implements IHeavenState {

    /**
     * Writing this field directly sets the bar without going through setCultivationProgress, so
     * the bar-follows hook does not run again.
     */
    @Shadow(remap = false)
    private long cultivationProgress;

    /**
     * A layer of 0 means no climb is placed; set values pass through the ladder's layer clamp.
     */
    @Unique private int realmexp$heavenLayer;
    @Unique private String realmexp$heavenRealm;
    @Unique private long realmexp$heavenProgress;
    @Unique private long realmexp$heavenWaitUntil;

    /**
     * The old record counts as held only while this realm index is at least 1.
     */
    @Unique private int realmexp$oldRealm;
    @Unique private int realmexp$oldLayer;
    @Unique private long realmexp$oldProgress;

    @Override public int realmexp$heavenLayer() { return realmexp$heavenLayer; }

    @Override public String realmexp$heavenRealm() {
        // A missing realm reads as an empty string.
        return realmexp$heavenRealm == null ? "" : realmexp$heavenRealm;
    }

    @Override public long realmexp$heavenProgress() { return realmexp$heavenProgress; }

    @Override public long realmexp$heavenWaitUntil() { return realmexp$heavenWaitUntil; }

    @Override public void realmexp$setHeaven(String realm, int layer, long progress) {
        // A null or empty realm, or a layer below 1, clears the realm and layer. Progress is still
        // stored, floored at 0.
        boolean set = realm != null && !realm.isEmpty() && layer >= 1;
        realmexp$heavenRealm = set ? realm : "";
        realmexp$heavenLayer = set ? HeavenLadder.Rules.clampLayer(layer) : 0;
        realmexp$heavenProgress = Math.max(0L, progress);

        // While climbing, the bar shows the climb's progress.
        if (HeavenLadder.climbing((CultivationData) (Object) this)) {
            this.cultivationProgress = realmexp$heavenProgress;
        }
    }

    @Override public void realmexp$setHeavenWaitUntil(long gameTime) {
        // A negative game time is stored as 0, which means no wait.
        realmexp$heavenWaitUntil = Math.max(0L, gameTime);
    }

    @Override public int[] realmexp$oldHeaven() {
        // Returns null when no old record is held; the array is [realm index, layer], and progress
        // comes from a separate getter.
        return realmexp$oldRealm >= 1 ? new int[]{realmexp$oldRealm, realmexp$oldLayer} : null;
    }

    @Override public long realmexp$oldHeavenProgress() { return realmexp$oldProgress; }

    /**
     * Zeroing the realm index makes oldHeaven return null and stops the old keys from being
     * written.
     */
    @Override public void realmexp$clearOldHeaven() {
        realmexp$oldRealm = 0;
        realmexp$oldLayer = 0;
        realmexp$oldProgress = 0L;
    }

    /**
     * Replaces the base result after it is computed, only while climbing.
     */
    @Inject(method = "getMaxCultivation()J", at = @At("RETURN"), cancellable = true, remap = false)
    private void realmexp$heavenRequirement(CallbackInfoReturnable<Long> cir) {
        CultivationData self = (CultivationData) (Object) this;
        if (!HeavenLadder.climbing(self)) return;
        cir.setReturnValue(HeavenLadder.requirement(self));
    }

    /** The climb's progress follows every change to the bar while climbing. */
    @Inject(method = "setCultivationProgress(J)V", at = @At("TAIL"), remap = false)
    private void realmexp$heavenBarFollows(long value, CallbackInfo ci) {
        // Any write to the bar while climbing is copied into the climb progress.
        if (HeavenLadder.climbing((CultivationData) (Object) this)) {
            realmexp$heavenProgress = cultivationProgress;
        }
    }

    /**
     * While climbing, ready means: not at the summit, not in tribulation, not
     * barred by the base guards, and the bar is full.
     */
    @Inject(method = "canBreakthrough()Z", at = @At("RETURN"), cancellable = true, remap = false)
    private void realmexp$heavenReady(CallbackInfoReturnable<Boolean> cir) {
        CultivationData self = (CultivationData) (Object) this;
        if (!HeavenLadder.climbing(self)) return;

        // getMaxCultivation is itself replaced while climbing, so the full-bar test compares
        // against the climb's own requirement.
        boolean ready = !HeavenLadder.Rules.atSummit(
                self.getRealm().name(), realmexp$heavenLayer)
                && !self.isInTribulation()
                && !BaseGuards.barredBeforeTheBar(self)
                && HeavenLadder.Rules.full(cultivationProgress, self.getMaxCultivation());
        cir.setReturnValue(ready);
    }

    /**
     * Cancelling at HEAD also skips this method's TAIL injections while climbing.
     */
    @Inject(method = "advanceOnSuccess()V", at = @At("HEAD"), cancellable = true, remap = false)
    private void realmexp$heavenKeepsItsOwnSteps(CallbackInfo ci) {
        // The climb advances through its own steps, not the base model's.
        if (HeavenLadder.climbing((CultivationData) (Object) this)) ci.cancel();
    }

    /** Writes the climb while it is placed or waiting, and the old-format record while one is held. */
    @Inject(method = {"serializeNBT()Lnet/minecraft/nbt/CompoundTag;",
                      "serializeNBTForClient()Lnet/minecraft/nbt/CompoundTag;"},
            at = @At("RETURN"), remap = false)
    private void realmexp$writeHeaven(CallbackInfoReturnable<CompoundTag> cir) {
        CompoundTag tag = cir.getReturnValue();
        if (tag == null) return;
        // A pending wait is saved even with no layer placed; the realm is then written as an empty
        // string.
        if (realmexp$heavenLayer >= 1 || realmexp$heavenWaitUntil > 0L) {
            tag.m_128359_("teldavo_realm_expansion.immortal_realm", realmexp$heavenRealm());
            tag.m_128405_("teldavo_realm_expansion.immortal_layer", realmexp$heavenLayer);
            tag.m_128356_("teldavo_realm_expansion.immortal_progress", realmexp$heavenProgress);
            tag.m_128356_("teldavo_realm_expansion.immortal_wait", realmexp$heavenWaitUntil);
        }
        if (realmexp$oldRealm >= 1) {
            tag.m_128405_("teldavo_realm_expansion.heaven_realm", realmexp$oldRealm);
            tag.m_128405_("teldavo_realm_expansion.heaven_layer", realmexp$oldLayer);
            tag.m_128356_("teldavo_realm_expansion.heaven_progress", realmexp$oldProgress);
        }
    }

    /**
     * Read at HEAD, before the base load. Example: a stored layer of 3 with an empty realm leaves
     * layer 0, but progress and wait are still read.
     */
    @Inject(method = "deserializeNBT(Lnet/minecraft/nbt/CompoundTag;)V", at = @At("HEAD"), remap = false)
    private void realmexp$readHeavenFirst(CompoundTag t, CallbackInfo ci) {
        boolean heaven = t != null && t.m_128441_("teldavo_realm_expansion.immortal_layer");
        int layer = heaven ? t.m_128451_("teldavo_realm_expansion.immortal_layer") : 0;
        String realm = heaven ? t.m_128461_("teldavo_realm_expansion.immortal_realm") : "";
        boolean set = layer >= 1 && !realm.isEmpty();
        realmexp$heavenRealm = set ? realm : "";
        realmexp$heavenLayer = set ? HeavenLadder.Rules.clampLayer(layer) : 0;
        realmexp$heavenProgress = heaven
                ? Math.max(0L, t.m_128454_("teldavo_realm_expansion.immortal_progress")) : 0L;
        realmexp$heavenWaitUntil = heaven
                ? Math.max(0L, t.m_128454_("teldavo_realm_expansion.immortal_wait")) : 0L;

        // An old record needs a realm index of at least 1. Larger indexes are capped at the number
        // of old keys.
        boolean old = t != null && t.m_128441_("teldavo_realm_expansion.heaven_realm")
                && t.m_128451_("teldavo_realm_expansion.heaven_realm") >= 1;
        realmexp$oldRealm = old
                ? Math.min(HeavenLadder.Rules.OLD_KEYS.length, t.m_128451_("teldavo_realm_expansion.heaven_realm")) : 0;
        realmexp$oldLayer = old
                ? HeavenLadder.Rules.clampLayer(t.m_128451_("teldavo_realm_expansion.heaven_layer")) : 0;
        realmexp$oldProgress = old
                ? Math.max(0L, t.m_128454_("teldavo_realm_expansion.heaven_progress")) : 0L;

        // Old-format records carry their wait under the old key.
        if (old && !heaven) {
            // The old wait key is used only when there is no new-format record.
            realmexp$heavenWaitUntil = Math.max(0L, t.m_128454_("teldavo_realm_expansion.heaven_wait"));
        }
    }

    @Inject(method = "deserializeNBT(Lnet/minecraft/nbt/CompoundTag;)V", at = @At("TAIL"), remap = false)
    private void realmexp$readHeavenBar(CompoundTag t, CallbackInfo ci) {
        // The base load has just set the bar from its own data. Reapplying here keeps the climb
        // progress authoritative once the realm is known.
        if (t == null || !t.m_128441_("teldavo_realm_expansion.immortal_layer")) return;
        // Re-apply the climb's progress after the base load has set the bar.
        realmexp$heavenProgress = Math.max(0L, t.m_128454_("teldavo_realm_expansion.immortal_progress"));
        if (HeavenLadder.climbing((CultivationData) (Object) this)) {
            this.cultivationProgress = realmexp$heavenProgress;
        }
    }

    /** Carries the climb state over when the data is copied from another instance. */
    @Inject(method = "copyFrom(Lcom/teldavo/cultivation/cultivation/CultivationData;)V", at = @At("TAIL"), remap = false)
    private void realmexp$copyHeaven(CultivationData o, CallbackInfo ci) {
        // A source without heaven state leaves this instance's records unchanged.
        if (!(o instanceof IHeavenState other)) return;
        realmexp$heavenRealm = other.realmexp$heavenRealm();
        realmexp$heavenLayer = other.realmexp$heavenLayer();
        realmexp$heavenProgress = other.realmexp$heavenProgress();
        realmexp$heavenWaitUntil = other.realmexp$heavenWaitUntil();
        int[] old = other.realmexp$oldHeaven();
        // A null old record from the source is copied as all zeros.
        realmexp$oldRealm = old == null ? 0 : old[0];
        realmexp$oldLayer = old == null ? 0 : old[1];
        realmexp$oldProgress = old == null ? 0L : other.realmexp$oldHeavenProgress();
        // The bar is set after all fields are copied so the climbing check uses the copied state.
        if (HeavenLadder.climbing((CultivationData) (Object) this)) {
            this.cultivationProgress = realmexp$heavenProgress;
        }
    }
}
