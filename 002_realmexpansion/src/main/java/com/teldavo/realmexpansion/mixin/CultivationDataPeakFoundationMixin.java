package com.teldavo.realmexpansion.mixin;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.FoundationDao;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.realmexpansion.RealmExpansionLog;
import com.teldavo.realmexpansion.config.PeakSegments;
import com.teldavo.realmexpansion.config.RealmExpansionConfig;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Opens a foundation dao as a peak route when the host refused it but the player's PEAK progress
 * has reached that dao's segment (or the whole peak, when segments are off).
 */
@Mixin(CultivationData.class)
public class CultivationDataPeakFoundationMixin {

    /** Last logged dao id, so the route is logged only when it changes. */
    @Unique private String realmexp$lastLogged = null;

    /** True once the whole peak has been crossed. */
    @Unique
    private boolean realmexp$peakCleared() {
        return realmexp$peakFraction() >= 1.0;
    }

    /** Fraction of the peak crossed, for per-segment grading. */
    @Unique
    private double realmexp$peakFraction() {
        CultivationData self = (CultivationData) (Object) this;
        if (self.getSubStage() != SubStage.PEAK) return 0.0; // outside peak the segment door is shut
        return PeakSegments.fraction(self.getCultivationProgress(), self.getMaxCultivation());
    }

    /** Number of daos other than NONE. */
    @Unique
    private int realmexp$foundationTiers() {
        int n = 0;
        for (FoundationDao d : FoundationDao.values()) {
            if (d != FoundationDao.NONE) n++;
        }
        return n;
    }

    /** True when {@code dao} is a peak route and its gate is open for this player. */
    @Unique
    private boolean realmexp$routeOpens(FoundationDao dao) {
        if (dao == null || dao == FoundationDao.NONE) return false;
        if (!RealmExpansionConfig.peakFoundationRouteEnabled()) return false;
        if (!RealmExpansionConfig.peakRouteOpens(dao.id())) return false;
        return RealmExpansionConfig.peakRouteSegments()
                ? PeakSegments.reached(dao.ordinal(), realmexp$foundationTiers(), realmexp$peakFraction())
                : realmexp$peakCleared();
    }

    @Inject(method = "isEligibleFoundationDao(Lcom/teldavo/cultivation/cultivation/FoundationDao;I)Z",
            at = @At("RETURN"), cancellable = true, remap = false)
    private void realmexp$peakOpensFoundation(FoundationDao dao, int hp,
                                              CallbackInfoReturnable<Boolean> cir) {
        if (Boolean.TRUE.equals(cir.getReturnValue())) return; // host already opened it
        if (!realmexp$routeOpens(dao)) return;
        if (!dao.id().equals(realmexp$lastLogged)) {
            realmexp$lastLogged = dao.id();
            RealmExpansionLog.peakRoute(dao.id());
        }
        cir.setReturnValue(Boolean.TRUE);
    }

    @Inject(method = "bestEligibleFoundationDao(I)Lcom/teldavo/cultivation/cultivation/FoundationDao;",
            at = @At("RETURN"), cancellable = true, remap = false)
    private void realmexp$peakRaisesBest(int hp, CallbackInfoReturnable<FoundationDao> cir) {
        if (!RealmExpansionConfig.peakFoundationRouteEnabled()) return;
        // Only raise once some peak progress exists.
        if (realmexp$peakFraction() <= 0.0) return;

        int floor = cir.getReturnValue() == null ? -1 : cir.getReturnValue().ordinal();
        FoundationDao[] all = FoundationDao.values();
        for (int i = all.length - 1; i > floor; i--) { // descending: first hit has the highest ordinal
            if (all[i] == FoundationDao.NONE) continue;
            if (realmexp$routeOpens(all[i])) {
                cir.setReturnValue(all[i]);
                return;
            }
        }
    }
}
