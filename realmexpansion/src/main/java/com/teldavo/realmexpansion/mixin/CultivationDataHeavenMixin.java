/*
 * Adds a ladder state to each cultivation record: ladder realm name and layer, ladder progress, a
 * wait-until game time, a fill count, and a legacy realm, layer and progress carried forward
 * unchanged. While HeavenLadder.climbing is true, hooks replace the cap with the ladder
 * requirement, decide breakthrough readiness and cancel the original advance. The shadowed bar and
 * the ladder progress stay mirrored in both directions. Loading reads the ladder state at HEAD and
 * restores the bar at TAIL, and copyFrom carries every field over.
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
 * 天梯状态：攀登中（HeavenLadder.climbing）时接管修为上限、修为条、突破判定与推进；
 * 状态随 NBT 与 copyFrom 保存。
 */
@Mixin(CultivationData.class)
public abstract class CultivationDataHeavenMixin implements IHeavenState {

    /**
     * Written directly rather than through setCultivationProgress, so syncing the bar from the
     * ladder never fires the follow hooks below.
     */
    @Shadow(remap = false)
    private long cultivationProgress;

    /**
     * Layer 0 with an empty realm name means not placed; setHeaven and the HEAD reader always set
     * the two together.
     */
    @Unique private int realmexp$heavenLayer;
    @Unique private String realmexp$heavenRealm;
    @Unique private long realmexp$heavenProgress;
    @Unique private long realmexp$heavenWaitUntil;
    /**
     * Reset to 0 whenever a position is set through realmexp$setHeaven.
     */
    @Unique private long realmexp$heavenFills;
    // 旧格式天梯状态：oldRealm ≥ 1 表示存在。
    @Unique private int realmexp$oldRealm;
    /**
     * Only read back, written back, copied or cleared in this class; no ladder logic here uses it.
     */
    @Unique private int realmexp$oldLayer;
    @Unique private long realmexp$oldProgress;

    @Override public int realmexp$heavenLayer() { return realmexp$heavenLayer; }
    /**
     * A null name reads as empty, so the NBT writer never stores null.
     */
    @Override public String realmexp$heavenRealm() { return realmexp$heavenRealm == null ? "" : realmexp$heavenRealm; }
    @Override public long realmexp$heavenProgress() { return realmexp$heavenProgress; }
    @Override public long realmexp$heavenWaitUntil() { return realmexp$heavenWaitUntil; }

    @Override
    public void realmexp$setHeaven(String realm, int layer, long progress) {
        // A position counts only with a non-empty realm name and layer of at least 1; otherwise
        // both reset. Progress is stored either way, with negatives clamped to 0.
        boolean placed = realm != null && !realm.isEmpty() && layer >= 1;
        realmexp$heavenRealm = placed ? realm : "";
        realmexp$heavenLayer = placed ? HeavenLadder.Rules.clampLayer(layer) : 0;
        realmexp$heavenProgress = Math.max(0L, progress);
        realmexp$heavenFills = 0L;
        // 攀登中时同步修为条。
        if (HeavenLadder.climbing((CultivationData) (Object) this)) {
            this.cultivationProgress = realmexp$heavenProgress;
        }
    }

    @Override
    public void realmexp$setHeavenWaitUntil(long gameTime) {
        realmexp$heavenWaitUntil = Math.max(0L, gameTime);
    }

    @Override public long realmexp$heavenFills() { return realmexp$heavenFills; }
    @Override public void realmexp$setHeavenFills(long fills) { realmexp$heavenFills = Math.max(0L, fills); }
    @Override public int[] realmexp$oldHeaven() {
        // Returns a fresh realm-and-layer pair, or null when no legacy state exists.
        return realmexp$oldRealm >= 1 ? new int[] { realmexp$oldRealm, realmexp$oldLayer } : null;
    }
    @Override public long realmexp$oldHeavenProgress() { return realmexp$oldProgress; }
    @Override public void realmexp$clearOldHeaven() { realmexp$oldRealm = 0; realmexp$oldLayer = 0; realmexp$oldProgress = 0L; }

    /** 攀登中时修为上限改由天梯计算。 */
    @Inject(method = "getMaxCultivation()J", at = @At("RETURN"), cancellable = true, remap = false)
    private void realmexp$heavenRequirement(CallbackInfoReturnable<Long> cir) {
        CultivationData self = (CultivationData) (Object) this;
        // Runs after the original cap is computed and only while climbing replaces it with the
        // ladder requirement.
        if (HeavenLadder.climbing(self)) cir.setReturnValue(HeavenLadder.requirement(self));
    }

