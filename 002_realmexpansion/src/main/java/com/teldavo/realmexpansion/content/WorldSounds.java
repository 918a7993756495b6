/*
 * Registers the mod's sound events with a deferred register and offers server-side ways to play
 * them. A sound can go to everyone near a position or entity, or to a single player through a
 * sound packet. register(modBus) has to run during mod setup for the RegistryObjects to fill.
 * Until then play and playTo find nothing present and return quietly. Rules is side-effect free:
 * it sorts sound paths into families for muting, maps a band number to a sky theme version, and
 * turns two weightless states into a change.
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

/**
 * 世界的声息 —— 配乐、场景底噪、世界事件。
 */
public final class WorldSounds {

    private WorldSounds() {
    }

    /* ═══════════ 本模组的声音注册 ═══════════ */

    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister
            .create(ForgeRegistries.SOUND_EVENTS, "teldavo_realm_expansion");

    public static final int MUSIC_MIN_DELAY = 12_000;
    public static final int MUSIC_MAX_DELAY = 24_000;

    /**
     * Each id is the mod namespace plus the given path, so the music., ambient. and event.
     * prefixes are what Rules.family uses to sort and mute these sounds. The event object is built
     * only when the register fires.
     */
    private static RegistryObject<SoundEvent> sound(String path) {
        return SOUNDS.register(path, () -> SoundEvent.m_262824_(
                new ResourceLocation("teldavo_realm_expansion", path)));
    }

    /** 配乐。 */
    public static final RegistryObject<SoundEvent> MUSIC_SKY_REALM = sound("music.sky_realm");
    public static final RegistryObject<SoundEvent> MUSIC_SKY_REALM_LOW = sound("music.sky_realm.low");
    public static final RegistryObject<SoundEvent> MUSIC_SKY_REALM_MIDDLE = sound("music.sky_realm.middle");
    public static final RegistryObject<SoundEvent> MUSIC_SKY_REALM_HIGH = sound("music.sky_realm.high");
    public static final RegistryObject<SoundEvent> MUSIC_SPIRIT_MOON = sound("music.spirit_moon");
    public static final RegistryObject<SoundEvent> MUSIC_JADE_GIANT = sound("music.jade_giant");
    public static final RegistryObject<SoundEvent> MUSIC_EMBER = sound("music.ember");
    public static final RegistryObject<SoundEvent> MUSIC_FROSTVEIN = sound("music.frostvein");
    public static final RegistryObject<SoundEvent> MUSIC_NINE_PEAKS = sound("music.nine_peaks");
    public static final RegistryObject<SoundEvent> MUSIC_ASTEROID_BELT = sound("music.asteroid_belt");
    public static final RegistryObject<SoundEvent> MUSIC_COMET = sound("music.comet");
    public static final RegistryObject<SoundEvent> MUSIC_IMMORTAL_REALM = sound("music.immortal_realm");
    public static final RegistryObject<SoundEvent> MUSIC_DEEP_SPACE = sound("music.deep_space");

