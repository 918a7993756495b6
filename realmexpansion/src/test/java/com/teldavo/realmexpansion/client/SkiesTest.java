/*
 * Checks, on a booted client, what the mod's sky code draws or tints in each world. Most checks
 * post a Forge event or call a renderer method, then compare the shared
 * BufferUploader.drawnVertices counter before and after. The fog check reads the colour back from
 * the event instead. The client, its level and several static switches are shared by every test:
 * SpaceSwitch, UniverseNumbers.spiritMoonInSky, the told spheres, sky layers, day time and rain.
 * Each test that changes one puts it back in a finally block.
 */
package com.teldavo.realmexpansion.client;

import static com.teldavo.realmexpansion.client.ClientTests.inWorld;
import static com.teldavo.realmexpansion.client.ClientTests.mc;
import static com.teldavo.realmexpansion.client.ClientTests.me;
import static com.teldavo.realmexpansion.client.ClientTests.place;
import static com.teldavo.realmexpansion.client.ClientTests.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.PoseStack;
import com.teldavo.realmexpansion.Game;
import com.teldavo.realmexpansion.content.SkyLayers;
import com.teldavo.realmexpansion.content.SpaceSwitch;
import com.teldavo.realmexpansion.content.UniverseNumbers;
import com.teldavo.realmexpansion.network.SkyLayersPacket;
import com.teldavo.realmexpansion.network.SpaceSpheresPacket;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import org.joml.Matrix4f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The skies: what each draws (vertices sent to be drawn) or tints, in the worlds it belongs to. */
class SkiesTest {

    @BeforeAll
    static void boot() {
        Game.withSpace();
    }

    /**
     * Builds a fresh Camera on each call with m_90575_, from the client level and the local player
     * at partial tick 0. It therefore sits wherever the last place() put the player.
     */
    static Camera camera() {
        Camera camera = new Camera();
        camera.m_90575_(mc().f_91073_, me(), false, false, 0f);
        return camera;
    }

