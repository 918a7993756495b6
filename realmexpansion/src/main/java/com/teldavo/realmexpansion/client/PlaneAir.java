package com.teldavo.realmexpansion.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.Music;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * Client-side ambience of the planes: drifting air and falling weather
 * particles around the player for every sky in view, distant thunder, and
 * the music of the plane whose ground the player stands on, which takes
 * over the music channel while on the planes.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE,
        value = Dist.CLIENT)
public final class PlaneAir {

    /** The song we put in place of the game's music, so it can be told to leave. */
    private static PlaneSong playing;

    private PlaneAir() {}

    /**
     * The numbers and pure maths behind the ambience.
     */
    public static final class Rules {

        private Rules() {}

        /** Air motes per second under a full sky. */
        public static final int AIR = 40;

        /** Weather particles per second under a full sky in full rain. */
        public static final int WEATHER = 200;

        /** How far each way from the player particles are placed, in blocks. */
        public static final int REACH = 20;

        /** The vertical span particles are placed in, in blocks. */
        public static final int HEIGHT = 20;

        /** On average one strike per this many ticks under a full sky in
         *  full rain. */
        public static final int THUNDER_EVERY = 200;

        /** How far away a strike is heard, in blocks. */
        public static final int THUNDER_FAR = 100;
        public static final int THUNDER_VOLUME = 10;

        /** Ticks for the music to fade fully in or out. */
        public static final int FADE = 100;

        /**
         * Share of particles kept for the particle setting: all, decreased
         * or minimal.
         */
        public static float kept(int setting) {
            return setting <= 0 ? 1F : setting == 1 ? 0.5F : 0F;
        }

        /**
         * How many to place this tick: the whole part of the expected
         * count, plus one more when the tick's roll falls under the
         * remaining fraction.
         */
        public static int count(int frequency, float kept, long tick) {
            // Per second to per tick.
            double expected = frequency * Math.max(0F, Math.min(1F, kept)) / 20D;
            int whole = (int) Math.floor(expected);
            double odd = expected - whole;
            // The tick stands in for the roll: deterministic, and the
            // expectation the same one.
            double roll = (tick * -7046029254386353131L >>> 40) / (double) (1 << 24);
            return whole + (roll < odd ? 1 : 0);
        }

        /**
         * Whether a distant strike falls this tick, more likely the more
         * of the sky is in view and the harder it rains.
         */
        public static boolean thunder(float kept, float wetness, double roll) {
            return roll < Math.max(0F, kept) * Math.max(0F, wetness) / THUNDER_EVERY;
        }

        /**
         * The next music volume: one step a tick towards silence when
         * leaving and towards full otherwise, snapping to the ends.
         */
        public static float fade(float gain, boolean leaving) {
            float step = 1F / FADE;
            float next = leaving ? gain - step : gain + step;
            if (next <= step / 2F) {
                return 0F;
            }
            if (next >= 1F - step / 2F) {
                return 1F;
            }
            return next;
        }

        /** Rain is the game's own weather, so none is placed for it. */
        public static boolean gamesOwn(String rainTheme) {
            return "rain".equals(rainTheme);
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        float[] kept = PlaneSkies.sky();
        if (level == null || minecraft.f_91074_ == null || kept == null) {
            leaveRealm();
            return;
        }
        if (minecraft.m_91104_()) {
            return;
        }

        // Fewer particles at the lower particle settings.
        ParticleStatus dial = minecraft.f_91066_.m_231929_().m_231551_();
        float fraction =
                Rules.kept(dial == ParticleStatus.ALL ? 0 : dial == ParticleStatus.DECREASED ? 1 : 2);

        float rainful = level.m_46722_(1F);
        long tick = level.m_46467_();
        RandomSource random = level.m_213780_();

        for (int plane = 0; plane < kept.length; plane++) {
            // A sky barely in view places nothing.
            if (kept[plane] <= 0.001F) {
                continue;
            }
            PlaneSkies.Rules.Sky domain = PlaneSkies.Rules.SKIES[plane];

            int motes = Rules.count(Rules.AIR, kept[plane] * fraction, tick + plane);
            for (int i = 0; i < motes; i++) {
                air(level, minecraft.f_91074_, random, domain.air);
            }

            // Weather only falls while it rains, and rain is left to the game.
            if (rainful <= 0F || Rules.gamesOwn(domain.weather)) {
                continue;
            }
            if ("thunder".equals(domain.weather)) {
                // A sky flash and a distant roll, never a bolt.
                if (Rules.thunder(kept[plane], rainful, random.m_188500_())) {
                    thunder(level, minecraft.f_91074_, random);
                }
            } else {
                int drops = Rules.count(Rules.WEATHER, kept[plane] * fraction * rainful, tick + plane * 7L);
                for (int i = 0; i < drops; i++) {
                    weather(level, minecraft.f_91074_, random, domain.weather);
                }
            }
        }
    }