    /** 场景底噪：循环声与点缀声。 */
    public static final RegistryObject<SoundEvent> AMBIENT_SKY_REALM_LOOP = sound("ambient.sky_realm.loop");
    public static final RegistryObject<SoundEvent> AMBIENT_SKY_REALM_ADDITIONS = sound("ambient.sky_realm.additions");
    public static final RegistryObject<SoundEvent> AMBIENT_SPIRIT_MOON_LOOP = sound("ambient.spirit_moon.loop");
    public static final RegistryObject<SoundEvent> AMBIENT_SPIRIT_MOON_ADDITIONS = sound("ambient.spirit_moon.additions");
    public static final RegistryObject<SoundEvent> AMBIENT_JADE_GIANT_LOOP = sound("ambient.jade_giant.loop");
    public static final RegistryObject<SoundEvent> AMBIENT_JADE_GIANT_ADDITIONS = sound("ambient.jade_giant.additions");
    public static final RegistryObject<SoundEvent> AMBIENT_EMBER_LOOP = sound("ambient.ember.loop");
    public static final RegistryObject<SoundEvent> AMBIENT_EMBER_ADDITIONS = sound("ambient.ember.additions");
    public static final RegistryObject<SoundEvent> AMBIENT_FROSTVEIN_LOOP = sound("ambient.frostvein.loop");
    public static final RegistryObject<SoundEvent> AMBIENT_FROSTVEIN_ADDITIONS = sound("ambient.frostvein.additions");
    public static final RegistryObject<SoundEvent> AMBIENT_NINE_PEAKS_LOOP = sound("ambient.nine_peaks.loop");
    public static final RegistryObject<SoundEvent> AMBIENT_NINE_PEAKS_ADDITIONS = sound("ambient.nine_peaks.additions");
    public static final RegistryObject<SoundEvent> AMBIENT_ASTEROID_BELT_LOOP = sound("ambient.asteroid_belt.loop");
    public static final RegistryObject<SoundEvent> AMBIENT_ASTEROID_BELT_ADDITIONS = sound("ambient.asteroid_belt.additions");
    public static final RegistryObject<SoundEvent> AMBIENT_COMET_LOOP = sound("ambient.comet.loop");
    public static final RegistryObject<SoundEvent> AMBIENT_COMET_ADDITIONS = sound("ambient.comet.additions");
    public static final RegistryObject<SoundEvent> AMBIENT_IMMORTAL_REALM_LOOP = sound("ambient.immortal_realm.loop");
    public static final RegistryObject<SoundEvent> AMBIENT_IMMORTAL_REALM_ADDITIONS = sound("ambient.immortal_realm.additions");
    public static final RegistryObject<SoundEvent> AMBIENT_DEEP_SPACE_LOOP = sound("ambient.deep_space.loop");
    public static final RegistryObject<SoundEvent> AMBIENT_DEEP_SPACE_ADDITIONS = sound("ambient.deep_space.additions");

    /** 世界偶发事件之声。 */
    public static final RegistryObject<SoundEvent> DOOR_LEAVE = sound("event.door.leave");
    public static final RegistryObject<SoundEvent> DOOR_ARRIVE = sound("event.door.arrive");
    public static final RegistryObject<SoundEvent> RAID_ARRIVE = sound("event.raid.arrive");
    public static final RegistryObject<SoundEvent> RAID_FLEE = sound("event.raid.flee");
    public static final RegistryObject<SoundEvent> RAID_WARNING = sound("event.raid.warning");
    public static final RegistryObject<SoundEvent> POND_BLESSING = sound("event.pond.blessing");
    public static final RegistryObject<SoundEvent> MOON_RISE = sound("event.moon.rise");
    public static final RegistryObject<SoundEvent> WEIGHTLESS = sound("event.gravity.weightless");
    public static final RegistryObject<SoundEvent> GRAVITY_RETURN = sound("event.gravity.return");
    public static final RegistryObject<SoundEvent> MYRIAD_GATE = sound("event.myriad_gate.cross");
    public static final RegistryObject<SoundEvent> REALM_STONE = sound("event.realm_stone.hum");

    /** 天域配乐的低、中、高三版。 */
    public static List<RegistryObject<SoundEvent>> skyVersions() {
        // The order low, middle, high matches bands 0, 1 and 2 in Rules.skyVersion.
        return List.of(MUSIC_SKY_REALM_LOW, MUSIC_SKY_REALM_MIDDLE, MUSIC_SKY_REALM_HIGH);
    }

    public static void register(IEventBus modBus) {
        // Hooks the deferred register onto the mod event bus so that every sound above is
        // registered; until then each RegistryObject is empty.
        SOUNDS.register(modBus);
    }

    /**
     * 在世界中某处放声，附近的玩家都能听到；只在服务端生效。
     */
    public static void play(Level level, double x, double y, double z,
            RegistryObject<SoundEvent> event, SoundSource source, float volume, float pitch) {
        // Returns early on the client, for a null level, or for a missing or unregistered event.
        if (level == null || level.m_5776_() || event == null || !event.isPresent()) {
            return;
        }
        // A null player excludes no one, so every player in range hears it.
        level.m_6263_(null, x, y, z, event.get(), source, volume, pitch);
    }

