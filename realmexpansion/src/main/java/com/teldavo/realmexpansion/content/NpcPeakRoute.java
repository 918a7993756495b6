/*
 * Picks the peak tier an NPC uses by weighing the pack's tier against the highest tier its
 * progress has opened.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.realmexpansion.config.PeakSegments;

/**
 * 按大圆满的进度，挑出 NPC 能开的最高一档。
 *
 * {@link #opened} 从最高的允许档位往下找，返回第一个够得着的。
 */
public final class NpcPeakRoute {

    private NpcPeakRoute() {}

    public record Choice(int tier, boolean waived) {}

    /**
     * A negative pack tier clamps to 0, and a disabled peak opens nothing. The opened tier wins
     * ties: pack 2 with opened 3 gives (3, true), and opened 1 gives (2, false).
     */
    public static Choice choose(int fromPack, boolean[] allowed,
                                double fraction, boolean segmentMode, boolean peakEnabled) {
        int pack = Math.max(0, fromPack);
        int opened = peakEnabled ? opened(allowed, fraction, segmentMode) : 0;
        if (opened > 0 && opened >= pack) {
            return new Choice(opened, true);
        }
        return new Choice(pack, false);
    }

    public static int opened(boolean[] allowed, double fraction, boolean segmentMode) {
        if (allowed == null) {
            return 0;
        }
        // Index 0 is not a tier. Without segment mode, every allowed tier needs fraction ≥ 1.0, so
        // the highest allowed tier wins.
        int realTiers = allowed.length - 1;
        for (int t = realTiers; t >= 1; t--) {
            if (!allowed[t]) continue;
            boolean reached = segmentMode
                    ? PeakSegments.reached(t, realTiers, fraction)
                    : fraction >= 1.0;
            if (reached) {
                return t;
            }
        }
        return 0;
    }
}
