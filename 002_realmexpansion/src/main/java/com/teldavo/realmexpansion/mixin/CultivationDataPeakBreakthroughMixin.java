package com.teldavo.realmexpansion.mixin;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.realmexpansion.BaseGuards;
import com.teldavo.realmexpansion.config.PeakBreakthrough;
import com.teldavo.realmexpansion.config.RealmExpansionConfig;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Turns a refused breakthrough into a permitted one where {@code PeakBreakthrough} allows it,
 * given the realm, tribulation state, PEAK sub-stage and the "peak breakthrough anytime" setting.
 */
@Mixin(CultivationData.class)
public class CultivationDataPeakBreakthroughMixin {

    @Inject(method = "canBreakthrough()Z", at = @At("RETURN"), cancellable = true, remap = false)
    private void realmexp$peakLeavesEarly(CallbackInfoReturnable<Boolean> cir) {
        CultivationData self = (CultivationData) (Object) this;
        // Already permitted by the host, or barred by BaseGuards: leave the answer alone.
        if (Boolean.TRUE.equals(cir.getReturnValue()) || BaseGuards.barredBeforeTheBar(self)) return;

        Realm realm = self.getRealm();
        boolean immortal;
        try { immortal = !realm.allowsOrdinaryBreakthrough(); }
        // Fallback when the realm cannot answer: treat the two immortal realms as immortal.
        catch (Throwable t) { immortal = (realm == Realm.TRUE_IMMORTAL || realm == Realm.LOOSE_IMMORTAL); }

        boolean allow = PeakBreakthrough.allowed(
                Boolean.TRUE.equals(cir.getReturnValue()), immortal, self.isInTribulation(),
                self.getSubStage() == SubStage.PEAK, RealmExpansionConfig.peakBreakthroughAnytime());
        if (allow && !Boolean.TRUE.equals(cir.getReturnValue())) cir.setReturnValue(Boolean.TRUE);
    }
}