    /** Vertices drawn by the listeners of one world-drawing stage. */
    static long stage(RenderLevelStageEvent.Stage stage) {
        // Counts by difference of a global counter. The result is this stage's draws only as long
        // as nothing else draws while the event is posted.
        long before = BufferUploader.drawnVertices;
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, new PoseStack(), new Matrix4f(), 0f, camera(), null));
        return BufferUploader.drawnVertices - before;
    }

    static SpaceSpheresPacket.Sphere sphere(String name, double x, double y, double z, double radius) {
        // Blank picture, zero glow and zero trailing numbers, so only the name, centre and radius
        // vary between the spheres this class builds.
        return new SpaceSpheresPacket.Sphere(name, x, y, z, radius, "", 0f, 0f, 0f, 0, false, 0f, 0f, 0f, 0.0);
    }

    @Test
    void spaceHasItsOwnSkyLookWhenSpaceIsAwake() {
        RegisterDimensionSpecialEffectsEvent asleep = new RegisterDimensionSpecialEffectsEvent();
        // The first registration runs with space switched off, and nothing may be registered under
        // SpaceSkyEffects.ID. The try/finally turns the switch off again even if onRegister
        // throws.
        SpaceSwitch.joined(false);
        try {
            SpaceSkyEffects.onRegister(asleep);
        } finally {
            SpaceSwitch.left();
        }
        assertNull(asleep.effects().get(SpaceSkyEffects.ID));
        // The second registration runs with space on and must yield an effects object, which is
        // then driven directly inside the star system.
        SpaceSwitch.joined(true);
        try {
            RegisterDimensionSpecialEffectsEvent awake = new RegisterDimensionSpecialEffectsEvent();
            SpaceSkyEffects.onRegister(awake);
            DimensionSpecialEffects look = awake.effects().get(SpaceSkyEffects.ID);
            assertNotNull(look);
            inWorld("teldavo_realm_expansion:xiao_system", () -> {
                var level = mc().f_91073_;
                // Tells the client one sphere of radius 50 at z=400, so the system has bodies
                // known before its sky is drawn.
                send(new SpaceSpheresPacket("teldavo_realm_expansion:xiao_system", true,
                        List.of(sphere("ember", 0, 0, 400, 50)), 4.0, SpaceSpheresPacket.NO_SKY, ""));
                long before = BufferUploader.drawnVertices;
                // Under Forge's convention, a true return from renderSky means the effect drew the
                // sky itself, so the game's own sky is skipped.
                assertTrue(look.renderSky(level, 0, 0f, new PoseStack(), camera(), new Matrix4f(), false, () -> { }));
                assertTrue(BufferUploader.drawnVertices > before, "stars and nebula drawn");
                // no rain or snow in space
                assertTrue(look.renderSnowAndRain(level, 0, 0f, null, 0, 0, 0));
            });
        } finally {
            // Both run even after a failed assert: the switch and the told spheres are static and
            // would leak into later tests.
            SpaceSwitch.left();
            SpaceSpheresPacket.forget();
        }
    }

    @Test
    void theSpiritMoonRisesInTheOverworldNight() {
        var level = mc().f_91073_;
        long drawn = 0;
        // Sweeps eight game days of 24000 ticks in 1500-tick steps, 16 samples a day and 128 in
        // all. It stops at the first sample that draws anything after the sky.
        for (long time = 0; time < 8 * 24000 && drawn == 0; time += 1500) {
            setDayTime(level, time);
            drawn = stage(RenderLevelStageEvent.Stage.AFTER_SKY);
        }
        // Reset before asserting, so a failed check still leaves the level at time 0.
        setDayTime(level, 0);
        assertTrue(drawn > 0);
        // With the static switch off, the same full 128-sample sweep must draw nothing. The
        // finally turns the switch back on because other tests share it.
        UniverseNumbers.spiritMoonInSky = false;
        try {
            long none = 0;
            for (long time = 0; time < 8 * 24000; time += 1500) {
                setDayTime(level, time);
                none += stage(RenderLevelStageEvent.Stage.AFTER_SKY);
            }
            assertEquals(0, none);
        } finally {
            UniverseNumbers.spiritMoonInSky = true;
            setDayTime(level, 0);
        }
    }

    @Test
    void eachSightWorldDrawsItsSight() {
        for (String world : List.of("ember", "frostvein", "jade_giant", "immortal_realm", "asteroid_belt")) {
            // The world name is the assert message, so a failure says which world drew nothing
            // after the sky.
            inWorld("teldavo_realm_expansion:" + world, () -> assertTrue(stage(RenderLevelStageEvent.Stage.AFTER_SKY) > 0, world));
        }
        // nine_peaks is checked at AFTER_WEATHER rather than AFTER_SKY.
        inWorld("teldavo_realm_expansion:nine_peaks", () -> assertTrue(stage(RenderLevelStageEvent.Stage.AFTER_WEATHER) > 0));
    }

    @Test
    void aboveTheTroposphereTheSkyFogDeepensAndTheWeatherStops() {
        SpaceSwitch.joined(true);
        // Saved so the finally can put the player back where the test found them.
        double x = me().m_20185_(), y = me().m_20186_(), z = me().m_20189_();
        try {
            // Sends layer rules for the overworld with space switched on. The finally sends null
            // for the same world to drop them again.
            send(SkyLayersPacket.of("minecraft:overworld", SkyLayers.Rules.of(320, 100.0, 4000.0, true)));
            var level = mc().f_91073_;
            // Rain strength 1 gives weather() something to draw at y=100, so the drop to 0 at
            // y=1500 is a real change.
            setRain(level, 1.0F);
            place(x, 100, z, 0f, 0f);
            Vec3 low = level.m_171660_(new Vec3(x, 100, z), 0f);
            // The colour at y=100 must come out the same when computed twice, so the comparison
            // below isn't between two unstable samples.
            assertEquals(level.m_171660_(new Vec3(x, 100, z), 0f), low);
            Vec3 high = level.m_171660_(new Vec3(x, 1500, z), 0f);
            // The sum of the three components stands for brightness: the sky at y=1500 must be
            // darker than at y=100.
            assertTrue(high.f_82479_ + high.f_82480_ + high.f_82481_ < low.f_82479_ + low.f_82480_ + low.f_82481_, high + " vs " + low);

            assertTrue(weather(100) > 0);
            place(x, 1500, z, 0f, 0f);
            // Starts the fog at 0.7, 0.8, 1.0 with the player at y=1500; a listener must pull blue
            // below the input 1.0.
            ViewportEvent.ComputeFogColor fog = new ViewportEvent.ComputeFogColor(camera(), 0f, 0.7F, 0.8F, 1.0F);
            MinecraftForge.EVENT_BUS.post(fog);
            assertTrue(fog.getBlue() < 1.0F, "fog deepened");
            assertEquals(0, weather(1500));
        } finally {
            // Undoes the test in reverse: rain off, player back, layer rules removed, switch left.
            setRain(mc().f_91073_, 0.0F);
            place(x, y, z, 0f, 0f);
            send(SkyLayersPacket.of("minecraft:overworld", null));
            SpaceSwitch.left();
        }
    }

    @Test
    void theSkyRealmBlendsThePlaneSkiesOverTheGamesAndHidesCloudsWhereTheyHaveNone() throws Exception {
        // the ender plane previewed: the End's sky box, no clouds
        try (AutoCloseable ender = ClientTests.setting("universe.planeSkyPreview", 3)) {
            // Clouds are counted on entry, before any host tick, and must draw.
            inWorld("teldavo_realm_expansion:sky_realm", () -> {
                long clouds = clouds();
                assertTrue(clouds > 0);
                // After 40 host ticks with the preview setting on, m_202423_ must draw the plane
                // sky and the cloud count must fall to 0.
                Game.host().tick(40);
                long before = BufferUploader.drawnVertices;
                mc().f_91060_.m_202423_(new PoseStack(), new Matrix4f(), 0f, camera(), false, () -> { });
                assertTrue(BufferUploader.drawnVertices > before, "plane sky drawn");
                assertEquals(0, clouds());
            });
        }
        // back home the game's sky and clouds are left alone
        Game.host().tick(1);
        // The setting has been closed by the try-with-resources, and one tick later clouds draw
        // again outside the sky realm.
        assertTrue(clouds() > 0);
    }

    static long clouds() {
        long before = BufferUploader.drawnVertices;
        // Draws clouds with the camera at the origin, measured by the counter difference.
        mc().f_91060_.m_253054_(new PoseStack(), new Matrix4f(), 0f, 0, 0, 0);
        return BufferUploader.drawnVertices - before;
    }

    static long weather(double camY) {
        long before = BufferUploader.drawnVertices;
        // Only the camera height varies between calls; x and z stay 0.
        mc().f_91060_.m_109703_(null, 0f, 0, camY, 0);
        return BufferUploader.drawnVertices - before;
    }

    static void setDayTime(Level level, long time) {
        set(level, "dayTime", time);
    }

    static void setRain(Level level, float rain) {
        set(level, "f_46438_", rain);
    }

    /**
     * getDeclaredField finds only fields declared in Level itself, so name must be one of Level's
     * own fields. Reflective failures are rethrown unchecked, so callers need no throws clause.
     */
    private static void set(Level level, String name, Object value) {
        try {
            Field field = Level.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(level, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
