/*
 * Widens canBreakthrough: when the original method answers no, it gathers whether the realm is an
 * immortal one, whether the player is in tribulation, and whether the peak counts as reached.
 * PeakBreakthrough.allowed then decides, together with the peakBreakthroughAnytime setting,
 * whether to turn the answer into yes. It only ever turns no into yes, and it does nothing for
 * players that BaseGuards.barredBeforeTheBar excludes.
 */
package com.teldavo.realmexpansion.mixin;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.realmexpansion.BaseGuards;
import com.teldavo.realmexpansion.PeakIntent;
import com.teldavo.realmexpansion.PeakSteps;
import com.teldavo.realmexpansion.config.PeakBreakthrough;
import com.teldavo.realmexpansion.config.RealmExpansionConfig;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets {@code canBreakthrough} answer yes where vanilla said no, when
 * {@link PeakBreakthrough#allowed} permits it — for example at the peak, or
 * anytime when the config says so.
 */
@Mixin(CultivationData.class)
public class CultivationDataPeakBreakthroughMixin {

    @Inject(method = "canBreakthrough()Z",
            at = @At("RETURN"), cancellable = true, remap = false)
    private void realmexp$peakLeavesEarly(CallbackInfoReturnable<Boolean> cir) {
        CultivationData self = (CultivationData) (Object) this;
        // Nothing to do when vanilla already allows it or the player is barred here.
        if (Boolean.TRUE.equals(cir.getReturnValue()) || BaseGuards.barredBeforeTheBar(self)) return;
        final Realm realm = self.getRealm();
        boolean immortal;
        // A realm that does not allow an ordinary breakthrough counts as immortal.
        try {
            immortal = !realm.allowsOrdinaryBreakthrough();
        } catch (Throwable pinned) {
            // Fallback where the realm does not offer allowsOrdinaryBreakthrough.
            immortal = realm == Realm.TRUE_IMMORTAL || realm == Realm.LOOSE_IMMORTAL;
        }
        boolean atPeak;
        try {
            // The peak counts as reached only at the PEAK sub-stage, and only with at least one
            // peak step taken or PeakSteps.leaves true. If either helper throws, the sub-stage
            // alone decides.
            atPeak = self.getSubStage() == SubStage.PEAK
                    && (PeakIntent.step(self) >= 1 || PeakSteps.leaves(self));
        } catch (Throwable absent) {
            atPeak = self.getSubStage() == SubStage.PEAK;
        }
        // The first argument is always false here, because a yes from the original method returned
        // earlier.
        final boolean allowed = PeakBreakthrough.allowed(
                Boolean.TRUE.equals(cir.getReturnValue()), immortal,
                self.isInTribulation(), atPeak, RealmExpansionConfig.peakBreakthroughAnytime());
        // A false result leaves the original no in place; this handler never changes yes to no.
        if (allowed && !Boolean.TRUE.equals(cir.getReturnValue())) {
            cir.setReturnValue(Boolean.TRUE);
        }
    }
}
