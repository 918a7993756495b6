/*
 * Turns the realm entered into a list of timed voices and sounds them. Rules.chord picks the
 * voices from the realm's name and rank. play sounds the voices with no delay at once and queues
 * the rest in the shared WAITING list, stamped with the level's game time plus their delay.
 * onServerTick plays the queued notes whose time has come at the end of each server tick. Every
 * use of WAITING holds its monitor, the list is capped at MOST_WAITING, and it is cleared when the
 * server stops so no ServerLevel stays referenced.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.realmexpansion.HeavenLadder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * A breakthrough answered with a <b>chord</b>, chosen by the realm entered.
 *
 * <p>Voices without a delay sound at once; the others wait for the level's game time and sound on a later
 * server tick.
 *
 * <p>The law of it is {@link Rules} apart from Forge. An instrument whose sound did not resolve is skipped
 * rather than thrown upon.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BreakthroughChords {

    private BreakthroughChords() {
    }

    /**
     * The numbers and chords of the breakthrough sounds, with Forge kept out of it. No sound is made here.
     */
    public static final class Rules {

        /** The lowest note asked of an instrument. */
        public static final int LOWEST_NOTE = 0;
        /** The highest note asked of an instrument. */
        public static final int HIGHEST_NOTE = 24;
        /** The note that plays an instrument at its own pitch. */
        public static final int OWN_PITCH_NOTE = 12;

        /** How far a chord is heard, in blocks: the volume times the blocks per unit of volume. */
        public static final int HEARD_BLOCKS = 40;
        /** The blocks one unit of game volume carries: the game sounds a 16-block ball at volume one. */
        public static final float GAME_BLOCKS_PER_VOLUME = 16.0F;

        /** The most notes that may wait at once. */
        public static final int MOST_WAITING = 200;

        /** The ladder rank at which the choir's root is lowest; every rank below shares that root. */
        public static final int FIRST_IMMORTAL_RANK = 10;

        /** The loose immortal, whose choir has a guqin under it. */
        public static final String LOOSE_IMMORTAL = "LOOSE_IMMORTAL";

        private Rules() {
        }

        /** The instruments a chord is built from. */
        public enum Instrument {
            GUQIN,
            FLUTE,
            BELL,
            GONG,
            GONG_RESONANCE,
            DRUM,
            CHIME
        }

        /** One voice of a chord: its instrument, its note, and the tick after the start it sounds at. */
        public record Voice(Instrument instrument, int note, int atTick) {
        }

        /** The volume every voice of a chord is sounded at. */
        public static float volume() {
            // HEARD_BLOCKS is this volume times GAME_BLOCKS_PER_VOLUME: 2.5 × 16 = 40. Changing
            // one number without the others breaks that agreement.
            return 2.5F;
        }

        /**
         * The pitch one note plays at: {@code 2^((note - 12) / 12)}, so a note a whole octave down is exactly
         * half the pitch.
         *
         * @param note the note, clamped to the range.
         */
        public static float pitch(int note) {
            // The note is clamped first, so the pitch stays between 2^-1 = 0.5 and 2^1 = 2.0. Note
            // 0 gives 0.5, note 12 gives 1.0, note 18 gives about 1.414, and note 24 gives 2.0.
            int n = Math.max(LOWEST_NOTE, Math.min(HIGHEST_NOTE, note));
            return (float) Math.pow(2.0, (n - OWN_PITCH_NOTE) / 12.0);
        }

        private static Voice v(Instrument instrument, int note, int atTick) {
            return new Voice(instrument, note, atTick);
        }

        /**
         * What sounds at a breakthrough into that realm.
         *
         * <p>Mortal is silent and each named realm has its own chord. The loose immortal and the great Dao
         * realms sound the choir for their rank with a guqin or a gong under it; any other realm sounds the
         * choir alone.
         *
         * @param realm the realm entered, its ladder word.
         * @param rank  its rank, which the choir is built from.
         */
        public static List<Voice> chord(String realm, int rank) {
            // A switch on a null String throws, so null is turned into "" and reaches default
            // instead.
            if (realm == null) {
                realm = "";
            }
            switch (realm) {
                // Returning an empty list makes play return before it touches the clock or the
                // queue.
                case "MORTAL":
                    return List.of();
                case "QI_REFINING":
                    // atTick counts ticks after the start. The first guqin sounds at once, and the
                    // others are queued for 10 and 20 ticks later.
                    return List.of(v(Instrument.GUQIN, 6, 0), v(Instrument.GUQIN, 13, 10),
                            v(Instrument.GUQIN, 18, 20));
                case "FOUNDATION_BUILDING":
                    return List.of(v(Instrument.FLUTE, 8, 0), v(Instrument.FLUTE, 15, 0),
                            v(Instrument.FLUTE, 20, 20));
                case "GOLDEN_CORE":
                    return List.of(v(Instrument.BELL, 6, 0), v(Instrument.BELL, 10, 0),
                            v(Instrument.BELL, 13, 0), v(Instrument.BELL, 18, 20));
                case "NASCENT_SOUL":
                    // All three voices use note 0, which is pitch 0.5. The second gong is held
                    // back 40 ticks.
                    return List.of(v(Instrument.GONG, 0, 0), v(Instrument.GONG_RESONANCE, 0, 0),
                            v(Instrument.GONG, 0, 40));
                case "SOUL_FORMATION":
                    return List.of(v(Instrument.GONG, 0, 0), v(Instrument.GUQIN, 6, 10),
                            v(Instrument.GUQIN, 13, 20), v(Instrument.GUQIN, 18, 30));
                case "VOID_REFINING":
                    return List.of(v(Instrument.GONG, 0, 0), v(Instrument.FLUTE, 8, 10),
                            v(Instrument.FLUTE, 15, 10), v(Instrument.FLUTE, 20, 30));
                case "BODY_INTEGRATION":
                    return List.of(v(Instrument.GONG, 0, 0), v(Instrument.BELL, 6, 10),
                            v(Instrument.BELL, 10, 10), v(Instrument.BELL, 13, 10),
                            v(Instrument.BELL, 18, 30));
                case "MAHAYANA":
                    return List.of(v(Instrument.GONG, 0, 0), v(Instrument.GUQIN, 6, 10),
                            v(Instrument.FLUTE, 13, 20), v(Instrument.BELL, 18, 30));
                case "TRIBULATION_TRANSCENDENCE":
                    return List.of(v(Instrument.DRUM, 0, 0), v(Instrument.GONG, 0, 0),
                            v(Instrument.GUQIN, 6, 10), v(Instrument.FLUTE, 13, 20),
                            v(Instrument.BELL, 18, 30), v(Instrument.CHIME, 22, 40));
                // The named realms above never get here. LOOSE_IMMORTAL is tested before greatDao,
                // so it always gets the guqin even if the ladder also marks it as great Dao.
                default:
                    if (LOOSE_IMMORTAL.equals(realm)) {
                        return with(choir(rank), v(Instrument.GUQIN, 6, 0));
                    }
                    if (greatDao(realm)) {
                        return with(choir(rank), v(Instrument.GONG, 0, 0));
                    }
                    return choir(rank);
            }
        }

        /**
         * Whether the realm walks the great Dao road on the ladder. A miss reads {@code -1} from the ladder and
         * is not taken to be one.
         */
        public static boolean greatDao(String realm) {
            // A miss comes back as -1. The at >= 0 test keeps that value from ever indexing ROADS.
            int at = HeavenLadder.Rules.indexOf(realm);
            return at >= 0 && HeavenLadder.Rules.ROADS[at]
                    == HeavenLadder.Rules.Road.GREAT_DAO;
        }

        /**
         * The added voice goes in front of the choir. copyOf returns an unmodifiable list, like
         * the List.of results from the other branches.
         */
        private static List<Voice> with(List<Voice> chord, Voice under) {
            List<Voice> out = new ArrayList<>(chord.size() + 1);
            out.add(under);
            out.addAll(chord);
            return List.copyOf(out);
        }

        /**
         * The choir for a rank: a root at {@code rank - 10}, clamped to 0..12, with the third at once, then the
         * fifth, then the octave.
         */
        public static List<Voice> choir(int rank) {
            // The root is clamped to 0..12 so that root + 12 never passes HIGHEST_NOTE. Rank 10 or
            // lower gives notes 0, 4, 7 and 12. Rank 15 gives 5, 9, 12 and 17. Rank 30 is clamped
            // to 12 and gives 12, 16, 19 and 24.
            int root = Math.max(0, Math.min(12, rank - FIRST_IMMORTAL_RANK));
            return List.of(v(Instrument.CHIME, root, 0), v(Instrument.CHIME, root + 4, 0),
                    v(Instrument.CHIME, root + 7, 10), v(Instrument.CHIME, root + 12, 20));
        }
    }

    /** One note still waiting its moment, held until the level's own clock brings it. */
    private record Waiting(ServerLevel level, double x, double y, double z, SoundEvent sound,
                           float pitch, long at) {
    }

    /** Notes that are not yet sounding, each waiting for its level's game time. */
    private static final List<Waiting> WAITING = new ArrayList<>();

    /**
     * Sound the realm's chord at the breaker.
     *
     * @param level the breaker's level; its own game time delays the waiting notes.
     * @param x     where the breaker stands.
     * @param y     at their feet height.
     * @param z     where they stand.
     * @param realm the realm entered.
     */
    public static void play(ServerLevel level, double x, double y, double z, Realm realm) {
        // A null level or realm makes no sound and queues nothing.
        if (level == null || realm == null) {
            return;
        }
        List<Rules.Voice> chord = Rules.chord(realm.name(), GreatRealms.rankOf(realm));
        if (chord.isEmpty()) {
            return;
        }
        // now is read once, so every queued voice of this chord is offset from the same moment and
        // keeps its spacing.
        long now = level.m_46467_();
        synchronized (WAITING) {
            // The check counts every voice, including those that would sound at once, and drops
            // the whole chord rather than part of it. For example, 198 waiting plus 3 voices makes
            // 201, which is over 200, so nothing plays.
            if (WAITING.size() + chord.size() > Rules.MOST_WAITING) {
                // Too many notes are waiting already: this chord is dropped.
                return;
            }
            for (Rules.Voice voice : chord) {
                SoundEvent sound = sound(voice.instrument());
                // Only the voice with no sound is skipped; the rest of the chord still plays.
                if (sound == null) {
                    continue;
                }
                float pitch = Rules.pitch(voice.note());
                // A delay of 0 or less sounds now. Any other delay is queued for now plus the
                // delay: with now at 1000 and atTick 20, the note is due at 1020.
                if (voice.atTick() <= 0) {
                    level.m_6263_(null, x, y, z, sound, SoundSource.PLAYERS,
                            Rules.volume(), pitch);
                } else {
                    WAITING.add(new Waiting(level, x, y, z, sound, pitch, now + voice.atTick()));
                }
            }
        }
    }

    /** The sound each instrument plays; {@link #play} skips a null one. */
    static SoundEvent sound(Rules.Instrument instrument) {
        // This switch expression has no default, so a new Instrument constant needs a case here or
        // the code will not compile.
        return switch (instrument) {
            case GUQIN -> SoundEvents.f_12214_.m_203334_();
            case FLUTE -> SoundEvents.f_12212_.m_203334_();
            case BELL -> SoundEvents.f_12210_.m_203334_();
            case GONG -> SoundEvents.f_11699_;
            case GONG_RESONANCE -> SoundEvents.f_11700_;
            case DRUM -> SoundEvents.f_12208_.m_203334_();
            case CHIME -> SoundEvents.f_12211_.m_203334_();
        };
    }

    /**
     * Sound every note whose moment has come, measured against the level's own game time.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase is handled, so due notes are checked once per tick rather than twice.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        synchronized (WAITING) {
            if (WAITING.isEmpty()) {
                return;
            }
            // Entries leave through the iterator. Removing them from the list directly inside this
            // loop would throw ConcurrentModificationException.
            Iterator<Waiting> it = WAITING.iterator();
            while (it.hasNext()) {
                Waiting w = it.next();
                try {
                    // Each note is timed by its own level's game time, not by one shared clock. A
                    // note whose time has not come stays queued for a later tick.
                    if (w.level().m_46467_() >= w.at()) {
                        w.level().m_6263_(null, w.x(), w.y(), w.z(), w.sound(), SoundSource.PLAYERS,
                                Rules.volume(), w.pitch());
                        it.remove();
                    }
                } catch (Throwable gone) {
                    // A note whose level can no longer answer is dropped, without stopping the others.
                    it.remove();
                }
            }
        }
    }

    /** A stopping server forgets its held notes. */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        synchronized (WAITING) {
            // Clearing drops every held ServerLevel reference along with the pending notes.
            WAITING.clear();
        }
    }
}
