/*
 * Plays an ambient sound while the local player stands inside a nearby spiritual water pond. At
 * the END of each client tick it scans SpiritualWaterDome.nearby(), keeps the pond that wins under
 * Rules.hears, and asks Rules.due whether to play. Two statics carry across ticks: wasInside and
 * the sinceLast counter. Rules maps a pond's size grade to a voice, pitch and period, and its tier
 * to a volume, so the handler only assembles a SimpleSoundInstance at the player's position.
 */
package com.teldavo.realmexpansion.client;

import com.teldavo.realmexpansion.content.SafeZone;
import com.teldavo.realmexpansion.content.SpiritualWaterField;
import com.teldavo.realmexpansion.content.WaterGrade;
import com.teldavo.realmexpansion.content.WaterNumbers;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The pond's ambient voice: while the player stands inside a spiritual water pond, a sound plays on
 * entering and then again every period (80 ticks, or 200 for the bell) while they stay. The voice and
 * pitch follow the pond's size grade, the volume its water grade.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", value = Dist.CLIENT)
public final class PondHum {

    /** Whether the last test found the player inside a pond. */
    private static boolean wasInside;
    /** Ticks since the last hum played, counted up to {@link Rules#BELL_PERIOD}. */
    private static int sinceLast;

    private PondHum() {}

    /** The pure rules. */
    public static final class Rules {
        /** Ticks between hums while inside (4 s). The bell has its own, longer period. */
        public static final int PERIOD = 80;
        /**
         * The bell's longer wait, 200 ticks (10 s); it is also the cap on sinceLast.
         */
        public static final int BELL_PERIOD = 200;
        /** Block count from which the blessed land's bell drops to its lowest pitch. */
        public static final int GREAT = 1_000;
        /** The three voices: a trickle, a hum and a bell. */
        public static final int TRICKLE = 0, HUM = 1, BELL = 2;

        private Rules() {}

        /**
         * Which voice a pond speaks with: seeps and pools trickle, springs and wellsprings hum, the
         * blessed land rings a bell. -1 for none.
         */
        public static int voice(final SpiritualWaterField.Grade size) {
            // A null grade is treated like NONE: no voice.
            if (size == null) return -1;
            return switch (size) {
                case NONE -> -1;
                case SEEP, POOL -> TRICKLE;
                case SPRING, WELLSPRING -> HUM;
                case BLESSED_LAND -> BELL;
            };
        }

        /** The voice's pitch by pond size, in hundredths, to stay in integers. */
        public static int pitchHundredths(final SpiritualWaterField.Grade size, final int strength) {
            // Example: BLESSED_LAND at 1,200 blocks gives 50, a pitch of 0.5; at 999 blocks it
            // gives 70.
            if (size == null) return 100;
            return switch (size) {
                case NONE -> 100;
                case SEEP -> 120;
                case POOL -> 100;
                case SPRING -> 100;
                case WELLSPRING -> 80;
                // The blessed land sings lowest, and lower still from a thousand blocks up.
                case BLESSED_LAND -> strength >= 1_000 ? 50 : 70;
            };
        }

        /** The pitchHundredths, as Minecraft takes it. */
        public static float pitch(final SpiritualWaterField.Grade size, final int strength) {
            return pitchHundredths(size, strength) / 100f;
        }

        /** Ticks between sounds for a voice: the bell's longer period, else the hum's. */
        public static int period(final int voice) {
            return voice == BELL ? BELL_PERIOD : PERIOD;
        }

        /** The volume: louder for a higher water grade, silent without one. */
        public static float volume(final WaterGrade grade) {
            // 0.2 plus 0.05 per ordinal step: the first grade plays at 0.2, the third at 0.3.
            return grade == null ? 0f : 0.2f + 0.05f * grade.ordinal();
        }

        /**
         * True when the hum should sound this tick: the player just stepped inside, or has stayed
         * inside for at least the period. Nothing plays while outside.
         */
        public static boolean due(final boolean wasInside, final boolean inside, final int sinceLast) {
            // Uses the hum PERIOD; the tick handler calls the four-argument form with each voice's
            // own period.
            return due(wasInside, inside, sinceLast, PERIOD);
        }