    @Inject(method = "setCultivationProgress(J)V", at = @At("TAIL"), remap = false)
    private void realmexp$heavenBarFollows(long value, CallbackInfo ci) {
        // While climbing, any setter call copies the bar into ladder progress; outside climbing
        // ladder progress is left as is.
        if (HeavenLadder.climbing((CultivationData) (Object) this)) {
            this.realmexp$heavenProgress = this.cultivationProgress;
        }
    }

    // 带第二参数的重载（不一定存在，require = 0）同样让天梯进度跟随修为条。
    @Inject(method = "setCultivationProgress(JZ)V", at = @At("TAIL"), remap = false, require = 0)
    private void realmexp$heavenBarFollowsEverySetting(long value, boolean worldsGain, CallbackInfo ci) {
        if (HeavenLadder.climbing((CultivationData) (Object) this)) {
            this.realmexp$heavenProgress = this.cultivationProgress;
        }
    }

    /**
     * 攀登中：未到顶、未在渡劫、未被拦截且修为条满时才可突破。
     */
    @Inject(method = "canBreakthrough()Z", at = @At("RETURN"), cancellable = true, remap = false)
    private void realmexp$heavenReady(CallbackInfoReturnable<Boolean> cir) {
        CultivationData self = (CultivationData) (Object) this;
        if (!HeavenLadder.climbing(self)) return;
        // Overrides the original answer fully while climbing. getMaxCultivation goes through the
        // RETURN hook above, so full compares the bar with the ladder requirement.
        boolean ready = !HeavenLadder.Rules.atSummit(self.getRealm().name(), this.realmexp$heavenLayer)
                && !self.isInTribulation()
                && !BaseGuards.barredBeforeTheBar(self)
                && HeavenLadder.Rules.full(this.cultivationProgress, self.getMaxCultivation());
        cir.setReturnValue(ready);
    }

    /** 攀登中取消原版的境界推进。 */
    @Inject(method = "advanceOnSuccess()V", at = @At("HEAD"), cancellable = true, remap = false)
    private void realmexp$heavenKeepsItsOwnSteps(CallbackInfo ci) {
        // While climbing the original advance body never runs, so realm and sub-stage stay put and
        // the ladder owns its steps.
        if (HeavenLadder.climbing((CultivationData) (Object) this)) ci.cancel();
    }

    @Inject(method = {"serializeNBT()Lnet/minecraft/nbt/CompoundTag;",
            "serializeNBTForClient()Lnet/minecraft/nbt/CompoundTag;"}, at = @At("RETURN"), remap = false)
    private void realmexp$writeHeaven(CallbackInfoReturnable<CompoundTag> cir) {
        CompoundTag tag = cir.getReturnValue();
        if (tag == null) return;
        // 层号为 0 但仍有等待时间时也要写入。
        if (realmexp$heavenLayer >= 1 || realmexp$heavenWaitUntil > 0L) {
            tag.m_128359_("teldavo_realm_expansion.immortal_realm", realmexp$heavenRealm());
            tag.m_128405_("teldavo_realm_expansion.immortal_layer", realmexp$heavenLayer);
            tag.m_128356_("teldavo_realm_expansion.immortal_progress", realmexp$heavenProgress);
            tag.m_128356_("teldavo_realm_expansion.immortal_wait", realmexp$heavenWaitUntil);
            // Fills are written only when positive; the reader defaults a missing key to 0.
            if (realmexp$heavenFills > 0L) tag.m_128356_("teldavo_realm_expansion.immortal_fills", realmexp$heavenFills);
        }
        // 旧格式状态仍存在时原样写回。
        if (realmexp$oldRealm >= 1) {
            // Legacy state goes back under its own keys unchanged, so it survives saves until
            // cleared.
            tag.m_128405_("teldavo_realm_expansion.heaven_realm", realmexp$oldRealm);
            tag.m_128405_("teldavo_realm_expansion.heaven_layer", realmexp$oldLayer);
            tag.m_128356_("teldavo_realm_expansion.heaven_progress", realmexp$oldProgress);
        }
    }

