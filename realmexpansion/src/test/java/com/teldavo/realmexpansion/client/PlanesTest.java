/*
 * Walks the player through the sky realm and checks what the client does there: plane weather
 * particles, the plane's song replacing game music, the veil drawn near a border, and the new
 * plane's name and song after crossing. Helpers post client tick events on the Forge bus, place
 * the player, build music sound instances, read the music manager's current track by reflection
 * and find the first border east of the origin. Tests run inside inWorld for the realm, and
 * settings are scoped with try-with-resources so they are undone afterwards.
 */
package com.teldavo.realmexpansion.client;

import static com.teldavo.realmexpansion.client.ClientTests.eyes;
import static com.teldavo.realmexpansion.client.ClientTests.inWorld;
import static com.teldavo.realmexpansion.client.ClientTests.mc;
import static com.teldavo.realmexpansion.client.ClientTests.me;
import static com.teldavo.realmexpansion.client.ClientTests.particles;
import static com.teldavo.realmexpansion.client.ClientTests.place;
import static com.teldavo.realmexpansion.client.ClientTests.sounds;
import static com.teldavo.realmexpansion.client.ClientTests.stage;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;

import java.lang.reflect.Field;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.Music;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import org.junit.jupiter.api.Test;

/** The planes of the sky realm as a player meets them: their air, weather and music, their borders and names. */
class PlanesTest {
    /**
     * This is the dimension id that inWorld is handed for every test here.
     */
    static final String REALM = "teldavo_realm_expansion:sky_realm";

    /**
     * Only END-phase client tick events are posted, straight on the Forge bus, so only listeners
     * to that event run.
     */
    static void clientTicks(int ticks) {
        for (int i = 0; i < ticks; i++) MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /**
     * Places the player at height 100 facing level, then calls eyes before returning.
     */
    static void stand(double x, double z) {
        place(x, 100, z, 0f, 0f);
        eyes();
    }

    /**
     * Builds a music-category sound at volume and pitch 1 at position 0, 0, 0, standing for a
     * track the game would ask to play.
     */
    static SoundInstance music(String id) {
        return new SimpleSoundInstance(SoundEvent.m_262824_(new ResourceLocation(id)), SoundSource.MUSIC, 1f, 1f,
                RandomSource.m_216327_(), 0, 0, 0);
    }

    /** The music the game's music manager was last told to play. */
    static String playing() throws ReflectiveOperationException {
        Field current = MusicManager.class.getDeclaredField("current");
        current.setAccessible(true);
        // current is a private field, so it is read by reflection; a null there means no music was
        // chosen, and null is returned.
        Music music = (Music) current.get(mc().m_91397_());
        if (music == null) return null;
        Field event = Music.class.getDeclaredField("event");
        event.setAccessible(true);
        // Unwraps the holder to its sound event and returns that event's id as a string.
        return ((Holder<SoundEvent>) event.get(music)).m_203334_().m_11660_().toString();
    }

    /** The x of the first border of the home plane met going east along z = 0. */
    static int border() {
        int x = 0;
        while (PlaneSkies.planeAt(mc().f_91073_, x + 100, 100, 0) == 0) x += 100;
        while (PlaneSkies.planeAt(mc().f_91073_, x + 10, 100, 0) == 0) x += 10;
        return x + 10;
    }

    @Test
    void aPlanesAirWeatherAndSongFillTheRealm() throws Exception {
        // The rain level is saved so that finally can restore it after the test forces full rain.
        float rain = mc().f_91073_.m_46722_(0f);
        // The setting is held for both the in-realm and the outside checks, and it is closed
        // before finally restores the rain.
        try (AutoCloseable ender = ClientTests.setting("universe.planeSkyPreview", 3)) {
            inWorld(REALM, () -> {
                stand(0.5, 0.5);
                // Full rain is forced so that the plane's falling stars have rain to replace.
                SkiesTest.setRain(mc().f_91073_, 1.0F);
                clientTicks(40);
                // These results are thrown away; only the count taken after the next 20 ticks is
                // checked.
                particles(ParticleTypes.f_123815_);
                particles(ParticleTypes.f_123810_);
                clientTicks(20);
                // the ender plane's falling stars take the place of the rain
                assertTrue(particles(ParticleTypes.f_123815_) + particles(ParticleTypes.f_123810_) > 0);
                // As with the particles, the first read is thrown away, and only the sounds after
                // the play request are checked.
                sounds();
                // The game's own music is asked for; the plane's song must be what actually plays.
                mc().m_91106_().m_120367_(music("minecraft:music.game"));
                assertTrue(sounds().stream().anyMatch(s -> s instanceof PlaneAir.PlaneSong), "the plane's song plays instead");
            });
            // outside the realm the game's music is left alone
            clientTicks(1);
            sounds();
            mc().m_91106_().m_120367_(music("minecraft:music.game"));
            assertFalse(sounds().stream().anyMatch(s -> s instanceof PlaneAir.PlaneSong));
        } finally {
            SkiesTest.setRain(mc().f_91073_, rain);
        }
    }

    @Test
    void nearABorderTheVeilRisesAndCrossingItNamesTheNewPlane() throws Exception {
        double x = me().m_20185_(), z = me().m_20189_();
        inWorld(REALM, () -> {
            // The border is found inside the realm, since planeAt reads the current level.
            int border = border();
            // The player stands 60 blocks short of the border, still inside plane 0.
            stand(border - 60, 0.5);
            clientTicks(25);
            assertTrue(stage(RenderLevelStageEvent.Stage.AFTER_WEATHER) > 0, "curtain drawn along the border");

            // The player is moved 1000 blocks past the border and given 60 ticks for the plane's
            // name and song to take effect.
            stand(border + 1000, 0.5);
            clientTicks(60);
            // The HUD is drawn into a fresh graphics object, whose recorded texts are then
            // searched for the plane's name.
            GuiGraphics g = new GuiGraphics(mc(), mc().m_91269_().m_110104_());
            mc().f_91065_.m_280421_(g, 0f);
            // The plane index at the new spot picks its entry in SKIES, whose name gives the
            // translation key to look for.
            String plane = PlaneSkies.Rules.SKIES[PlaneSkies.planeAt(mc().f_91073_, border + 1000, 100, 0)].name;
            assertTrue(g.texts.stream().anyMatch(t -> t.text().equals(Game.text(PlaneSkies.Rules.nameKey(plane)))), g.texts.toString());
            try {
                assertEquals(PlaneSkies.Rules.SKIES[PlaneSkies.planeAt(mc().f_91073_, border + 1000, 100, 0)].song, playing());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        // With the veil switched off, the same stand near the border must draw nothing at that
        // stage.
        try (AutoCloseable off = ClientTests.setting("universe.planeVeil", false)) {
            inWorld(REALM, () -> {
                stand(border() - 60, 0.5);
                clientTicks(25);
                assertEquals(0, stage(RenderLevelStageEvent.Stage.AFTER_WEATHER));
            });
        } finally {
            // The player goes back to the saved x and z at height 64 rather than at the starting
            // height.
            place(x, 64, z, 0f, 0f);
        }
    }
}