    /// One mote of a plane's air somewhere around the player, placed only
    /// in empty blocks.
    private static void air(ClientLevel level, Player player, RandomSource random, String kind) {
        double x = player.m_20185_() + (random.m_188500_() * 2D - 1D) * Rules.REACH;
        double y = player.m_20188_() + (random.m_188500_() * 2D - 1D) * Rules.HEIGHT / 2D;
        double z = player.m_20189_() + (random.m_188500_() * 2D - 1D) * Rules.REACH;
        if (!level.m_46859_(BlockPos.m_274561_(x, y, z))) {
            return;
        }

        switch (kind) {
            case "pollen" -> level.m_7106_(new DustParticleOptions(
                    new Vector3f(1.0F, 0.9F, 0.45F), 0.6F), x, y, z, 0D, 0D, 0D);
            case "ash" -> level.m_7106_(ParticleTypes.f_123783_, x, y, z, 0D, 0D, 0D);
            case "void" -> {
                if (random.m_188503_(4) == 0) {
                    level.m_7106_(ParticleTypes.f_123789_, x, y, z, 0D, 0D, 0D);
                } else {
                    level.m_7106_(new DustParticleOptions(
                            new Vector3f(0.35F, 0.12F, 0.55F), 0.8F), x, y, z, 0D, 0D, 0D);
                }
            }
            case "snow" -> level.m_7106_(ParticleTypes.f_175821_, x, y, z, 0D, -0.02D, 0D);
            case "embers" -> level.m_7106_(new DustParticleOptions(
                    new Vector3f(1.0F, 0.45F, 0.12F), 0.7F), x, y, z, 0D, 0D, 0D);
            case "mist" -> level.m_7106_(ParticleTypes.f_123790_, x, y, z, 0D, 0D, 0D);
            case "motes" -> level.m_7106_(new DustParticleOptions(
                    new Vector3f(0.85F, 0.88F, 1.0F), 0.6F), x, y, z, 0D, 0D, 0D);
            case "sparks" -> level.m_7106_(ParticleTypes.f_123810_, x, y, z, 0D, 0D, 0D);
            case "gold" -> level.m_7106_(new DustParticleOptions(
                    new Vector3f(1.0F, 0.84F, 0.4F), 0.8F), x, y, z, 0D, 0D, 0D);
            case "sand" -> level.m_7106_(new DustParticleOptions(
                    new Vector3f(0.86F, 0.72F, 0.48F), 0.8F), x, y, z, 0D, 0D, 0D);
            case "glints" -> {
                if (random.m_188503_(4) == 0) {
                    level.m_7106_(ParticleTypes.f_175827_, x, y, z, 0D, 0D, 0D);
                } else {
                    level.m_7106_(new DustParticleOptions(
                            new Vector3f(0.4F, 0.9F, 0.6F), 0.6F), x, y, z, 0D, 0D, 0D);
                }
            }
            default -> {}
        }
    }