    @Inject(method = "deserializeNBT(Lnet/minecraft/nbt/CompoundTag;)V", at = @At("HEAD"), remap = false)
    private void realmexp$readHeavenFirst(CompoundTag tag, CallbackInfo ci) {
        // Runs before the original body. The new-format block counts as present only when the
        // layer key exists; without it every new field resets to 0 or empty, so nothing from
        // before the load remains.
        boolean has = tag != null && tag.m_128441_("teldavo_realm_expansion.immortal_layer");
        int layer = has ? tag.m_128451_("teldavo_realm_expansion.immortal_layer") : 0;
        String realm = has ? tag.m_128461_("teldavo_realm_expansion.immortal_realm") : "";
        boolean placed = layer >= 1 && !realm.isEmpty();
        realmexp$heavenRealm = placed ? realm : "";
        realmexp$heavenLayer = placed ? HeavenLadder.Rules.clampLayer(layer) : 0;
        realmexp$heavenProgress = has ? Math.max(0L, tag.m_128454_("teldavo_realm_expansion.immortal_progress")) : 0L;
        realmexp$heavenWaitUntil = has ? Math.max(0L, tag.m_128454_("teldavo_realm_expansion.immortal_wait")) : 0L;
        realmexp$heavenFills = has ? Math.max(0L, tag.m_128454_("teldavo_realm_expansion.immortal_fills")) : 0L;
        // 旧格式状态整段读取。
        boolean old = tag != null && tag.m_128441_("teldavo_realm_expansion.heaven_realm")
                && tag.m_128451_("teldavo_realm_expansion.heaven_realm") >= 1;
        // Legacy state needs its realm key with a value of 1 or more, and the realm index is
        // capped at the length of OLD_KEYS.
        this.realmexp$oldRealm = old
                ? Math.min(HeavenLadder.Rules.OLD_KEYS.length, tag.m_128451_("teldavo_realm_expansion.heaven_realm"))
                : 0;
        this.realmexp$oldLayer = old
                ? HeavenLadder.Rules.clampLayer(tag.m_128451_("teldavo_realm_expansion.heaven_layer")) : 0;
        this.realmexp$oldProgress = old ? Math.max(0L, tag.m_128454_("teldavo_realm_expansion.heaven_progress")) : 0L;
        // 只有旧格式时，等待时间从旧键读取。
        if (old && !has) {
            this.realmexp$heavenWaitUntil = Math.max(0L, tag.m_128454_("teldavo_realm_expansion.heaven_wait"));
        }
    }

    /** 读取完成后恢复天梯进度；攀登中时修为条随之归位。 */
    @Inject(method = "deserializeNBT(Lnet/minecraft/nbt/CompoundTag;)V", at = @At("TAIL"), remap = false)
    private void realmexp$readHeavenBar(CompoundTag tag, CallbackInfo ci) {
        // Runs after the original body. If that body set the bar through setCultivationProgress, a
        // follow hook copied the bar into ladder progress, so the stored value is read again
        // before the bar is put back.
        if (tag == null || !tag.m_128441_("teldavo_realm_expansion.immortal_layer")) return;
        this.realmexp$heavenProgress = Math.max(0L, tag.m_128454_("teldavo_realm_expansion.immortal_progress"));
        if (HeavenLadder.climbing((CultivationData) (Object) this)) {
            this.cultivationProgress = this.realmexp$heavenProgress;
        }
    }

    /** 原版 copyFrom 不复制 mixin 字段，此处补上。 */
    @Inject(method = "copyFrom(Lcom/teldavo/cultivation/cultivation/CultivationData;)V", at = @At("TAIL"), remap = false)
    private void realmexp$copyHeaven(CultivationData other, CallbackInfo ci) {
        // Copies only from sources carrying this state, as read, without the clamping setHeaven
        // applies.
        if (!(other instanceof IHeavenState from)) return;
        this.realmexp$heavenRealm = from.realmexp$heavenRealm();
        this.realmexp$heavenLayer = from.realmexp$heavenLayer();
        this.realmexp$heavenProgress = from.realmexp$heavenProgress();
        this.realmexp$heavenWaitUntil = from.realmexp$heavenWaitUntil();
        this.realmexp$heavenFills = from.realmexp$heavenFills();
        int[] old = from.realmexp$oldHeaven();
        this.realmexp$oldRealm = old == null ? 0 : old[0];
        this.realmexp$oldLayer = old == null ? 0 : old[1];
        // Legacy progress is taken only when a legacy pair exists; otherwise all three legacy
        // fields go to 0.
        this.realmexp$oldProgress = old == null ? 0L : from.realmexp$oldHeavenProgress();
        // 攀登中时修为条归位为天梯进度。
        if (HeavenLadder.climbing((CultivationData) (Object) this)) {
            this.cultivationProgress = this.realmexp$heavenProgress;
        }
    }
}
