/*
 * Lets a cultivator on the PEAK sub-stage qualify for golden-core daos that upstream would refuse.
 * Each of the three RETURN hooks only steps in when upstream said no, or in the picker when a
 * higher dao can be offered. All three share one verdict, realmexp$coreRouteOpens. That verdict
 * reads the peak state through PeakIntent when a step is known, and otherwise falls back to a 0..1
 * fraction of the peak climbed. Config switches decide whether a route exists at all and whether
 * daos open tier by tier or only on a cleared or perfect peak.
 */
package com.teldavo.realmexpansion.mixin;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.GoldenCoreDao;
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
 * Opens golden-core daos from the PEAK sub-stage.
 *
 * <p>Three upstream predicates are touched, each only at RETURN: dao eligibility
 * ({@link CultivationData#isEligibleGoldenCoreDao(GoldenCoreDao, int, boolean)}), whether the foundation
 * tier allows the core, and the best eligible core. An upstream pass always stands; a peak check is only
 * ORed in where upstream said no.
 */
@Mixin(CultivationData.class)
public class CultivationDataPeakGoldenCoreMixin {

    /**
     * Id of the last dao the eligibility hook logged, held per CultivationData instance and never
     * saved. A repeat of the same dao is not logged again, but alternating between two daos logs
     * every switch.
     */
    @Unique
    private String realmexp$lastCoreLogged = null;

    /** The whole peak has been climbed. */
    @Unique
    private boolean realmexp$corePeakCleared() {
        return realmexp$corePeakFraction() >= 1.0D;
    }

    /**
     * How far up the peak they are, 0..1; 0 outside PEAK. Falls back to cultivation progress when the
     * step count is not available.
     */
    @Unique
    private double realmexp$corePeakFraction() {
        CultivationData self = (CultivationData) (Object) this;
        if (self.getSubStage() != SubStage.PEAK) return 0.0D;
        try {
            // A negative fraction means the step count is not available, so control falls through
            // to the progress-based fraction; a thrown error is handled the same way.
            double whole = PeakSteps.fraction(self);
            if (whole >= 0.0D) return whole;
        } catch (Throwable ignored) {
            // fall through
        }
        return PeakSegments.fraction(self.getCultivationProgress(), self.getMaxCultivation());
    }

    /** Number of real dao tiers (everything except NONE). */
    @Unique
    private int realmexp$coreTiers() {
        int real = 0;
        // Counts every constant except NONE. This count is the tier total passed to the segment
        // rules alongside dao.ordinal(), so a dao's position in the enum decides how high on the
        // peak it opens.
        for (GoldenCoreDao tier : GoldenCoreDao.values()) if (tier != GoldenCoreDao.NONE) real++;
        return real;
    }

    /** The one peak verdict: does the peak open this dao's route? */
    @Unique
    private boolean realmexp$coreRouteOpens(GoldenCoreDao dao) {
        // Null, NONE and the two config switches all answer no before any peak state is read.
        if (dao == null || dao == GoldenCoreDao.NONE) return false;
        if (!RealmExpansionConfig.peakFoundationRouteEnabled()) return false;
        if (!RealmExpansionConfig.peakRouteOpens(dao.id())) return false;
        CultivationData self = (CultivationData) (Object) this;
        int step = PeakIntent.step(self);
        int steps = PeakIntent.steps(self);
        boolean perfect = PeakIntent.perfect(self);
        if (steps < 1 || step < 1) {
            // No peak step known - judge by how far up the peak the progress is.
            return RealmExpansionConfig.peakRouteSegments()
                    ? PeakSegments.reached(dao.ordinal(), realmexp$coreTiers(), realmexp$corePeakFraction())
                    : realmexp$corePeakCleared();
        }
        // With a step known but segments switched off, only a perfect peak opens any route. With
        // segments on, the rule gets the dao's ordinal, the tier count, the current step, the step
        // total and the perfect flag.
        if (!RealmExpansionConfig.peakRouteSegments()) return perfect;
        return PeakIntent.Rules.opens(dao.ordinal(), realmexp$coreTiers(), step, steps, perfect);
    }

    /** Dao eligibility: an upstream pass stands; otherwise the peak answers. Logged once per dao change. */
    @Inject(method = "isEligibleGoldenCoreDao(Lcom/teldavo/cultivation/cultivation/GoldenCoreDao;IZ)Z",
            at = @At("RETURN"), cancellable = true, remap = false)
    private void realmexp$peakOpensGoldenCore(GoldenCoreDao dao, int boneAge, boolean talisman,
                                              CallbackInfoReturnable<Boolean> cir) {
        // Boolean.TRUE.equals also treats a null return as a refusal, so only an upstream false or
        // null is reconsidered.
        if (Boolean.TRUE.equals(cir.getReturnValue())) return;
        if (!realmexp$coreRouteOpens(dao)) return;
        if (!dao.id().equals(realmexp$lastCoreLogged)) {
            realmexp$lastCoreLogged = dao.id();
            RealmExpansionLog.peakRouteCore(dao.id());
        }
        cir.setReturnValue(Boolean.TRUE);
    }

    /** A core route opened by the peak waives the foundation-tier requirement. */
    @Inject(method = "isFoundationAllowedForGoldenCore(Lcom/teldavo/cultivation/cultivation/GoldenCoreDao;Z)Z",
            at = @At("RETURN"), cancellable = true, remap = false)
    private void realmexp$peakWaivesFoundationTier(GoldenCoreDao dao, boolean talisman,
                                                   CallbackInfoReturnable<Boolean> cir) {
        if (Boolean.TRUE.equals(cir.getReturnValue())) return;
        // Uses the same verdict as eligibility, so a dao the peak opens is never then refused for
        // its foundation tier.
        if (!realmexp$coreRouteOpens(dao)) return;
        cir.setReturnValue(Boolean.TRUE);
    }

    /**
     * Best-eligible picker: the peak may elect a dao above the upstream pick. Only ever raises - the
     * upstream pick is kept when nothing higher opens.
     */
    @Inject(method = "bestEligibleGoldenCoreDao(IZ)Lcom/teldavo/cultivation/cultivation/GoldenCoreDao;",
            at = @At("RETURN"), cancellable = true, remap = false)
    private void realmexp$peakRaisesBestCore(int boneAge, boolean talisman,
                                             CallbackInfoReturnable<GoldenCoreDao> cir) {
        if (!RealmExpansionConfig.peakFoundationRouteEnabled()) return;
        // Leaves the upstream pick alone when there is neither a positive peak fraction nor a
        // known step, that is, when no peak is in play.
        if (realmexp$corePeakFraction() <= 0.0D && PeakIntent.step((CultivationData) (Object) this) < 1) return;
        GoldenCoreDao already = cir.getReturnValue();
        // A null upstream pick gives floor -1, so every dao is a candidate.
        int floor = already == null ? -1 : already.ordinal();
        GoldenCoreDao[] all = GoldenCoreDao.values();
        // Walks from the highest ordinal down and stops above the floor, so the first opening dao
        // is the highest one. With constants NONE, A, B, C and an upstream pick of A (ordinal 1),
        // C is tried, then B; A itself stays if neither opens.
        for (int i = all.length - 1; i > floor; i--) {
            if (all[i] == GoldenCoreDao.NONE) continue;
            if (realmexp$coreRouteOpens(all[i])) {
                cir.setReturnValue(all[i]);
                return;
            }
        }
    }
}
