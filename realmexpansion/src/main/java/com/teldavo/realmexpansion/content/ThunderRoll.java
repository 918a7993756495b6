/*
 * Drives a countdown of thunder sounds around each player during a tribulation, one sound per
 * wave, each landing closer and deeper than the last. A caller sets the total with gathers, then
 * calls waveBegins once per wave with how many waves remain. The Rules helpers turn that count
 * into a wave index, a distance and a pitch, and roll plays the sound at a random bearing.
 * Per-player state lives in STORMS until gathers replaces it or the player logs out, and falling
 * lets other code read which wave is under way.
 */
package com.teldavo.realmexpansion.content;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ThunderRoll {

    private ThunderRoll() {
    }

    /** 落雷轮数的阈值：最远 {@value #FARTHEST} 格、音量 {@value #VOLUME_PERCENT}%。 */
    public static final class Rules {

        /** 心月前劫雷滚过头顶屏息的时长（tick）。 */
        public static final int HUSH_TICKS = 60;

        /** 最远落雷的水平距离（格）。 */
        public static final int FARTHEST = 30;
        /** 最近一轮（心月前最后一轮）贴着玩家落。 */
        public static final int NEAREST = 0;

        /** 音高上限（百分比）。 */
        public static final int HIGHEST = 100;
        /** 音高下限（百分比）— 近身的雷更低沉。 */
        public static final int DEEPEST = 50;

        /** 音量百分比。 */
        public static final int VOLUME_PERCENT = 300;

        private Rules() {
        }

        /** 第 {@code wave} 道雷要落在多远（水平格，0 为身旁）。 */
        public static double distance(int wave, int waves) {
            // Linear blend from FARTHEST to NEAREST. With five waves, wave 2 has through 1/3,
            // giving 30 - 30/3 = 20 blocks.
            return FARTHEST + (NEAREST - FARTHEST) * through(wave, waves);
        }

        /** 第 {@code wave} 道雷的音高百分比（100 为最远一轮，50 为最近一轮）。 */
        public static int pitch(int wave, int waves) {
            // Same blend for pitch, then rounded. Wave 2 of five gives 100 - 50/3 = 83.33,
            // returned as 83.
            return (int) Math.round(HIGHEST + (DEEPEST - HIGHEST) * through(wave, waves));
        }

        /** {@code wave} 在逼近中的位置 0..1 — 唯一决定「多远多大」的那把尺。 */
        public static double through(int wave, int waves) {
            // The scale ends at the last wave that actually sounds, because the final wave of a
            // multi-wave storm is hushed. Five waves give last 4, so wave 1 maps to 0 and wave 4
            // maps to 1.
            int last = lastRolled(waves);
            // With one or two waves only one wave ever sounds, so it sits at the nearest, deepest
            // end.
            if (last <= 1) {
                return 1.0;
            }
            return Math.max(0.0, Math.min(1.0, (wave - 1) / (double) (last - 1)));
        }

        /**
         * Only the final wave (one left) of a storm of two or more waves is hushed; a single-wave
         * storm never pauses.
         */
        public static boolean hushes(int waves, int left) {
            return waves >= 2 && left == 1;
        }

        public static int lastRolled(int waves) {
            return waves >= 2 ? waves - 1 : 1;
        }

        /**
         * A deadline of 0 means unset and never holds.
         */
        public static boolean held(long now, long until) {
            return until > 0L && now < until;
        }

        /**
         * Turns the remaining count into a 1-based index clamped to 1..waves. Five waves with five
         * left is wave 1, and with one left is wave 5; a left above waves still gives 1.
         */
        public static int wave(int waves, int left) {
            int w = Math.max(1, waves);
            return Math.max(1, Math.min(w, waves - left + 1));
        }
    }

    /**
     * Array slots per player: [0] is the total waves (at least 1), [1] is the tick the hush ends
     * (0 while unset), and [2] is the wave under way (0 before the first).
     */
    private static final Map<UUID, long[]> STORMS = new HashMap<>();

    /** 劫雷起势：这一程雷将滚几轮。 */
    public static void gathers(ServerPlayer player, int waves) {
        if (player == null) {
            return;
        }
        // Replacing the array also clears any earlier hush deadline and current wave.
        STORMS.put(player.m_20148_(), new long[]{Math.max(1, waves), 0L, 0L});
    }

    /** 当前正滚着的雷[本轮序号, 总轮]；无则 {@code null}。 */
    public static int[] falling(UUID player) {
        long[] s = player == null ? null : STORMS.get(player);
        if (s == null || s[2] <= 0L) {
            return null;
        }
        return new int[]{(int) s[2], (int) s[0]};
    }

    /** 一轮将滚：{@code true}=心月前屏息挂起（推后此轮）。 */
    public static boolean waveBegins(ServerPlayer player, int left) {
        if (player == null) {
            return false;
        }
        // Without a prior gathers, the remaining count on this first call becomes the total.
        long[] s = STORMS.computeIfAbsent(player.m_20148_(),
                k -> new long[]{Math.max(1, left), 0L, 0L});
        // A remaining count above the stored total is used as the total for this call only and is
        // not stored, which keeps the wave index at 1.
        int waves = (int) Math.max(left, s[0]);
        long now = player.m_9236_().m_46467_();
        boolean hush = Rules.hushes(waves, left);
        if (hush) {
            // Set only on the first hushed call, so repeat calls during the pause do not push it
            // back. A first call at tick 1000 holds the wave until tick 1060.
            if (s[1] == 0L) {
                s[1] = now + Rules.HUSH_TICKS;
            }
            if (Rules.held(now, s[1])) {
                // true tells the caller to postpone this wave and ask again later.
                return true;
            }
        }
        // Also recorded for the hushed final wave once its pause has passed, so falling reports
        // it.
        s[2] = Rules.wave(waves, left);
        if (!hush) {
            roll(player, Rules.wave(waves, left), waves);
        }
        return false;
    }

    /** 真落一道阴雷：距离随轮数由 {@value Rules#FARTHEST} 格转近，音高由 {@value Rules#HIGHEST} 降到 {@value Rules#DEEPEST}。 */
    public static void roll(ServerPlayer player, int wave, int waves) {
        if (player == null) {
            return;
        }
        ServerLevel level = player.m_284548_();
        double distance = Rules.distance(wave, waves);
        double angle = level.f_46441_.m_188500_() * Math.PI * 2.0;
        // Volume is 300 / 100 = 3.0, and pitch is for example 83 / 100 = 0.83. Only the two
        // horizontal coordinates are offset by the distance.
        level.m_6263_(null,
                player.m_20185_() + Math.cos(angle) * distance,
                player.m_20186_(),
                player.m_20189_() + Math.sin(angle) * distance,
                SoundEvents.f_12090_, SoundSource.WEATHER,
                Rules.VOLUME_PERCENT / 100.0F,
                Rules.pitch(wave, waves) / 100.0F);
    }

    @SubscribeEvent
    public static void onThunderRollLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Drops the player's storm so a later login starts without a stale hush deadline.
        STORMS.remove(event.getEntity().m_20148_());
    }
}
