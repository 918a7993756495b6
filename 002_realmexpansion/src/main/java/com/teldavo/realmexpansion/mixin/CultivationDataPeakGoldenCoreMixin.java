package com.teldavo.realmexpansion.mixin;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.GoldenCoreDao;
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
 * The golden-core counterpart of the peak foundation route: opens a golden core dao when the host
 * refused it but the player's PEAK progress has reached that dao's segment (or the whole peak, when
 * segments are off).
 */
@Mixin(CultivationData.class)
public class CultivationDataPeakGoldenCoreMixin {

    /** Last logged dao id, so the route is logged only when it changes. */
    @Unique private String realmexp$lastCoreLogged = null;

    @Unique
    private boolean realmexp$corePeakCleared() {
        return realmexp$corePeakFraction() >= 1.0;
    }

    @Unique
    private double realmexp$corePeakFraction() {
        CultivationData self = (CultivationData) (Object) this;
        if (self.getSubStage() != SubStage.PEAK) return 0.0;
        return PeakSegments.fraction(self.getCultivationProgress(), self.getMaxCultivation());
    }

    @Unique
    private int realmexp$coreTiers() {
        int n = 0;
        for (GoldenCoreDao d : GoldenCoreDao.values()) {
            if (d != GoldenCoreDao.NONE) n++;
        }
        return n;
    }

    /** True when {@code dao} is a peak core route and its gate is open for this player. */
    @Unique
    private boolean realmexp$coreRouteOpens(GoldenCoreDao dao) {
        if (dao == null || dao == GoldenCoreDao.NONE) return false;
        if (!RealmExpansionConfig.peakFoundationRouteEnabled()) return false;
        if (!RealmExpansionConfig.peakRouteOpens(dao.id())) return false;
        return RealmExpansionConfig.peakRouteSegments()
                ? PeakSegments.reached(dao.ordinal(), realmexp$coreTiers(), realmexp$corePeakFraction())
                : realmexp$corePeakCleared();
    }

    @Inject(method = "isEligibleGoldenCoreDao(Lcom/teldavo/cultivation/cultivation/GoldenCoreDao;IZ)Z",
            at = @At("RETURN"), cancellable = true, remap = false)
    private void realmexp$peakOpensGoldenCore(GoldenCoreDao dao, int hp, boolean talentOk,
                                              CallbackInfoReturnable<Boolean> cir) {
        if (Boolean.TRUE.equals(cir.getReturnValue())) return; // host already opened it
        if (!realmexp$coreRouteOpens(dao)) return;
        if (!dao.id().equals(realmexp$lastCoreLogged)) {
            realmexp$lastCoreLogged = dao.id();
            RealmExpansionLog.peakRouteCore(dao.id());
        }
        cir.setReturnValue(Boolean.TRUE);
    }

    /** An open core route also waives the foundation-tier requirement. */
    @Inject(method = "isFoundationAllowedForGoldenCore(Lcom/teldavo/cultivation/cultivation/GoldenCoreDao;Z)Z",
            at = @At("RETURN"), cancellable = true, remap = false)
    private void realmexp$peakWaivesFoundationTier(GoldenCoreDao dao, boolean talentOk,
                                                   CallbackInfoReturnable<Boolean> cir) {
        if (Boolean.TRUE.equals(cir.getReturnValue())) return;
        if (!realmexp$coreRouteOpens(dao)) return;
        cir.setReturnValue(Boolean.TRUE);
    }

    @Inject(method = "bestEligibleGoldenCoreDao(IZ)Lcom/teldavo/cultivation/cultivation/GoldenCoreDao;",
            at = @At("RETURN"), cancellable = true, remap = false)
    private void realmexp$peakRaisesBestCore(int hp, boolean talentOk, CallbackInfoReturnable<GoldenCoreDao> cir) {
        if (!RealmExpansionConfig.peakFoundationRouteEnabled()) return;
        if (realmexp$corePeakFraction() <= 0.0) return; // only raise once some peak progress exists

        int floor = cir.getReturnValue() == null ? -1 : cir.getReturnValue().ordinal();
        GoldenCoreDao[] all = GoldenCoreDao.values();
        for (int i = all.length - 1; i > floor; i--) { // highest ordinal first
            if (all[i] == GoldenCoreDao.NONE) continue;
            if (realmexp$coreRouteOpens(all[i])) {
                cir.setReturnValue(all[i]);
                return;
            }
        }
    }
}
