/*
 * Plays a sound at a player's position when an item pickup event delivers a stack that
 * SpiritStoneLevels.rungOf recognises, choosing the sound and pitch from the rung's grade through
 * Rules. Rules holds only plain numbers and integer lookups, and the handler turns them into the
 * game's sound and float values. A per-player map of the last tick a sound played is shared across
 * calls and throttles playback.
 */
package com.teldavo.realmexpansion.content;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The sound of a stone being found. Picking up a spirit stone plays a sound chosen by its grade,
 * at a pitch chosen by its grade.
 *
 * <p>A player hears at most one such sound every {@link Rules#GAP_TICKS} ticks. Any failure in the
 * handler is swallowed, so the pickup itself goes on as before.</p>
 *
 * <p>The sounds are the game's own, so the mod ships no audio of its own.</p>
 *
 * <p>The decisions are made on plain numbers owned by {@link Rules}.</p>
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class StoneChimes {
    private StoneChimes() {
    }

    /** The game-free truth of the chimes: which voice sings which grade, and how loud and high. */
    public static final class Rules {
        /** The voices a stone can sing in. */
        public static final int CLACK = 0;
        /**
         * Voice codes are plain ints; sound is the only place they are turned into actual sounds.
         */
        public static final int KNOCK = 1;
        public static final int CHIME = 2;
        public static final int BELL = 3;
        public static final int SONG = 4;

        private Rules() {
        }

        /** The voice each grade finds, though an unknown grade finds nothing. */
        public static final int[] VOICE = {
            CLACK, KNOCK, CHIME, BELL, SONG
        };

        /** The pitch each grade sings at, in hundredths of the sound's own. */
        public static final int[] PITCH = {
            80, 100, 100, 100, 100
        };

        /** The volume a stone sounds at, in hundredths. */
        public static final int VOLUME = 30;

        /** The ticks that must pass between two sounds for one player. */
        public static final int GAP_TICKS = 10;

        /**
         * Reads the grade's voice from VOICE; a grade below zero or past the table's end returns
         * -1 instead of throwing.
         */
        public static int voice(int tier) {
            return tier >= 0 && tier < VOICE.length ? VOICE[tier] : -1;
        }

        /**
         * Converts hundredths to a factor, so grade 0 gives 80 / 100 = 0.8 and grades 1 to 4 give
         * 1.0; a grade outside the table plays at 1.0.
         */
        public static float pitch(int tier) {
            return tier >= 0 && tier < PITCH.length ? PITCH[tier] / 100F : 1F;
        }

        /**
         * 30 hundredths becomes a volume factor of 0.3.
         */
        public static float volume() {
            return VOLUME / 100F;
        }

        /**
         * Whether the ear is due to hear this blow — true when none was heard in the last
         * {@link #GAP_TICKS}, or none was ever heard. A reading that has gone backwards hears the
         * blow rather than holding its tongue forever.
         */
        public static boolean due(long now, long last) {
            // last is -1 when nothing was recorded, so the first pickup is always heard. With
            // GAP_TICKS at 10: last 100 and now 105 give 5 and stay silent; now 110 gives 10 and
            // plays; now 50 is earlier than last and plays.
            return last < 0 || now < last || now - last >= GAP_TICKS;
        }

        /**
         * Whether a sound joins a running one: the stone is the same, the slot takes it, and the
         * running count is above zero and below {@code most}.
         */
        public static boolean joins(boolean nearby, int mine, int most, boolean moves) {
            return nearby && moves && mine > 0 && mine < most;
        }

    }

    /** The sound a voice plays; any voice past {@link Rules#BELL} sings the song. */
    public static SoundEvent sound(int voice) {
        // The default arm serves SONG and every other value, including the -1 that voice gives for
        // an unknown grade.
        return switch (voice) {
            case Rules.CLACK -> SoundEvents.f_12215_.m_203334_();
            case Rules.KNOCK -> SoundEvents.f_12218_.m_203334_();
            case Rules.CHIME -> SoundEvents.f_144243_;
            case Rules.BELL -> SoundEvents.f_12210_.m_203334_();
            default -> SoundEvents.f_11700_;
        };
    }

    /**
     * Keyed by the player object itself, with weak keys, so an entry can go once nothing else
     * holds that player; only the handler below reads and writes it.
     */
    private static final Map<Player, Long> LAST =
        new WeakHashMap<>();

    @SubscribeEvent
    public static void onStonePickedUp(PlayerEvent.ItemPickupEvent event) {
        // The catch covers everything through the play call, so no failure reaches the event bus.
        try {
            Player player = event.getEntity();
            // Nothing plays when there is no player or when the player's level answers true to
            // m_5776_.
            if (player == null || player.m_9236_().m_5776_()) {
                return;
            }
            // A stack that rungOf does not recognise comes back null and is ignored.
            SpiritStoneLevels.Rung rung = SpiritStoneLevels.rungOf(event.getStack());
            if (rung == null) {
                return;
            }
            // The level's m_46467_ reading is the tick count that due compares against the stored
            // one.
            long now = player.m_9236_().m_46467_();
            Long last = LAST.get(player);
            if (!Rules.due(now, last == null ? -1 : last)) {
                return;
            }
            // The time is stored before playing, so a play call that throws still starts the gap
            // for this player.
            LAST.put(player, now);
            // Placed at the player's coordinates in the PLAYERS source, with sound and pitch both
            // taken from the rung's grade.
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                sound(Rules.voice(rung.grade())), SoundSource.PLAYERS, Rules.volume(),
                Rules.pitch(rung.grade()));
        } catch (Throwable ignored) {
        }
    }
}
