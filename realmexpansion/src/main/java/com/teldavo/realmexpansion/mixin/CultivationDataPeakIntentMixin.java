/*
 * Stores a per-cultivator peak pin (kind, realm, step, perfect flag) and the set of realms whose
 * perfection bonus is paid. Both are exposed through IPeakPin and round-tripped in NBT. The
 * advance hooks must run in pairs: the HEAD hook records the realm being left perfectly before the
 * advance changes the realm. The RETURN hook then compares that id with the new realm and pays the
 * bonus at most once per realm. Within an advance, the first qi-layer read is lifted for an early
 * leaver, so the breakthrough sees a full peak. The foundation-choice hook answers through
 * PeakIntent rather than reading the pin fields directly.
 */
package com.teldavo.realmexpansion.mixin;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.realmexpansion.IPeakPin;
import com.teldavo.realmexpansion.LayerPayout;
import com.teldavo.realmexpansion.PeakIntent;
import com.teldavo.realmexpansion.QiLayers;
import com.teldavo.realmexpansion.RealmExpansionLog;
import com.teldavo.realmexpansion.config.RealmExpansionConfig;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Carries the peak pin and the set of perfected realms on {@link CultivationData}.
 *
 * <ol>
 *   <li>{@link #realmexp$chooseOnTheStep choose}: the foundation choice opens for a Qi Refining
 *       cultivator who is leaving early;</li>
 *   <li>{@link #realmexp$leaveFromTheStep leave}: the qi layer read by a breakthrough is raised to the
 *       last peak layer for a cultivator pinned to leave early;</li>
 *   <li>{@link #realmexp$payPerfection pay}: leaving a realm with a perfect peak grants a one-time
 *       attribute bonus, and the pin is cleared.</li>
 * </ol>
 *
 * <p>Both pieces of state are saved to and read from NBT.
 */
@Mixin(CultivationData.class)
public abstract class CultivationDataPeakIntentMixin implements IPeakPin {

    // ------------------------------------------------------------------------------------------
    // The PIN — carried as primitives, not as the enum.
    // ------------------------------------------------------------------------------------------

    @Unique private byte realmexp$pinKind;
    /**
     * Kind 0 means no pin. The realm defaults to an empty string, so the getter below never hands
     * out null.
     */
    @Unique private String realmexp$pinRealm = "";
    @Unique private int realmexp$pinStep;
    @Unique private boolean realmexp$pinPerfect;

    /**
     * The realms whose perfection bonus is already paid. A set, so that the same realm can never pay twice.
     */
    @Unique private final Set<String> realmexp$perfectedRealms = new LinkedHashSet<>();

    /** The realm being left with a perfect peak during the current advance, if any. */
    @Unique private String realmexp$leavingPerfect;

    @Override public byte realmexp$pinKind() { return realmexp$pinKind; }
    @Override public String realmexp$pinRealm() { return realmexp$pinRealm == null ? "" : realmexp$pinRealm; }
    @Override public int realmexp$pinStep() { return realmexp$pinStep; }
    @Override public boolean realmexp$pinPerfect() { return realmexp$pinPerfect; }

    @Override
    public void realmexp$pin(byte kind, String realm, int step, boolean perfect) {
        this.realmexp$pinKind = kind;
        // A kind of 0 wipes the other three fields regardless of the arguments. For example,
        // pin(0, "x", 3, true) stores "", 0 and false. Any other kind keeps step as given and
        // turns a null realm into "".
        this.realmexp$pinRealm = kind == 0 || realm == null ? "" : realm;
        this.realmexp$pinStep = kind == 0 ? 0 : step;
        this.realmexp$pinPerfect = kind != 0 && perfect;
    }

    // ------------------------------------------------------------------------------------------
    // PERFECTION bookkeeping.
    // ------------------------------------------------------------------------------------------

    @Override
    public boolean realmexp$perfected(String realm) {
        return realm != null && realmexp$perfectedRealms.contains(realm);
    }

    @Override
    public void realmexp$markPerfected(String realm) {
        // Null and empty names are dropped, so neither can ever enter the set, whether from NBT or
        // from a caller.
        if (realm == null || realm.isEmpty()) return;
        realmexp$perfectedRealms.add(realm);
    }

    @Override
    public Set<String> realmexp$perfectedRealms() {
        // Callers get a copy in insertion order; changing it does not touch the stored set.
        return new LinkedHashSet<>(realmexp$perfectedRealms);
    }

    @Override
    public void realmexp$setPerfectedRealms(Collection<String> realms) {
        realmexp$perfectedRealms.clear();
        // Each entry goes through markPerfected, so nulls and blanks in the collection are
        // skipped. The pending leaving-perfect realm is also dropped, so a replaced set cannot be
        // paid against a stale verdict.
        if (realms != null) for (String realm : realms) realmexp$markPerfected(realm);
        realmexp$leavingPerfect = null;
    }

    // ------------------------------------------------------------------------------------------
    // 1 — the foundation choice opens for an early leaver.
    // ------------------------------------------------------------------------------------------

    /** An upstream yes stands; otherwise a Qi Refining cultivator leaving early may choose a foundation. */
    @Inject(method = "canChooseFoundation()Z", at = @At("RETURN"), cancellable = true, remap = false, require = 0)
    private void realmexp$chooseOnTheStep(CallbackInfoReturnable<Boolean> cir) {
        if (Boolean.TRUE.equals(cir.getReturnValue())) return;
        CultivationData self = (CultivationData) (Object) this;
        try {
            // Any error from PeakIntent leaves upstream's false in place rather than opening the
            // choice.
            if (self.getRealm() == Realm.QI_REFINING && PeakIntent.leavingEarly(self)) {
                cir.setReturnValue(Boolean.TRUE);
            }
        } catch (Throwable ignored) {
            // keep the upstream answer
        }
    }

    // ------------------------------------------------------------------------------------------
    // 2 — the departure: the qi layer read by the breakthrough comes up to the last peak layer.
    // ------------------------------------------------------------------------------------------

    /**
     * For a Qi Refining cultivator pinned to leave early, the first {@code getQiLayer()} read in the advance
     * reports at least {@link QiLayers#peakLast}; otherwise the real layer.
     */
    @Redirect(method = {"advanceOnSuccessInternal226()V", "advanceOnSuccess()V"},
            at = @At(value = "INVOKE",
                    target = "Lcom/teldavo/cultivation/cultivation/CultivationData;getQiLayer()J",
                    ordinal = 0),
            remap = false, require = 0)
    private long realmexp$leaveFromTheStep(CultivationData self) {
        // The redirect targets only the first getQiLayer() call (ordinal 0) in either advance
        // method; later reads in the same method see the real layer.
        long real = self.getQiLayer();
        try {
            if (self.getRealm() != Realm.QI_REFINING || !PeakIntent.pinnedLeavingEarly(self)) return real;
            long last = QiLayers.peakLast();
            // The result is the larger of the two values. A real layer of 7 with a last peak layer
            // of 9 reports 9, while a real layer of 10 stays 10. Any error also reports the real
            // layer.
            if (last <= real) return real;
            return last;
        } catch (Throwable ignored) {
            return real;
        }
    }

    // ------------------------------------------------------------------------------------------
    // 3 — at the end of an advance, pay the perfection bonus and resolve the pin.
    // ------------------------------------------------------------------------------------------

    /** Read the verdict BEFORE the advance changes the realm. */
    @Inject(method = "advanceOnSuccess()V", at = @At("HEAD"), remap = false, require = 0)
    private void realmexp$seePerfection(CallbackInfo ci) {
        // Reset first, so a verdict from an earlier advance can never be paid by this one.
        realmexp$leavingPerfect = null;
        CultivationData self = (CultivationData) (Object) this;
        try {
            if (PeakIntent.of(self) == PeakIntent.Kind.LEAVE && PeakIntent.perfect(self)) {
                // The id is taken while getRealm() still returns the realm being left; at RETURN
                // it already reports the new realm.
                realmexp$leavingPerfect = self.getRealm().id();
            }
        } catch (Throwable ignored) {
            realmexp$leavingPerfect = null;
        }
    }

    /** Pay the bonus once per realm, add it to the layer receipt, then clear the pin. */
    @Inject(method = "advanceOnSuccess()V", at = @At("RETURN"), remap = false, require = 0)
    private void realmexp$payPerfection(CallbackInfo ci) {
        CultivationData self = (CultivationData) (Object) this;
        String left = realmexp$leavingPerfect;
        // The field is consumed before the try, so even a failure below cannot let it be paid
        // twice.
        realmexp$leavingPerfect = null;
        try {
            Realm now = self.getRealm();
            // The bonus is paid only if the realm actually changed during the advance; a failed or
            // same-realm advance pays nothing.
            if (left != null && now != null && !left.equals(now.id())) {
                int gift = RealmExpansionConfig.perfectionStatBonus();
                // A zero or negative configured bonus pays nothing and leaves the realm
                // unrecorded, so it can still be paid later if the bonus is raised.
                if (gift > 0 && !realmexp$perfectedRealms.contains(left)) {
                    realmexp$perfectedRealms.add(left);
                    self.addAllZhenyuanAttributes(gift);
                    // Append to the receipt already recorded rather than replacing it.
                    String line = "Perfection: " + LayerPayout.allAttributes(gift);
                    String before = LayerPayout.take(self);
                    // When a receipt line already exists, the text is joined with a comma. "X"
                    // becomes "X, Perfection: …"; an empty or null receipt becomes just the
                    // perfection line.
                    LayerPayout.record(self, before == null || before.isEmpty() ? line : before + ", " + line);
                    RealmExpansionLog.perfection(left, gift);
                }
            }
            // The pin is cleared after a perfect departure, or when PeakIntent reports NONE. A pin
            // of any other kind without a perfect departure stays for the next advance.
            if (left != null || PeakIntent.of(self) == PeakIntent.Kind.NONE) {
                PeakIntent.clear(self);
            }
        } catch (Throwable ignored) { /* keep upstream's result */ }
    }

    // ------------------------------------------------------------------------------------------
    // Save layer — the pin and the perfected set travel by NBT.
    // ------------------------------------------------------------------------------------------

    @Inject(method = {"serializeNBT()Lnet/minecraft/nbt/CompoundTag;",
                      "serializeNBTForClient()Lnet/minecraft/nbt/CompoundTag;"},
            at = @At("RETURN"), remap = false, require = 0)
    private void realmexp$writePeak(CallbackInfoReturnable<CompoundTag> cir) {
        CompoundTag tag = cir.getReturnValue();
        if (tag == null) return;
        // A pin of kind 0 writes nothing, which is exactly the state readPeak restores when the
        // key is missing.
        if (realmexp$pinKind != 0) {
            CompoundTag pin = new CompoundTag();
            pin.m_128344_("Kind", realmexp$pinKind);
            pin.m_128359_("Realm", realmexp$pinRealm());
            pin.m_128405_("Step", realmexp$pinStep);
            pin.m_128379_("Perfect", realmexp$pinPerfect);
            tag.m_128365_("realmexp_peak_pin", pin);
        }
        // Written whenever any realm is perfected, independent of the pin.
        if (!realmexp$perfectedRealms.isEmpty()) {
            ListTag list = new ListTag();
            // List order follows the set's insertion order, so realms are read back in the order
            // they were perfected.
            for (String realm : realmexp$perfectedRealms) {
                list.add(StringTag.m_129297_(realm));
            }
            tag.m_128365_("realmexp_perfected", list);
        }
    }

    @Inject(method = "deserializeNBT(Lnet/minecraft/nbt/CompoundTag;)V", at = @At("TAIL"), remap = false, require = 0)
    private void realmexp$readPeak(CompoundTag tag, CallbackInfo ci) {
        // Clear first, so a tag without our keys leaves no stale state.
        realmexp$pin((byte) 0, "", 0, false);
        // The pin is reset through realmexp$pin and the set is cleared before reading, so a tag
        // missing either key leaves no state from a previous load.
        realmexp$perfectedRealms.clear();
        if (tag == null) return;
        // 10 = compound tag type
        if (tag.m_128425_("realmexp_peak_pin", 10)) {
            CompoundTag pin = tag.m_128469_("realmexp_peak_pin");
            // The stored values pass back through realmexp$pin, so a saved kind of 0 is normalised
            // exactly as at runtime.
            realmexp$pin(pin.m_128445_("Kind"), pin.m_128461_("Realm"), pin.m_128451_("Step"), pin.m_128471_("Perfect"));
        }
        // 9 = list tag type, 8 = string tag type
        if (tag.m_128425_("realmexp_perfected", 9)) {
            ListTag list = tag.m_128437_("realmexp_perfected", 8);
            // Each entry goes through markPerfected, so empty strings in the list are skipped, and
            // duplicates collapse in the set.
            for (int i = 0; i < list.size(); i++) realmexp$markPerfected(list.m_128778_(i));
        }
    }
}
