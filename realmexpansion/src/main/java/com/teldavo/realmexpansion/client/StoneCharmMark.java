package com.teldavo.realmexpansion.client;

import com.teldavo.cultivation.cultivation.CultivationCapability;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.realmexpansion.config.StoneConfig;
import com.teldavo.realmexpansion.content.SpiritStoneLevels;
import com.teldavo.realmexpansion.content.StoneCharms;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.fml.ModList;

/**
 * A small diamond mark beside the cultivation bar, coloured by the best spirit-stone charm grade the
 * player wears in a Curios slot.
 *
 * <p>Pure drawing, read every {@value #LOOK_EVERY} ticks and never written back.
 */
public final class StoneCharmMark {

    /** Ticks between reads of the worn charms. */
    static final long LOOK_EVERY = 10L;
    static final int SIZE = 7;
    static final int OUTLINE = 0xFF1A1420;

    private StoneCharmMark() {
    }

    private static long lookedAt = Long.MIN_VALUE;
    private static int grade = -1;

    /** Symmetric about the vertical axis, so it reads the same mirrored or not. */
    public static int[][] rows() {
        return new int[][] {{3, 3}, {2, 4}, {1, 5}, {0, 6}, {1, 5}, {2, 4}, {3, 3}};
    }

    /** The best grade worn, or {@code -1} when none is. */
    public static int best(List<SpiritStoneLevels.Rung> worn) {
        int out = -1;
        for (SpiritStoneLevels.Rung rung : worn) {
            out = Math.max(out, rung.grade());
        }
        return out;
    }

    /**
     * Drawn beside the bar.
     *
     * <p>Only drawn when the bar shows this player's own cultivation.
     */
    public static void over(GuiGraphics g, Minecraft mc, int x, int y, int width,
                            long current, long max) {
        if (mc == null || mc.f_91074_ == null || mc.f_91073_ == null) {
            return;
        }
        if (!StoneConfig.charms() || !StoneConfig.charmMark() || !ModList.get().isLoaded("curios")) {
            return;
        }
        Optional<CultivationData> held = CultivationCapability.get(mc.f_91074_);
        if (held.isEmpty()) {
            return;
        }
        CultivationData data = held.get();
        if (current != data.getCultivationProgress() || max != data.getMaxCultivation()) {
            return;
        }
        long now = mc.f_91073_.m_46467_();
        if (lookedAt == Long.MIN_VALUE || now < lookedAt || now - lookedAt >= LOOK_EVERY) {
            lookedAt = now;
            grade = best(StoneCharms.worn(mc.f_91074_));
        }
        if (grade < 0) {
            return;
        }

        int colour = 0xFF000000 | SpiritStoneLevels.Rules.colour(grade);
        int left = x + Math.min(width, 72) + 2;
        // Centred on the bar.
        int top = y + 3 - SIZE / 2;
        int[][] rows = rows();
        for (int r = 0; r < rows.length; r++) {
            int from = rows[r][0];
            int to = rows[r][1];
            g.m_280509_(left + from, top + r, left + to + 1, top + r + 1, OUTLINE);
            if (to - from >= 2) {
                g.m_280509_(left + from + 1, top + r, left + to, top + r + 1, colour);
            }
        }
        // A white highlight pixel near the top.
        g.m_280509_(left + (SIZE / 2), top + 2, left + (SIZE / 2) + 1, top + 3, 0xFFFFFFFF);
    }
}
