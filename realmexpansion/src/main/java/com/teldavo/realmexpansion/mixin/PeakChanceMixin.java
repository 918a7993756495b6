/*
 * Runs after BreakthroughChance.questionHeart returns and turns a true result into false while
 * PeakIntent reports a peak climb. A false result is never changed, and any failure in the climb
 * check leaves the stock result.
 */
package com.teldavo.realmexpansion.mixin;

import com.teldavo.cultivation.cultivation.BreakthroughChance;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.realmexpansion.PeakIntent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * The heart is not questioned while a peak climb is under way.
 */
@Mixin(BreakthroughChance.class)
public abstract class PeakChanceMixin {

    @Inject(
        method = "questionHeart(Lcom/teldavo/cultivation/cultivation/CultivationData;)Z",
        at = @At("RETURN"),
        cancellable = true,
        remap = false,
        require = 0
    )
    private static void realmexp$askedOnLeaving(CultivationData data, CallbackInfoReturnable<Boolean> cir) {
        // Only a true result can be overridden, so the climb check is skipped when the heart would
        // not be questioned anyway.
        if (!Boolean.TRUE.equals(cir.getReturnValue())) {
            return;
        }
        try {
            // During a climb the question is suppressed; outside one the stock true stands.
            if (PeakIntent.climbing(data)) {
                cir.setReturnValue(Boolean.FALSE);
            }
        } catch (Throwable t) {
            // ignore
        }
    }
}
