/*
 * Registers this mod's sound events through one deferred register and gives helpers that play
 * them. Every field below is filled by sound() during class initialisation, but each entry stays
 * empty until register(modBus) attaches SOUNDS to the mod event bus. The play helpers check
 * isPresent() first, so a call made before the entries are filled does nothing. The nested Rules
 * class sorts sound ids into families by their path prefix. It answers muting, sky theme version
 * and gravity change questions from plain strings and booleans, without touching the registry.
 */
package com.teldavo.realmexpansion.content;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class WorldSounds {

    private WorldSounds() {}

    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "teldavo_realm_expansion");

    public static final int MUSIC_MIN_DELAY = 12000;
    public static final int MUSIC_MAX_DELAY = 24000;

    /**
     * The same path string is both the registry entry name and the path of the event's
     * ResourceLocation, so the name and the id always match. Paths must therefore be unique within
     * SOUNDS.
     */
    private static RegistryObject<SoundEvent> sound(String path) {
        return SOUNDS.register(path, () -> SoundEvent.m_262824_(
                new ResourceLocation("teldavo_realm_expansion", path)));
    }

    // Music: one background piece per domain, plus low, middle and high versions of the sky realm theme.
    public static final RegistryObject<SoundEvent> MUSIC_SKY_REALM        = sound("music.sky_realm");
    /**
     * These paths are the sky theme path plus ".low", ".middle" or ".high". Rules.skyVersion
     * builds exactly these strings, so band 1 gives "music.sky_realm.middle". Every "music." path
     * here falls in Family.MUSIC.
     */
    public static final RegistryObject<SoundEvent> MUSIC_SKY_REALM_LOW    = sound("music.sky_realm.low");
    public static final RegistryObject<SoundEvent> MUSIC_SKY_REALM_MIDDLE = sound("music.sky_realm.middle");
    public static final RegistryObject<SoundEvent> MUSIC_SKY_REALM_HIGH   = sound("music.sky_realm.high");
    public static final RegistryObject<SoundEvent> MUSIC_SPIRIT_MOON      = sound("music.spirit_moon");
    public static final RegistryObject<SoundEvent> MUSIC_JADE_GIANT       = sound("music.jade_giant");
    public static final RegistryObject<SoundEvent> MUSIC_EMBER            = sound("music.ember");
    public static final RegistryObject<SoundEvent> MUSIC_FROSTVEIN        = sound("music.frostvein");
    public static final RegistryObject<SoundEvent> MUSIC_NINE_PEAKS       = sound("music.nine_peaks");
    public static final RegistryObject<SoundEvent> MUSIC_ASTEROID_BELT    = sound("music.asteroid_belt");
    public static final RegistryObject<SoundEvent> MUSIC_COMET            = sound("music.comet");
    public static final RegistryObject<SoundEvent> MUSIC_IMMORTAL_REALM   = sound("music.immortal_realm");
    public static final RegistryObject<SoundEvent> MUSIC_DEEP_SPACE       = sound("music.deep_space");

    // Ambience: a "loop" layer and an "additions" layer per domain.
    public static final RegistryObject<SoundEvent> AMBIENT_SKY_REALM_LOOP        = sound("ambient.sky_realm.loop");
    /**
     * Every "ambient." path falls in Family.AMBIENT, so Rules.muted silences the whole block when
     * world ambience is off.
     */
    public static final RegistryObject<SoundEvent> AMBIENT_SKY_REALM_ADDITIONS   = sound("ambient.sky_realm.additions");
    public static final RegistryObject<SoundEvent> AMBIENT_SPIRIT_MOON_LOOP      = sound("ambient.spirit_moon.loop");
    public static final RegistryObject<SoundEvent> AMBIENT_SPIRIT_MOON_ADDITIONS = sound("ambient.spirit_moon.additions");
    public static final RegistryObject<SoundEvent> AMBIENT_JADE_GIANT_LOOP       = sound("ambient.jade_giant.loop");
    public static final RegistryObject<SoundEvent> AMBIENT_JADE_GIANT_ADDITIONS  = sound("ambient.jade_giant.additions");
    public static final RegistryObject<SoundEvent> AMBIENT_EMBER_LOOP            = sound("ambient.ember.loop");
    public static final RegistryObject<SoundEvent> AMBIENT_EMBER_ADDITIONS       = sound("ambient.ember.additions");
    public static final RegistryObject<SoundEvent> AMBIENT_FROSTVEIN_LOOP        = sound("ambient.frostvein.loop");
    public static final RegistryObject<SoundEvent> AMBIENT_FROSTVEIN_ADDITIONS   = sound("ambient.frostvein.additions");
    public static final RegistryObject<SoundEvent> AMBIENT_NINE_PEAKS_LOOP       = sound("ambient.nine_peaks.loop");
    public static final RegistryObject<SoundEvent> AMBIENT_NINE_PEAKS_ADDITIONS  = sound("ambient.nine_peaks.additions");
    public static final RegistryObject<SoundEvent> AMBIENT_ASTEROID_BELT_LOOP      = sound("ambient.asteroid_belt.loop");
    public static final RegistryObject<SoundEvent> AMBIENT_ASTEROID_BELT_ADDITIONS = sound("ambient.asteroid_belt.additions");
    public static final RegistryObject<SoundEvent> AMBIENT_COMET_LOOP            = sound("ambient.comet.loop");
    public static final RegistryObject<SoundEvent> AMBIENT_COMET_ADDITIONS       = sound("ambient.comet.additions");
    public static final RegistryObject<SoundEvent> AMBIENT_IMMORTAL_REALM_LOOP      = sound("ambient.immortal_realm.loop");
    public static final RegistryObject<SoundEvent> AMBIENT_IMMORTAL_REALM_ADDITIONS = sound("ambient.immortal_realm.additions");
    public static final RegistryObject<SoundEvent> AMBIENT_DEEP_SPACE_LOOP          = sound("ambient.deep_space.loop");
    public static final RegistryObject<SoundEvent> AMBIENT_DEEP_SPACE_ADDITIONS     = sound("ambient.deep_space.additions");

    // Event sounds: doors, raids, the pond blessing, the moon rising, gravity changes,
    // the Myriad Gate, and realm stones.
    public static final RegistryObject<SoundEvent> DOOR_LEAVE      = sound("event.door.leave");
    /**
     * Paths starting with "event." fall in Family.EVENT, which Rules.muted never silences,
     * whatever the music and ambience switches say.
     */
    public static final RegistryObject<SoundEvent> DOOR_ARRIVE     = sound("event.door.arrive");
    public static final RegistryObject<SoundEvent> RAID_ARRIVE     = sound("event.raid.arrive");
    public static final RegistryObject<SoundEvent> RAID_FLEE       = sound("event.raid.flee");
    public static final RegistryObject<SoundEvent> RAID_WARNING    = sound("event.raid.warning");
    public static final RegistryObject<SoundEvent> POND_BLESSING   = sound("event.pond.blessing");
    public static final RegistryObject<SoundEvent> MOON_RISE       = sound("event.moon.rise");
    public static final RegistryObject<SoundEvent> WEIGHTLESS      = sound("event.gravity.weightless");
    public static final RegistryObject<SoundEvent> GRAVITY_RETURN  = sound("event.gravity.return");
    public static final RegistryObject<SoundEvent> MYRIAD_GATE     = sound("event.myriad_gate.cross");
    public static final RegistryObject<SoundEvent> REALM_STONE     = sound("event.realm_stone.hum");

    /** The three sky realm theme versions, ordered low, middle, high. */
    public static List<RegistryObject<SoundEvent>> skyVersions() {
        // The order matches the clamped band index in Rules.skyVersion: 0 is low, 1 is middle and
        // 2 is high. List.of gives a list that cannot be changed.
        return List.of(MUSIC_SKY_REALM_LOW, MUSIC_SKY_REALM_MIDDLE, MUSIC_SKY_REALM_HIGH);
    }

    /**
     * Must be called with the mod event bus. Without it no entry is ever filled, isPresent() stays
     * false and every play call quietly returns.
     */
    public static void register(IEventBus modBus) {
        SOUNDS.register(modBus);
    }

    /**
     * Returns without a sound when level is null, when level.m_5776_() is true, or when sound is
     * null or not yet present. Otherwise it passes null as the first argument, followed by the
     * position, event, source, volume and pitch.
     */
    public static void play(Level level, double x, double y, double z, RegistryObject<SoundEvent> sound,
                            SoundSource source, float volume, float pitch) {
        if (level == null || level.m_5776_() || sound == null || !sound.isPresent()) return;
        level.m_6263_(null, x, y, z, sound.get(), source, volume, pitch);
    }

    /**
     * Reads the entity's level and its three coordinates through the m_ calls, then defers to the
     * positional play above. The same guards apply there, and a null entity returns early.
     */
    public static void play(Entity at, RegistryObject<SoundEvent> sound, SoundSource source, float volume, float pitch) {
        if (at == null) return;
        play(at.m_9236_(), at.m_20185_(), at.m_20186_(), at.m_20189_(), sound, source, volume, pitch);
    }

    /**
     * Sends a ClientboundSoundPacket straight to this one player's connection, so the level-side
     * checks of play are skipped. The coordinates need not be the player's own. The packet carries
     * the event from BuiltInRegistries and a long drawn from player.m_217043_(). It returns early
     * on a null player or an absent sound.
     */
    public static void playTo(ServerPlayer player, double x, double y, double z, RegistryObject<SoundEvent> sound,
                              SoundSource source, float volume, float pitch) {
        if (player == null || sound == null || !sound.isPresent()) return;
        player.f_8906_.m_9829_(new ClientboundSoundPacket(
                BuiltInRegistries.f_256894_.m_263177_(sound.get()), source,
                x, y, z, volume, pitch, player.m_217043_().m_188505_()));
    }

    /** Plain rules for sorting and muting this mod's sounds. */
    public static final class Rules {

        private Rules() {}

        /**
         * OTHER covers a foreign namespace, a null path and any path with an unknown prefix.
         */
        public enum Family { MUSIC, AMBIENT, EVENT, OTHER }

        /** Which family a sound event belongs to, from its namespace and path. */
        public static Family family(String namespace, String path) {
            // The namespace is checked first, and a null namespace also gives OTHER because equals
            // is called on the literal. For example, ("teldavo_realm_expansion",
            // "event.door.leave") gives EVENT, but ("minecraft", "music.x") gives OTHER.
            if (!"teldavo_realm_expansion".equals(namespace) || path == null) return Family.OTHER;
            if (path.startsWith("music.")) return Family.MUSIC;
            if (path.startsWith("ambient.")) return Family.AMBIENT;
            if (path.startsWith("event.")) return Family.EVENT;
            return Family.OTHER;
        }

        /** True when the sound is music with world music off, or ambience with world ambience off. */
        public static boolean muted(String namespace, String path, boolean worldMusic, boolean worldAmbience) {
            // Worked case: "music.ember" with worldMusic false is muted, and "ambient.ember.loop"
            // with worldAmbience true is not. EVENT and OTHER sounds return false whatever the
            // flags are.
            Family family = family(namespace, path);
            if (family == Family.MUSIC) return !worldMusic;
            if (family == Family.AMBIENT) return !worldAmbience;
            return false;
        }

        /** Path of the sky realm theme. */
        public static final String SKY_THEME = "music.sky_realm";

        public static boolean skyTheme(String namespace, String path) {
            // This is an exact match only, so the versioned paths such as "music.sky_realm.low"
            // are not counted as the theme.
            return "teldavo_realm_expansion".equals(namespace) && SKY_THEME.equals(path);
        }

        /** The sky theme version for a band, clamped to low, middle or high. */
        public static String skyVersion(int band) {
            String[] names = {"low", "middle", "high"};
            // The band is clamped into the range 0 to 2: -3 gives "low", 1 gives "middle" and 7
            // gives "high". Only the path is returned, without the namespace.
            return "music." + "sky_realm." + names[Math.max(0, Math.min(2, band))];
        }

        public enum Change { NONE, WEIGHTLESS, WEIGHT_RETURNS }

        /** Which gravity change, if any, lies between two weightless states. */
        public static Change change(boolean weightlessBefore, boolean weightlessAfter) {
            // Equal states give NONE. The change from false to true gives WEIGHTLESS, and the
            // change from true to false gives WEIGHT_RETURNS.
            if (weightlessBefore == weightlessAfter) return Change.NONE;
            return weightlessAfter ? Change.WEIGHTLESS : Change.WEIGHT_RETURNS;
        }
    }
}
