/*
 * Checks what the player sees of space and of crossing there. Each check either draws a frame or
 * HUD through ClientTests, or posts Forge events and reads them back. Tests feed the client
 * sphere, course and crossing packets directly, move the player with place(), and call eyes()
 * after each move before looking. Switches, told packets, settings and view distance are shared
 * statics. Each test resets them in finally blocks, including extra ticks that let the view
 * distance finish stepping back.
 */
package com.teldavo.realmexpansion.client;

import static com.teldavo.realmexpansion.client.ClientTests.eyes;
import static com.teldavo.realmexpansion.client.ClientTests.frame;
import static com.teldavo.realmexpansion.client.ClientTests.hud;
import static com.teldavo.realmexpansion.client.ClientTests.inWorld;
import static com.teldavo.realmexpansion.client.ClientTests.mc;
import static com.teldavo.realmexpansion.client.ClientTests.me;
import static com.teldavo.realmexpansion.client.ClientTests.place;
import static com.teldavo.realmexpansion.client.ClientTests.send;
import static com.teldavo.realmexpansion.client.ClientTests.stage;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.teldavo.realmexpansion.Game;
import com.teldavo.realmexpansion.content.SpaceSwitch;
import com.teldavo.realmexpansion.content.UniverseNumbers;
import com.teldavo.realmexpansion.network.CourseInfoPacket;
import com.teldavo.realmexpansion.network.CrossingPacket;
import com.teldavo.realmexpansion.network.SpaceSpheresPacket;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ProgressScreen;
import net.minecraft.client.gui.screens.ReceivingLevelScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** What the player sees of space and of the way there: bodies, skies, veils, compass, crossings. */
class SpaceViewsTest {

    @BeforeAll
    static void boot() {
        Game.withSpace();
    }
    static final String SYSTEM = "teldavo_realm_expansion:xiao_system";

    /**
     * Like SkiesTest's helper but with a glow colour and 24.0 as the last value, so a body can be
     * drawn from its glow alone.
     */
    static SpaceSpheresPacket.Sphere sphere(String name, double x, double y, double z, double radius, int glow) {
        return new SpaceSpheresPacket.Sphere(name, x, y, z, radius, "", 0f, 0f, 0f, glow, false, 0f, 0f, 0f, 24.0);
    }

    /** True when a fill covers the whole screen in this colour (alpha aside). */
    static boolean veiled(GuiGraphics g, int rgb) {
        // The fill must start at the top-left corner and end at the width read through
        // m_91268_().m_85445_(); its height isn't checked. The top alpha byte must be non-zero.
        // For example, 0xA04488AA has alpha 0xA0 and matches rgb 0x4488AA.
        return g.fills.stream().anyMatch(f -> f.x1() == 0 && f.y1() == 0 && f.x2() == mc().m_91268_().m_85445_()
                && (f.colour() & 0xFFFFFF) == rgb && f.colour() >>> 24 > 0);
    }

