/*
 * Reports cultivation progress writes to CultivationBeads along three paths. absorbQi(int) is
 * wrapped by a redirect that makes the write itself and then reports. absorbQi(int, boolean) is
 * bracketed by a before hook and an after hook around its setter, which pass values through the
 * instance fields below. grantConsumedCultivation reports the part of an amount that it did not
 * give. The fields belong to each CultivationData instance, not to the class.
 */
package com.teldavo.realmexpansion.mixin;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.realmexpansion.content.CultivationBeads;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Passes cultivation gains on to CultivationBeads so that what does not fit can be kept.
 * Every failure is swallowed.
 */
@Mixin(CultivationData.class)
public abstract class CultivationDataBeadMixin {

    /**
     * Written by the before hook and read by the after hook within one absorbQi(int, boolean)
     * call.
     */
    @Unique
    private long realmexp$drawnBefore;

    @Unique
    private long realmexp$drawnMost;

    @Unique
    private long realmexp$drawnAsked;

    /**
     * Makes the after hook report only when the before hook has run for the same write.
     */
    @Unique
    private boolean realmexp$drawing;

    /**
     * Reads progress and maximum before the write in {@code absorbQi(int)}, so
     * CultivationBeads can tell what the write threw away.
     */
    @Redirect(method = "absorbQi(I)I", require = 0, remap = false,
            at = @At(value = "INVOKE", target = "Lcom/teldavo/cultivation/cultivation/CultivationData;setCultivationProgress(J)V"))
    private void realmexp$overflowCondensed(CultivationData data, long asked) {
        // Progress and maximum are read before the write, and the write is still made so the
        // original effect is kept. For example, with progress 900, maximum 1000 and a requested
        // value of 1150, CultivationBeads.drawn receives those three values after the write.
        long before = data.getCultivationProgress();
        long most = data.getMaxCultivation();
        data.setCultivationProgress(asked);

        try {
            CultivationBeads.drawn(data, before, most, asked);
        } catch (Throwable ignored) {
        }
    }

    /** Records progress and maximum before the write in {@code absorbQi(int, boolean)}. */
    @Inject(method = "absorbQi(IZ)I", require = 0, remap = false, at = @At(value = "INVOKE",
            target = "Lcom/teldavo/cultivation/cultivation/CultivationData;setCultivationProgress(JZ)V"))
    private void realmexp$beforeTheDraw(int amount, boolean worldsGain, CallbackInfoReturnable<Integer> cir) {
        // The double cast is needed because the mixin class is not a CultivationData subtype as
        // far as the compiler knows.
        CultivationData data = (CultivationData) (Object) this;
        realmexp$drawnBefore = data.getCultivationProgress();
        realmexp$drawnMost = data.getMaxCultivation();

        // What was asked for, not what was kept.
        realmexp$drawnAsked = realmexp$drawnBefore + amount;
        // For example, progress 900 plus an amount of 250 records 1150, whatever value the method
        // actually passes to the setter.
        realmexp$drawing = true;
    }

    @Inject(method = "absorbQi(IZ)I", require = 0, remap = false, at = @At(value = "INVOKE",
            target = "Lcom/teldavo/cultivation/cultivation/CultivationData;setCultivationProgress(JZ)V", shift = At.Shift.AFTER))
    private void realmexp$afterTheDraw(int amount, boolean worldsGain, CallbackInfoReturnable<Integer> cir) {
        // The flag is cleared before the report, so a throw from CultivationBeads cannot leave it
        // set for the next write.
        if (!realmexp$drawing) return;
        realmexp$drawing = false;

        try {
            CultivationBeads.drawn((CultivationData) (Object) this, realmexp$drawnBefore, realmexp$drawnMost, realmexp$drawnAsked);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Passes on the part of a granted amount that was not given.
     */
    @Inject(method = "grantConsumedCultivation(J)J", at = @At("RETURN"), require = 0, remap = false)
    private void realmexp$doseOverflowed(long amount, CallbackInfoReturnable<Long> cir) {
        // A null result counts as 0 given, so the whole amount is passed on. With an amount of 500
        // and 320 given, 180 goes to overflowed, and when the amount given is at least the amount
        // asked nothing is reported.
        try {
            Long gave = cir.getReturnValue();
            long given = gave == null ? 0L : gave;
            if (amount > given) {
                CultivationBeads.overflowed((CultivationData) (Object) this, amount - given);
            }
        } catch (Throwable ignored) {
        }
    }
}