    /// One drop of a plane's weather, placed above the player over a
    /// random column and only where the sky is open: no weather indoors.
    private static void weather(ClientLevel level, Player player, RandomSource random, String kind) {
        double x = player.m_20185_() + (random.m_188500_() * 2D - 1D) * Rules.REACH;
        double y = player.m_20188_() + random.m_188500_() * Rules.HEIGHT;
        double z = player.m_20189_() + (random.m_188500_() * 2D - 1D) * Rules.REACH;
        if (!level.m_45527_(BlockPos.m_274561_(x, y, z))) {
            return;
        }

        switch (kind) {
            case "ash" -> level.m_7106_(
                    random.m_188503_(3) == 0 ? ParticleTypes.f_123790_ : ParticleTypes.f_123783_,
                    x, y, z, 0D, -0.05D, 0D);
            case "stars" -> {
                if (random.m_188503_(3) == 0) {
                    // A meteor: faster and straighter than the rest.
                    level.m_7106_(ParticleTypes.f_123815_, x, y, z,
                            (random.m_188500_() - 0.5D) * 0.2D, -0.6D, (random.m_188500_() - 0.5D) * 0.2D);
                } else {
                    level.m_7106_(ParticleTypes.f_123810_, x, y, z, 0D, -0.3D, 0D);
                }
            }
            case "snow" -> level.m_7106_(ParticleTypes.f_175821_, x, y, z, 0.3D, -0.2D, 0.1D);
            case "gold" -> level.m_7106_(ParticleTypes.f_123782_, x, y, z, 0D, 0D, 0D);
            // Sand falls as sand grains.
            case "sand" -> level.m_7106_(new BlockParticleOption(
                    ParticleTypes.f_123814_, Blocks.f_49992_.m_49966_()), x, y, z, 0D, 0D, 0D);
            // Cinders: now and then a flame among the rest.
            case "cinders" -> level.m_7106_(
                    random.m_188503_(4) == 0 ? ParticleTypes.f_123801_ : ParticleTypes.f_175834_,
                    x, y, z, 0D, -0.05D, 0D);
            default -> {}
        }
    }

    /// A distant strike: a short sky flash and thunder heard THUNDER_FAR
    /// blocks away in a random direction.
    private static void thunder(ClientLevel level, Player player, RandomSource random) {
        level.m_6580_(2);
        double angle = random.m_188500_() * Math.PI * 2D;
        level.m_7785_(
                player.m_20185_() + Math.cos(angle) * Rules.THUNDER_FAR,
                player.m_20188_(),
                player.m_20189_() + Math.sin(angle) * Rules.THUNDER_FAR,
                SoundEvents.f_12090_, SoundSource.WEATHER,
                (float) Rules.THUNDER_VOLUME, 0.8F + random.m_188501_() * 0.2F, false);
    }

    /// While the player stands on a plane's ground, music the game starts
    /// plays as a song of ours that fades in, and the one playing before
    /// fades out. Our own songs are let through.
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onPlaySound(PlaySoundEvent event) {
        SoundInstance sound = event.getSound();
        if (sound == null || sound instanceof PlaneSong || sound.m_8070_() != SoundSource.MUSIC) {
            return;
        }
        float[] kept = PlaneSkies.ground();
        if (kept == null) {
            return;
        }
        PlaneSong song = new PlaneSong(sound.m_7904_());
        if (playing != null) {
            playing.leave();
        }
        playing = song;
        event.setSound(song);
    }

    /**
     * The player crossed onto a plane's ground: let the old song fade and
     * start that plane's track.
     */
    static void crossed(int plane) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (playing != null) {
            playing.leave();
            playing = null;
        }
        ResourceLocation song = ResourceLocation.m_135820_(PlaneSkies.Rules.SKIES[plane].song);
        if (song == null) {
            return;
        }
        minecraft.m_91397_().m_120184_(new Music(
                Holder.m_205709_(SoundEvent.m_262824_(song)), 12000, 24000, false));
    }

    /** Off the planes: our song fades out. */
    private static void leaveRealm() {
        if (playing != null) {
            playing.leave();
            playing = null;
        }
    }

    /// A looping music track that fades in from silence and, once told to
    /// leave, fades out and stops.
    static final class PlaneSong extends AbstractTickableSoundInstance {

        private boolean leaving;

        PlaneSong(ResourceLocation song) {
            super(SoundEvent.m_262824_(song), SoundSource.MUSIC,
                    SoundInstance.m_235150_());
            this.f_119573_ = 0F;
            this.f_119578_ = false;
            this.f_119582_ = true;
            this.f_119580_ = Attenuation.NONE;
        }

        void leave() {
            leaving = true;
        }

        @Override
        public boolean m_7784_() {
            return true;
        }

        @Override
        public void m_7788_() {
            f_119573_ = Rules.fade(f_119573_, leaving);
            if (leaving && f_119573_ <= 0F) {
                m_119609_();
            }
        }
    }
}