    /** 在某个实体的位置放声。 */
    public static void play(Entity at,
            RegistryObject<SoundEvent> event, SoundSource source, float volume, float pitch) {
        if (at == null) {
            return;
        }
        // Uses the entity's current level and position.
        play(at.m_9236_(), at.m_20185_(), at.m_20186_(), at.m_20189_(), event, source, volume, pitch);
    }

    /** 只向某一位玩家发送声音包，旁人听不到。 */
    public static void playTo(ServerPlayer player, double x, double y, double z,
            RegistryObject<SoundEvent> event, SoundSource source, float volume, float pitch) {
        // Returns quietly for a null player or for an event that is not present.
        if (player == null || event == null || !event.isPresent()) {
            return;
        }
        // Sent directly on this player's connection, so only that client plays it. The event is
        // wrapped as a registry holder, and the player's random source supplies the seed.
        player.f_8906_.m_9829_(new ClientboundSoundPacket(
                BuiltInRegistries.f_256894_.m_263177_(event.get()),
                source, x, y, z, volume, pitch, player.m_217043_().m_188505_()));
    }

    /* ═══════════ 纯数值规则 ═══════════ */

    public static final class Rules {

        private Rules() {
        }

        /** 天域配乐主题的路径。 */
        public static final String SKY_THEME = "music.sky_realm";

        /** 本模组声音的类别。 */
        public enum Family {
            MUSIC, AMBIENT, EVENT, OTHER
        }

        /**
         * Any other namespace or a null path gives OTHER. Otherwise the first matching prefix
         * decides: music.sky_realm.low is MUSIC, and a path with no known prefix is OTHER.
         */
        public static Family family(String namespace, String path) {
            if (!"teldavo_realm_expansion".equals(namespace) || path == null) {
                return Family.OTHER;
            }
            if (path.startsWith("music.")) {
                return Family.MUSIC;
            }
            if (path.startsWith("ambient.")) {
                return Family.AMBIENT;
            }
            if (path.startsWith("event.")) {
                return Family.EVENT;
            }
            return Family.OTHER;
        }

        /**
         * 世界音乐关闭时静音配乐，环境音关闭时静音底噪；事件之声不受影响。
         */
        public static boolean muted(String namespace, String path, boolean worldMusic, boolean worldAmbience) {
            Family f = family(namespace, path);
            // EVENT and OTHER sounds are never muted. For example, ambient.comet.loop with world
            // ambience off is muted whatever worldMusic is.
            return (f == Family.MUSIC && !worldMusic) || (f == Family.AMBIENT && !worldAmbience);
        }

        /** 是否为天域配乐主题本身。 */
        public static boolean skyTheme(String namespace, String path) {
            // Exact match only, so band versions such as music.sky_realm.middle do not count as
            // the theme.
            return "teldavo_realm_expansion".equals(namespace) && SKY_THEME.equals(path);
        }

        /** band（0 低 / 1 中 / 2 高，越界取边）→ 对应版本的路径。 */
        public static String skyVersion(int band) {
            String[] names = {"low", "middle", "high"};
            // The band is clamped to 0..2 before indexing, so 5 gives music.sky_realm.high and -3
            // gives music.sky_realm.low.
            return SKY_THEME + "." + names[Math.max(0, Math.min(2, band))];
        }

        /* ── 重力变化 ── */

        public enum Change {
            NONE, WEIGHTLESS, WEIGHT_RETURNS
        }

        /** 失重状态前后对比得出的变化。 */
        public static Change change(boolean floatingBefore, boolean floatingAfter) {
            // The same state twice is NONE; otherwise the later state decides, so false then true
            // is WEIGHTLESS and true then false is WEIGHT_RETURNS.
            if (floatingBefore == floatingAfter) {
                return Change.NONE;
            }
            return floatingAfter ? Change.WEIGHTLESS : Change.WEIGHT_RETURNS;
        }
    }
}