        public static boolean due(final boolean wasInside, final boolean inside, final int sinceLast,
                final int period) {
            // Entering fires at once whatever sinceLast holds; staying inside needs the counter to
            // reach period. Example: sinceLast 79 with period 80 is false, and 80 is true.
            return inside && (!wasInside || sinceLast >= period);
        }

        /** The stronger of two tiers: the higher ordinal, the first on ties. */
        public static WaterGrade better(final WaterGrade a, final WaterGrade b) {
            if (a == null) return b;
            if (b == null) return a;
            // Strict greater-than keeps a when the ordinals are equal.
            return b.ordinal() > a.ordinal() ? b : a;
        }

        /**
         * Whether a found pond's voice should override the one already heard: a stronger tier always
         * does, and at the same tier a larger pond does.
         */
        public static boolean hears(final WaterGrade had, final int hadStrength, final WaterGrade other, final int otherStrength) {
            if (other == null) return false;
            if (had == null) return true;
            // A different tier decides by ordinal alone; strength only breaks a tie, and an equal
            // strength keeps the pond already heard.
            if (other.ordinal() != had.ordinal()) return other.ordinal() > had.ordinal();
            return otherStrength > hadStrength;
        }
    }

    /** The sound event a voice plays. */
    static SoundEvent sound(final int voice) {
        // Any voice other than TRICKLE and BELL, HUM included, falls to the default sound.
        return switch (voice) {
            case Rules.TRICKLE -> SoundEvents.f_12540_;
            case Rules.BELL -> SoundEvents.f_11699_;
            default -> SoundEvents.f_11737_;
        };
    }

    @SubscribeEvent
    public static void onClientTick(final TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        final var mc = Minecraft.m_91087_();
        final LocalPlayer player = mc.f_91074_;
        if (mc.f_91073_ == null || player == null || mc.m_91104_()) return;

        // The strongest nearby pond the player stands inside.
        SpiritualWaterField.Pond heard = null;
        // With the toggle off no pond is found, so inside is false and wasInside is cleared; the
        // first pond entered after switching it on sounds at once.
        if (WaterNumbers.pondHum) {
            for (final var p : SpiritualWaterDome.nearby()) {
                // Ponds without a tier are skipped, so heard.tier() is never null below and the
                // chosen pond never gets volume 0.
                if (p.tier() == null) continue;
                if (!SafeZone.inside(p.box(), p.reach(), player.m_20185_(), player.m_20186_(), player.m_20189_())) continue;
                // The first pond the player is inside is taken outright; later ones replace it
                // only when hears prefers them.
                if (heard == null || Rules.hears(heard.tier(), heard.blocks(), p.tier(), p.blocks())) {
                    heard = p;
                }
            }
        }
        final boolean inside = heard != null;
        // Counts up to BELL_PERIOD and stops there, so it cannot overflow while staying large
        // enough to satisfy every period.
        if (sinceLast < Rules.BELL_PERIOD) sinceLast++;

        // Each voice keeps its own period.
        final int voice = inside ? Rules.voice(heard.grade()) : -1;
        // voice is −1 for a NONE size grade, which keeps the pond silent even though the player
        // counts as inside.
        if (inside && voice >= 0 && Rules.due(wasInside, inside, sinceLast, Rules.period(voice))) {
            mc.m_91106_().m_120367_(new SimpleSoundInstance(
                    sound(voice), SoundSource.AMBIENT,
                    Rules.volume(heard.tier()), Rules.pitch(heard.grade(), heard.blocks()),
                    SoundInstance.m_235150_(), player.m_20185_(), player.m_20186_(), player.m_20189_()));
            // Reset only when a sound plays, so the period is measured from the last sound; with
            // the increment above, the next one comes exactly one period later.
            sinceLast = 0;
        }
        // Updated every tick, even when nothing played, so leaving and re-entering triggers a
        // fresh sound on entry.
        wasInside = inside;
    }
}
