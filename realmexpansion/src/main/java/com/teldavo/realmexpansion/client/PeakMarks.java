/*
 * Works out where one-pixel edge marks go across the peak progress bar, and draws them for the
 * local player. The geometry in marks and stepMarks spreads edges evenly over the bar's inner
 * width. over decides which set applies: per-step marks when PeakSteps reports a step, otherwise
 * the route's tier edges from tiersAt when both route options are enabled. It then colours each
 * mark by whether that edge has been reached.
 */
package com.teldavo.realmexpansion.client;

import com.teldavo.cultivation.cultivation.CultivationCapability;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.FoundationDao;
import com.teldavo.cultivation.cultivation.GoldenCoreDao;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.realmexpansion.PeakSteps;
import com.teldavo.realmexpansion.QiLayers;
import com.teldavo.realmexpansion.config.PeakSegments;
import com.teldavo.realmexpansion.config.RealmExpansionConfig;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Edge marks drawn over the peak progress bar.
 *
 * <p>The geometry ({@link #marks}, {@link #stepMarks}) needs no client; {@link #over} draws one
 * one-pixel line per edge, bright where it has been reached and dim where it is still ahead.
 */
public final class PeakMarks {

    /** The widest the bar is ever drawn. */
    public static final int MOST_WIDTH = 72;
    /** The height of a mark, in pixels. */
    public static final int HEIGHT = 6;
    /**
     * Mark colours as ARGB with full alpha: REACHED for edges passed, AHEAD for edges still to
     * come.
     */
    public static final int REACHED = 0xFFFFF1B8;
    public static final int AHEAD = 0xFF8A6A3A;

    private PeakMarks() {}

    /**
     * The x positions of the {@code tiers − 1} edge marks inside the bar's border: edge {@code i} sits
     * {@code i/tiers} of the way along, rounded to the nearest pixel. Empty below two tiers.
     */
    public static int[] marks(final int x, final int width, final int tiers) {
        if (tiers < 2) return new int[0];
        final int innerX = x + 1;
        // Caps the width at MOST_WIDTH and strips the one-pixel border on each side; the floor of
        // 1 keeps a tiny bar yielding positions.
        final int innerW = Math.max(1, Math.min(width, MOST_WIDTH) - 2);
        final int[] out = new int[tiers - 1];
        for (int ordinal = 1; ordinal < tiers; ordinal++) {
            // Example: x = 10, width = 72, tiers = 4 gives innerX 11 and innerW 70, so the marks
            // fall at 11 + round(17.5) = 29, 11 + 35 = 46 and 11 + round(52.5) = 64.
            out[ordinal - 1] = innerX + (int) Math.round((double) (innerW * ordinal) / tiers);
        }
        return out;
    }

    /**
     * The number of tiers behind a realm's peak: the foundation daos for qi refining, the golden core
     * daos for foundation building (each without NONE), or 0 for any other realm.
     */
    static int tiersAt(final Realm realm) {
        int real = 0;
        // Counts the enum constants instead of using a fixed number, so the edge count follows the
        // enum; NONE is skipped because it is no tier.
        if (realm == Realm.QI_REFINING) for (final var tier : FoundationDao.values()) {
            if (tier != FoundationDao.NONE) real++;
        }
        else if (realm == Realm.FOUNDATION_BUILDING) for (final var tier : GoldenCoreDao.values()) {
            if (tier != GoldenCoreDao.NONE) real++;
        }
        return real;
    }

    /**
     * The x positions of one mark per step, splitting the bar into {@code steps + 1} parts. Empty
     * below one step.
     */
    public static int[] stepMarks(final int x, final int width, final int steps) {
        if (steps < 1) return new int[0];
        // steps marks need steps + 1 parts: 3 steps become marks(x, width, 4), which returns three
        // positions.
        return marks(x, width, steps + 1);
    }

    /**
     * Draws the marks over the bar for the local player at a peak sub-stage. Nothing is drawn unless
     * the bar shows the player's own cultivation progress.
     */
    public static void over(final GuiGraphics g, final Minecraft mc, final int x, final int y,
            final int width, final long current, final long max) {
        // A missing client, player or capability draws nothing.
        if (mc == null || mc.f_91074_ == null) return;
        final Optional<CultivationData> held = CultivationCapability.get(mc.f_91074_);
        if (held.isEmpty()) return;
        final CultivationData data = held.get();
        if (data.getSubStage() != SubStage.PEAK) return;
        // Only over the player's own progress.
        if (current != data.getCultivationProgress() || max != data.getMaxCultivation()) return;
        // A player for whom QiLayers reports both counted and eternal gets no marks at all.
        if (QiLayers.counted(data) && QiLayers.eternal(data)) return;
        final int step = PeakSteps.step(data);
        if (step >= 1) {
            // One mark per step, across at least the realm's full step count; steps taken are bright.
            final int[] at = stepMarks(x, width, Math.max(step, PeakSteps.count(data.getRealm())));
            for (int i = 0; i < at.length; i++) {
                // Each fill is one pixel wide, from at[i] to at[i] + 1, and HEIGHT tall downward
                // from y.
                g.m_280509_(at[i], y, at[i] + 1, y + HEIGHT, i < step ? REACHED : AHEAD);
            }
            return;
        }
        // Without steps, the route's tier edges, when both route options are enabled.
        if (!RealmExpansionConfig.peakFoundationRouteEnabled()
                || !RealmExpansionConfig.peakRouteSegments()) return;
        final int tiers = tiersAt(data.getRealm());
        if (tiers < 2) return;
        // The fraction is computed once; each edge, numbered from 1, is then tested against it
        // with the same tier count used for the positions.
        final double fraction = PeakSegments.fraction(current, max);
        final int[] at = marks(x, width, tiers);
        for (int i = 0; i < at.length; i++) {
            final boolean reached = PeakSegments.reached(i + 1, tiers, fraction);
            g.m_280509_(at[i], y, at[i] + 1, y + HEIGHT, reached ? REACHED : AHEAD);
        }
    }
}
