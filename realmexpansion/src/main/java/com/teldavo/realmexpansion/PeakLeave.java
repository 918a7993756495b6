/*
 * Holds back a Peak breakthrough that would leave with steps unfinished or a Perfection bonus
 * unused, until the player clicks twice. holdsBack reads the step, the step count, the bonus and
 * the intent, passes them to the pure Rules checks, and keeps each player's first warning in
 * ASKED. A repeat at the same step within the window clears the entry and lets the click pass. Any
 * click that needs no asking also clears the entry, so an old warning never confirms a later
 * click.
 */
package com.teldavo.realmexpansion;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.realmexpansion.config.RealmExpansionConfig;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Asks before leaving the Peak while it is unfinished or a Perfection gift is
 * still to be had.
 *
 * The first attempt warns, the second within 10 s of the same step lets it
 * through. {@code peakLeaveAsksTwice} turns the guard off. Kept in memory as a
 * map of [tick, step] per player.
 *
 * Any exception lets the breakthrough through rather than blocking it.
 */
public final class PeakLeave {
    static final String KEY = "message.teldavo_realm_expansion.peak_leave.";

    private PeakLeave() {}

    /**
     * Maps a player UUID to {tick of the warning, step it was given at}. It is a concurrent map
     * because every thread that calls holdsBack shares it.
     */
    private static final Map<UUID, long[]> ASKED = new ConcurrentHashMap<>();

    /**
     * The decisions of this class, flat and exception-free, so they can be
     * checked without a server player behind them.
     */
    public static final class Rules {
        private Rules() {}

        public static final int CONFIRM_SECONDS = 10;
        public static final int TICKS_PER_SECOND = 20;

        /**
         * Whether this attempt should be asked (warned on the first, allowed on
         * the second). Not asked when disabled, not leaving, already perfected,
         * or the layers were all finished and there is no gift to throw away.
         */
        public static boolean asksTwice(boolean asksTwiceOn, boolean leaves, boolean perfected,
                int completed, int total, int perfectionBonusPerStat) {
            // completed < 1 means no Peak step is open, and total < 1 means there is no Peak, so
            // nothing is asked in either case.
            if (!asksTwiceOn || !leaves || perfected || total < 1 || completed < 1) {
                return false;
            }
            // Example: with 3 of 5 steps done it always asks; with 5 of 5 it asks only when the
            // bonus is above 0.
            return completed < total || perfectionBonusPerStat > 0;
        }

        /**
         * Is the second attempt a confirmation rather than a new warning?
         * Confirmation requires the same step within the window.
         */
        public static boolean confirms(long askedAtTick, int askedAtStep, long nowTick, int nowStep) {
            // The window is 10 * 20 = 200 ticks. If the warning came at tick 1000 on step 3, tick
            // 1200 on step 3 confirms and 1201 does not. Tick 1000 itself does not confirm, and
            // neither does a different step.
            return askedAtTick >= 0
                    && askedAtStep == nowStep
                    && nowTick > askedAtTick
                    && nowTick - askedAtTick <= CONFIRM_SECONDS * TICKS_PER_SECOND;
        }

        /** Which warning to show. */
        public static String words(int completed, int total, int perfectionBonusPerStat) {
            if (completed < total) {
                // Leaving early: mention the gift only when there is one.
                return perfectionBonusPerStat > 0 ? "early" : "early_plain";
            }
            return "unfinished";
        }
    }

    /**
     * Whether the click should be stopped. {@code true} means the hold stands;
     * {@code false} lets the breakthrough through (not leaving, already
     * perfected, fully finished, the feature is off, or a repeat inside the
     * window). Never lets an exception cancel a breakthrough.
     */
    public static boolean holdsBack(ServerPlayer player, CultivationData data) {
        try {
            if (player == null || data == null || !data.canBreakthrough()) {
                return false;
            }

            int completed = PeakIntent.step(data);
            int total = PeakIntent.steps(data);
            int gift = RealmExpansionConfig.perfectionStatBonus();
            boolean leaves = PeakIntent.asked(data) == PeakIntent.Kind.LEAVE;

            UUID id = player.m_20148_();
            if (!Rules.asksTwice(RealmExpansionConfig.peakLeaveAsksTwice(), leaves,
                    PeakIntent.standsPerfect(data), completed, total, gift)) {
                // Drop any pending warning so it cannot confirm a later click.
                ASKED.remove(id);
                return false;
            }

            long tick = player.f_8924_.m_129921_();
            long[] first = ASKED.get(id);
            if (first != null && Rules.confirms(first[0], (int) first[1], tick, completed)) {
                ASKED.remove(id);
                return false;
            }
            // A new warning, or a repeat outside the window or at another step, restarts the
            // window from now.
            ASKED.put(id, new long[]{tick, completed});

            String key = Rules.words(completed, total, gift);
            // Each key gets its own argument list, so the translations must match: early takes
            // four arguments, early_plain three and unfinished two.
            Component text = switch (key) {
                case "early" -> Component.m_237110_(KEY + key, new Object[]{completed, total, gift,
                        Rules.CONFIRM_SECONDS});
                case "early_plain" -> Component.m_237110_(KEY + key, new Object[]{completed, total,
                        Rules.CONFIRM_SECONDS});
                default -> Component.m_237110_(KEY + key, new Object[]{gift, Rules.CONFIRM_SECONDS});
            };
            player.m_5661_(text.m_6881_().m_130940_(ChatFormatting.GOLD), false);
            return true;
        } catch (Throwable t) {
            // Never strand the click.
            return false;
        }
    }
}