    @Test
    void theSystemsPlanetsHangInItsSky() {
        ServerPlayer player = Game.player();
        var home = player.m_284548_();
        var was = player.m_20182_();
        ClientTests.spaceAwake(() -> {
            // Sends the server player into the system at y=400. The 20 ticks that follow let the
            // spheres packet arrive before SpaceSpheresPacket.heard is read.
            player.m_8999_(Game.host().server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(SYSTEM))),
                    0.5, 400, 0.5, 0f, 0f);
            try {
                Game.host().tick(20);
                SpaceSpheresPacket told = SpaceSpheresPacket.heard(SYSTEM);
                assertNotNull(told);
                assertFalse(told.spheres().isEmpty());
                inWorld(SYSTEM, () -> {
                    place(0.5, 400, 0.5, 0f, 0f);
                    assertTrue(stage(RenderLevelStageEvent.Stage.AFTER_SKY) > 0, "planets drawn after the sky");
                    // a body the eye stands inside is not drawn, nor one with neither picture nor glow
                    send(new SpaceSpheresPacket(SYSTEM, true, List.of(sphere("here", 0, 400, 0, 50, 0xA07BA4FF),
                            sphere("bare", 0, 400, 900, 50, 0))));
                    assertEquals(0, stage(RenderLevelStageEvent.Stage.AFTER_SKY));
                });
            } finally {
                // back where he stood, unharmed by the airless system
                player.m_8999_(home, was.f_82479_, was.f_82480_, was.f_82481_, 0f, 0f);
                // Resets the player's values after the teleport back, so later tests start from
                // the same player state.
                player.m_20334_(0, 0, 0);
                player.f_19789_ = 0f;
                player.m_21153_(player.m_21233_());
                SpaceSpheresPacket.forget();
            }
        });
    }

    @Test
    void nearTheTopOfTheSkyTheAirVeilsTheScreenAndTheFog() {
        double x = me().m_20185_(), y = me().m_20186_(), z = me().m_20189_();
        SpaceSwitch.joined(true);
        try {
            // The home sphere's glow rgb, 0x4488AA, is the veil colour looked for below. The 400
            // sent with it sits just above the y=390 test point; y=100 is far below it.
            send(new SpaceSpheresPacket("minecraft:overworld", false, List.of(sphere("home", 0, -100, 0, 60, 0xA04488AA)),
                    4.0, 400, "home"));
            place(x, 100, z, 0f, 0f);
            eyes();
            // Far below the sky's top, no full-screen fill of the air's colour may appear.
            assertFalse(veiled(frame(), 0x4488AA));
            place(x, 390, z, 0f, 0f);
            eyes();
            assertTrue(veiled(frame(), 0x4488AA));
            ViewportEvent.ComputeFogColor fog = new ViewportEvent.ComputeFogColor(eyes(), 0f, 1f, 1f, 1f);
            MinecraftForge.EVENT_BUS.post(fog);
            // Starting from white fog, a listener must pull red and blue down toward 0x4488AA.
            assertTrue(fog.getRed() < 1f && fog.getBlue() < 1f, "fog drawn toward the air's colour");
            ViewportEvent.RenderFog far = new ViewportEvent.RenderFog(eyes(), 0f, 0f, 256f);
            // Forge's post returns true when a listener cancels the event. Here the listener must
            // cancel and shorten the far plane below the 256 passed in.
            assertTrue(MinecraftForge.EVENT_BUS.post(far));
            assertTrue(far.getFarPlaneDistance() < 256f);
        } finally {
            SpaceSwitch.left();
            place(x, y, z, 0f, 0f);
            SpaceSpheresPacket.forget();
        }
    }

    /** Whether a HUD line names the trigram of the bearing the view faces. */
    private static boolean bearing(String line) {
        // Checks every VoidBearings trigram's name key against the line, so any heading counts.
        return java.util.stream.Stream.of(com.teldavo.realmexpansion.content.VoidBearings.Trigram.values())
                .anyMatch(t -> Game.within(line, t.nameKey()));
    }

    @Test
    void inSpaceTheCompassReadsTheHeadingAndBracketsTheCourse() {
        // At home, before entering the system, no HUD line may name a bearing.
        assertFalse(hud().stream().anyMatch(SpaceViewsTest::bearing), "no compass at home");
        inWorld(SYSTEM, () -> {
            place(0.5, 400, 0.5, 0f, 0f);
            eyes();
            send(new SpaceSpheresPacket(SYSTEM, true, List.of(sphere("ember", 0, 400, 3000, 200, 0xA0FF8030))));
            try {
                List<String> plain = hud();
                assertTrue(plain.stream().anyMatch(SpaceViewsTest::bearing), plain.toString());
                // Before any course packet, neither course line may show, only the bearing.
                assertFalse(plain.stream().anyMatch(t -> Game.says(t, VoidCompass.KEY + "course") || Game.says(t, VoidCompass.KEY + "course.far")), plain.toString());
                send(new CourseInfoPacket(true, SYSTEM, "teldavo_realm_expansion:ember", "ember", 0.5, 400, 3000, 200, 75));
                // ahead: the bracket and the line under it; behind: the arrow at the edge, same line
                GuiGraphics ahead = frame();
                // The last number sent, 75, must show as 1:15, since 75 = 1·60 + 15.
                assertTrue(ahead.texts.stream().anyMatch(t -> Game.says(t.text(), VoidCompass.KEY + "course") && t.text().contains("1:15")),
                        ahead.texts.toString());
                // Yaw 180 turns the view away from the body at z=3000, so the course line must
                // still show from behind.
                place(0.5, 400, 0.5, 180f, 0f);
                eyes();
                assertTrue(hud().stream().anyMatch(t -> Game.says(t, VoidCompass.KEY + "course")));
            } finally {
                CourseInfoPacket.forget();
                SpaceSpheresPacket.forget();
                // Moves the player down to y=64 before the system is left, undoing the y=400
                // placement.
                place(0.5, 64, 0.5, 0f, 0f);
            }
        });
    }

    @Test
    void driftingInSpaceGasWispsGatherRoundThePlayer() throws Exception {
        SpaceSwitch.joined(true);
        try {
            send(new SpaceSpheresPacket(SYSTEM, true, List.of(sphere("ember", 0, 400, 3000, 200, 0xA0FF8030))));
            inWorld(SYSTEM, () -> {
                Game.host().tick(10);
                // ALIVE counts the live wisps around the player after 10 host ticks in the system.
                assertTrue(CosmicGasesClient.ALIVE.get() > 0, "wisps alive");
            });
            try (AutoCloseable off = ClientTests.setting("universe.cosmicGases", false)) {
                inWorld(SYSTEM, () -> {
                    Game.host().tick(10);
                    assertEquals(0, CosmicGasesClient.ALIVE.get(), "no wisps with the gases off");
                });
            }
        } finally {
            // The extra STEP_TICKS + 1 ticks let the space view distance finish stepping back, as
            // the last test shows it does, before the next test reads it.
            Game.host().tick(SpaceViewDistance.Rules.STEP_TICKS + 1);
            SpaceSwitch.left();
            SpaceSpheresPacket.forget();
        }
    }

    @Test
    void aCrossingSkipsTheLoadingScreensKeepsTheFlightAndEndsInAVeil() {
        var abilities = me().m_150110_();
        try {
            // Starts a crossing with colour 0x336699 and 10. While it is open, both loading
            // screens set below must be dropped, leaving no screen.
            send(new CrossingPacket(SYSTEM, 0x336699, 10));
            mc().m_91152_(new ReceivingLevelScreen());
            assertNull(mc().f_91080_, "the loading screen is skipped");
            mc().m_91152_(new ProgressScreen(false));
            assertNull(mc().f_91080_);

            abilities.f_35935_ = true;
            abilities.f_35936_ = true;
            // A fresh player stands in for the one the game makes on a world change. The Clone
            // event must carry the f_35935_ ability flag over to it.
            LocalPlayer next = new LocalPlayer(mc(), mc().f_91073_, mc().m_91403_(), new GameProfile(UUID.randomUUID(), "Next"));
            MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.Clone(me(), next));
            assertTrue(next.m_150110_().f_35935_, "still flying after the crossing");

            inWorld(SYSTEM, () -> {
                Game.host().tick(1);
                // One tick in the system must close the crossing, and its colour must then veil
                // the screen.
                assertNull(CrossingPacket.heard(), "arrived: the crossing is over");
                eyes();
                assertTrue(veiled(frame(), 0x336699), "the air of the crossing fades over the screen");
            });
            // with no crossing the loading screen shows as usual
            mc().m_91152_(new ReceivingLevelScreen());
            // Once the crossing has ended, the same screen is kept as usual.
            assertInstanceOf(ReceivingLevelScreen.class, mc().f_91080_);
        } finally {
            // Clears the flags, the crossing and the screen whatever happened, since the local
            // player and screen are shared.
            abilities.f_35935_ = false;
            abilities.f_35936_ = false;
            CrossingPacket.forget();
            mc().m_91152_(null);
        }
    }

    @Test
    void inSpaceTheViewDistanceDropsAndStepsBackAfter() {
        // The client's own distance option, scaled by 64, is the value expected once space is
        // left.
        float home = mc().f_91066_.m_231984_().m_231551_() * 64f;
        SpaceSwitch.joined(true);
        try {
            inWorld(SYSTEM, () -> {
                send(new SpaceSpheresPacket(SYSTEM, true, List.of(sphere("ember", 0, 400, 3000, 200, 0xA0FF8030))));
                Game.host().tick(1);
                // One tick in the system sets the renderer's distance to
                // UniverseNumbers.spaceViewDistance, scaled by the same 64.
                assertEquals(UniverseNumbers.spaceViewDistance * 64f, mc().f_91063_.m_172790_());
            });
            Game.host().tick(1);
            // One tick after leaving, the distance is still below home. It only comes back after
            // STEP_TICKS + 1 more ticks.
            assertTrue(mc().f_91063_.m_172790_() < home, "held for a while after leaving");
            Game.host().tick(SpaceViewDistance.Rules.STEP_TICKS + 1);
            assertEquals(home, mc().f_91063_.m_172790_());
        } finally {
            Game.host().tick(SpaceViewDistance.Rules.STEP_TICKS + 1);
            SpaceSwitch.left();
            SpaceSpheresPacket.forget();
        }
    }

    @Test
    void joiningAServerWithTheSystemWakesSpaceAndLeavingPutsItBack() {
        // Marks the last server as lacking the system, so space starts dormant before the login
        // event is posted.
        SpaceSwitch.joined(false); // told so by a server without the system, the last one joined
        assertTrue(SpaceSwitch.dormant());
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(me()));
        try {
            assertTrue(SpaceSwitch.on(), "the server's worlds include the star system");
        } finally {
            // its own logout handler only: the others would drop what this client was told at login
            SpaceSwitchClient.onLoggingOut(new ClientPlayerNetworkEvent.LoggingOut(me()));
        }
        // After logging out, the client's own config decides, and here it switches space on.
        assertTrue(SpaceSwitch.on(), "left, the client's own config holds again: space switched on");
    }
}
