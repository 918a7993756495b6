/*
 * Opens foundation daos through peak progress. Whether a dao's route is open is judged either from
 * the peak steps in PeakIntent or, when no step has been taken, from how far the peak has come.
 * That fraction comes from PeakSteps, or from cultivation progress over the maximum through
 * PeakSegments. The eligibility hook turns a no into yes for an open dao, and the best-dao hook
 * scans down from the highest dao and returns the first open one above the original answer. Every
 * check reads live config, so a config change applies on the next call.
 */
package com.teldavo.realmexpansion.mixin;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.FoundationDao;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.realmexpansion.PeakIntent;
import com.teldavo.realmexpansion.PeakSteps;
import com.teldavo.realmexpansion.RealmExpansionLog;
import com.teldavo.realmexpansion.config.PeakSegments;
import com.teldavo.realmexpansion.config.RealmExpansionConfig;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Opens foundation daos through the peak route:
 *
 * <ul>
 *   <li>{@code isEligibleFoundationDao} answers yes for a dao whose route the
 *       peak has opened.</li>
 *   <li>{@code bestEligibleFoundationDao} is raised to the highest dao whose
 *       route is open, if that is above vanilla's answer.</li>
 * </ul>
 *
 * Both are gated on live config.
 */
@Mixin(CultivationData.class)
public class CultivationDataPeakFoundationMixin {

    /** The dao last logged — so the log speaks on change, not on every call. */
    @Unique
    private String realmexp$lastLogged = null;

    /** The peak counts as cleared once its fraction reaches one. */
    @Unique
    private boolean realmexp$peakCleared() {
        // Any fraction of 1.0 or more counts as cleared.
        return realmexp$peakFraction() >= 1.0;
    }

    /**
     * How far the peak has come: the fraction from {@link PeakSteps#fraction} when it
     * gives one, otherwise {@link PeakSegments#fraction} from progress and maximum.
     */
    @Unique
    private double realmexp$peakFraction() {
        CultivationData self = (CultivationData) (Object) this;
        // Outside the PEAK sub-stage the fraction is always 0.0, so no dao opens through progress
        // there.
        if (self.getSubStage() != SubStage.PEAK) return 0.0; // not at the peak: no progress on it
        try {
            double f = PeakSteps.fraction(self);
            // A negative fraction from PeakSteps means it has none to give, and progress over the
            // maximum is used instead.
            if (f >= 0.0) return f;
        } catch (Throwable ignored) {}                       // fall back to progress below
        return PeakSegments.fraction(self.getCultivationProgress(), self.getMaxCultivation());
    }

    /** The number of foundation daos, not counting NONE. */
    @Unique
    private int realmexp$foundationTiers() {
        // Counts every value except NONE; for example, NONE plus four daos gives 4.
        int n = 0;
        for (FoundationDao d : FoundationDao.values()) {
            if (d != FoundationDao.NONE) n++;
        }
        return n;
    }

    /**
     * Whether this dao's route is open: by the peak's steps when there are any,
     * otherwise by how far the peak has come.
     */
    @Unique
    private boolean realmexp$routeOpens(FoundationDao dao) {
        if (dao == null || dao == FoundationDao.NONE) return false;
        if (!RealmExpansionConfig.peakFoundationRouteEnabled()) return false;
        if (!RealmExpansionConfig.peakRouteOpens(dao.id())) return false;
        final CultivationData self = (CultivationData) (Object) this;
        final int step = PeakIntent.step(self);
        final int steps = PeakIntent.steps(self);
        final boolean choseThis = PeakIntent.perfect(self);
        // With no steps, or no step taken yet, only the peak's progress decides.
        if (steps < 1 || step < 1) {
            // No steps taken: judge by the peak's progress.
            if (!RealmExpansionConfig.peakRouteSegments()) {
                // With segments off, every configured dao opens at once, but only when the peak is
                // fully cleared.
                return realmexp$peakCleared();
            }
            // With segments on, PeakSegments.reached gets the dao's ordinal, the tier count and
            // the progress fraction, and decides whether this dao's segment has been reached.
            return PeakSegments.reached(dao.ordinal(), realmexp$foundationTiers(), realmexp$peakFraction());
        }
        if (!RealmExpansionConfig.peakRouteSegments()) {
            // With steps taken and segments off, every configured dao opens exactly when
            // PeakIntent.perfect is true.
            return choseThis;
        }
        // With steps and segments both on, PeakIntent.Rules.opens decides from the dao's ordinal,
        // the tier count, the current step, the total steps and the perfect flag.
        return PeakIntent.Rules.opens(dao.ordinal(), realmexp$foundationTiers(), step, steps, choseThis);
    }

    /** Eligible when vanilla says so or the peak route is open. */
    @Inject(method =
            "isEligibleFoundationDao(Lcom/teldavo/cultivation/cultivation/FoundationDao;I)Z",
            at = @At("RETURN"), cancellable = true, remap = false)
    private void realmexp$peakOpensFoundation(FoundationDao dao, int unused, CallbackInfoReturnable<Boolean> cir) {
        // A yes from the original method stands, and no route check is made.
        if (Boolean.TRUE.equals(cir.getReturnValue())) return;
        if (!realmexp$routeOpens(dao)) return;
        // The last logged dao is kept per instance and is not saved, so the log speaks only when a
        // different dao opens.
        if (!dao.id().equals(realmexp$lastLogged)) {
            realmexp$lastLogged = dao.id();
            RealmExpansionLog.peakRoute(dao.id());
        }
        cir.setReturnValue(Boolean.TRUE);
    }

    /** Raise the best dao to the highest one above vanilla's answer whose route is open. */
    @Inject(method =
            "bestEligibleFoundationDao(I)Lcom/teldavo/cultivation/cultivation/FoundationDao;",
            at = @At("RETURN"), cancellable = true, remap = false)
    private void realmexp$peakRaisesBest(int currentDaoOrdinal,
                                         CallbackInfoReturnable<FoundationDao> cir) {
        if (!RealmExpansionConfig.peakFoundationRouteEnabled()) return;
        // Nothing to raise before any peak progress or step.
        CultivationData self = (CultivationData) (Object) this;
        // Nothing is raised when there is no peak progress and no step has been taken.
        if (realmexp$peakFraction() <= 0.0 && PeakIntent.step(self) < 1) return;
        FoundationDao currentBest = cir.getReturnValue();
        // A null best becomes -1, so the scan below covers every dao.
        int floor = currentBest == null ? -1 : currentBest.ordinal();

        FoundationDao[] daos = FoundationDao.values();
        // Scans from the highest ordinal down to just above the original answer, and the first
        // open route wins. For example, with 5 daos and a floor of 1, it checks indices 4, 3 and
        // 2; if none is open, the original answer stays.
        for (int i = daos.length - 1; i > floor; i--) {
            if (daos[i] == FoundationDao.NONE) continue;
            if (realmexp$routeOpens(daos[i])) {
                cir.setReturnValue(daos[i]);
                return;
            }
        }
    }
}
