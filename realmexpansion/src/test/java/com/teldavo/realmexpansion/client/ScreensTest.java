/*
 * Opens the mod's screens the way the game does and reads back the texts and results they draw:
 * the air array, the cultivation record book, the HUD editor, the spirit reservoir view and the
 * star chart. Screens are opened by using a block or item, pressing a key mapping and ticking the
 * host, or sending a packet to the player. draw renders a screen into a fresh graphics object and
 * returns its texts. Config, inventory, persistent data and player position are changed in place
 * and restored in finally. Each test ends with the current screen set to null, so the next one
 * starts with none open.
 */
package com.teldavo.realmexpansion.client;

import static com.teldavo.realmexpansion.client.ClientTests.mc;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.configext.config.ExtendedConfig;
import com.teldavo.realmexpansion.Game;
import com.teldavo.realmexpansion.config.RealmExpansionConfig;
import com.teldavo.realmexpansion.content.AirArray;
import com.teldavo.realmexpansion.content.CultivationRecord;
import com.teldavo.realmexpansion.content.SpaceSwitch;
import com.teldavo.realmexpansion.content.SpiritReservoir;
import com.teldavo.realmexpansion.content.StarChart;
import com.teldavo.realmexpansion.content.VoidJumps;
import com.teldavo.realmexpansion.network.CourseInfoPacket;
import com.teldavo.realmexpansion.network.ReservoirNetwork;
import com.teldavo.realmexpansion.network.ReservoirViewPacket;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The mod's screens, opened the way the game opens them and read back as drawn. */
class ScreensTest {

    @BeforeAll
    static void boot() {
        // Space is set up once for the class, because the star-chart tests need its dimensions.
        Game.withSpace();
    }

    @AfterEach
    void close() {
        // Clears whatever screen a test left open, so the next test's null checks are meaningful.
        mc().m_91152_(null);
    }

    /**
     * Renders one frame at the given mouse position with a partial tick of 0 and returns the drawn
     * strings in drawing order.
     */
    private static List<String> draw(Screen screen, int mouseX, int mouseY) {
        GuiGraphics g = new GuiGraphics(mc(), mc().m_91269_().m_110104_());
        screen.m_88315_(g, mouseX, mouseY, 0f);
        return g.texts.stream().map(GuiGraphics.Text::text).toList();
    }

    @Test
    void usingAnAirArrayOpensItsScreenWithStateLinesAndBarTips() {
        ServerPlayer player = Game.player();
        BlockPos spot = Game.freshSpot();
        var level = Game.overworld();
        // The array block is placed on a fresh spot, and finally turns that spot back to air.
        level.m_46597_(spot, AirArray.BLOCK.get().m_49966_());
        try {
            // The block's use action is called directly with a hit on the top face at the block's
            // centre, as a right-click would.
            AirArray.BLOCK.get().m_6227_(level.m_8055_(spot), level, spot, player, InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.m_82512_(spot), Direction.UP, spot, false));
            AirArrayScreen screen = assertInstanceOf(AirArrayScreen.class, mc().f_91080_);
            List<String> lines = draw(screen, 0, 0);
            // Any one of the six oxygen state lines passes, since which state shows depends on the
            // array's surroundings.
            assertTrue(lines.stream().anyMatch(l -> java.util.stream.Stream.of("making", "air_here", "no_room", "full", "no_water", "no_stones").anyMatch(w -> Game.says(l, "container.teldavo_realm_expansion.air_array.oxygen." + w))), lines.toString());
            // the mouse on the tank bar gives the tank figures
            int x = (screen.f_96543_ - 176) / 2 + AirArrayScreen.TANK_BAR[0] + 2;
            int y = (screen.f_96544_ - 194) / 2 + AirArrayScreen.TANK_BAR[1] + 2;
            // A new array reports its tank as 0 of 4000.
            assertTrue(draw(screen, x, y).stream().anyMatch(l -> l.equals(Game.text("container.teldavo_realm_expansion.air_array.tank", 0, 4000))));
        } finally {
            level.m_46597_(spot, Blocks.f_50016_.m_49966_());
        }
    }

    @Test
    void theRecordBookShowsTheRecordNewestFirstAPageAtATime() {
        ServerPlayer player = Game.player();
        // The record tag is removed from the persisted data first, so only the twelve entries
        // added below count.
        player.getPersistentData().m_128469_("PlayerPersisted").m_128473_(CultivationRecord.TAG);
        // The twelve entries numbered 1 to 12 fill two pages, as the page labels below show.
        for (int i = 0; i < 12; i++) {
            CultivationRecord.add(player, new CultivationRecord.Rules.Entry("QI_REFINING", "EARLY", i + 1, 12, i, 0, 0, 0, false, false));
        }
        try {
            CultivationRecord.BOOK.get().m_7203_(Game.overworld(), player, InteractionHand.MAIN_HAND);
            CultivationRecordScreen screen = assertInstanceOf(CultivationRecordScreen.class, mc().f_91080_);
            List<String> first = draw(screen, 0, 0);
            assertTrue(first.contains(Game.text(CultivationRecordScreen.KEY + "page", 1, 2)), first.toString());
            // A scroll of -1 turns forward one page.
            screen.m_6050_(0, 0, -1);
            assertTrue(draw(screen, 0, 0).contains(Game.text(CultivationRecordScreen.KEY + "page", 2, 2)));
            // past the last page it stays there; the left arrow turns back
            screen.m_6050_(0, 0, -1);
            assertTrue(draw(screen, 0, 0).contains(Game.text(CultivationRecordScreen.KEY + "page", 2, 2)));
            // 263 is the GLFW key code of the left arrow.
            screen.m_7933_(263, 0, 0);
            // Going back shows exactly the first page's texts, so the newest-first order does not
            // change between views.
            assertEquals(first, draw(screen, 0, 0));
        } finally {
            player.getPersistentData().m_128469_("PlayerPersisted").m_128473_(CultivationRecord.TAG);
        }
        // With the tag removed again, the book opens on an empty record.
        CultivationRecord.BOOK.get().m_7203_(Game.overworld(), player, InteractionHand.MAIN_HAND);
        // Each drawn line is checked as a prefix of the empty text, so a wrapped message still
        // matches.
        assertTrue(draw(mc().f_91080_, 0, 0).stream().anyMatch(l -> Game.text(CultivationRecordScreen.KEY + "empty").startsWith(l)));
    }

    /** The HUD put back to its default place and size, then its editor opened by its key. */
    private static HudEditorScreen openHudEditorAtTheDefaultPlace() {
        // Offsets of 0, 0 and a scale of 100 percent give the default place the drags below start
        // from.
        RealmExpansionConfig.setHudPlacement(0, 0, 100);
        // The key is pressed and released, and one host tick lets the key handler open the editor.
        HudEditorClient.KEY.m_7249_(true);
        HudEditorClient.KEY.m_7249_(false);
        Game.host().tick(1);
        return assertInstanceOf(HudEditorScreen.class, mc().f_91080_);
    }

    @Test
    void theHudEditorKeyOpensAnEditorThatStoresWhereTheHudWasDragged() {
        // The player's HUD placement is saved and restored in finally, because the drags store new
        // values into the config.
        int x = RealmExpansionConfig.hudOffsetX(), y = RealmExpansionConfig.hudOffsetY(), scale = RealmExpansionConfig.hudScalePercent();
        try {
            HudEditorScreen editor = openHudEditorAtTheDefaultPlace();
            // The HUD's left anchor depends on the screen width, so grab points are taken from it.
            int left = HudPlacement.anchorX(editor.f_96543_);
            // grab the middle of the HUD box and drag it down and right
            double grabX = left + 20, grabY = 6 + 10;
            assertTrue(editor.m_6375_(grabX, grabY, 0));
            // The drag's deltas of 40 and 30 match the distance the mouse moved.
            assertTrue(editor.m_7979_(grabX + 40, grabY + 30, 0, 40, 30));
            assertTrue(editor.m_6348_(grabX + 40, grabY + 30, 0));
            // The figures line must open with the new offsets before anything is saved.
            assertTrue(draw(editor, 0, 0).stream().anyMatch(t -> t.startsWith(Game.opening("screen.teldavo_realm_expansion.hud_editor.figures", 40, 30))));
            // Closing the editor is what writes the offsets to the config and clears the current
            // screen.
            editor.m_7379_();
            assertNull(mc().f_91080_);
            assertEquals(40, RealmExpansionConfig.hudOffsetX());
            assertEquals(30, RealmExpansionConfig.hudOffsetY());
        } finally {
            RealmExpansionConfig.setHudPlacement(x, y, scale);
        }
    }

    @Test
    void draggingTheHudEditorsCornerScalesTheHudAboutTheCornerAcross() {
        int x = RealmExpansionConfig.hudOffsetX(), y = RealmExpansionConfig.hudOffsetY(), scale = RealmExpansionConfig.hudScalePercent();
        try {
            HudEditorScreen editor = openHudEditorAtTheDefaultPlace();
            int w = HudPlacement.Rules.boxWidth(100), h = HudPlacement.Rules.boxHeight(100);
            // The bottom-right corner sits at the anchor plus the box width, and at the HUD's top
            // plus the box height.
            double cornerX = HudPlacement.anchorX(editor.f_96543_) + w, cornerY = HudPlacement.Rules.HUD_Y + h;
            // the bottom-right handle pulled out by half the box: half as big again, the top-left pinned
            assertTrue(editor.m_6375_(cornerX, cornerY, 0));
            assertTrue(editor.m_7979_(cornerX + w / 2.0, cornerY + h / 2.0, 0, w / 2.0, h / 2.0));
            assertTrue(editor.m_6348_(cornerX + w / 2.0, cornerY + h / 2.0, 0));
            editor.m_7379_();
            // Pulling the corner out by half the box gives 100 + 50 = 150 percent, while the
            // offsets stay at 0 because the top-left is pinned.
            assertEquals(150, RealmExpansionConfig.hudScalePercent());
            assertEquals(0, RealmExpansionConfig.hudOffsetX());
            assertEquals(0, RealmExpansionConfig.hudOffsetY());
        } finally {
            RealmExpansionConfig.setHudPlacement(x, y, scale);
        }
    }

    @Test
    void whereTheConfigEditorPlacesTheHudOursStandsAsideTillTheHudEditorMovesIt() {
        int x = RealmExpansionConfig.hudOffsetX(), y = RealmExpansionConfig.hudOffsetY(), scale = RealmExpansionConfig.hudScalePercent();
        try {
            // Our offsets are set to 40, 30 and the config editor is told to place the HUD at 100,
            // 50; one tick then sets ours back to 0, 0.
            RealmExpansionConfig.setHudPlacement(40, 30, 100);
            ExtendedConfig.CLIENT_HUD_X.set(100);
            ExtendedConfig.CLIENT_HUD_Y.set(50);
            ExtendedConfig.CLIENT_HUD_USE_POSITION.set(true);
            Game.host().tick(1);
            assertEquals(0, RealmExpansionConfig.hudOffsetX(), "ours put back while the config editor places the HUD");
            assertEquals(0, RealmExpansionConfig.hudOffsetY());

            HudEditorScreen editor = openHudEditorAtTheDefaultPlace();
            int left = HudPlacement.anchorX(editor.f_96543_);
            // it starts where the config editor has the HUD; dragged on, the config editor lets go of it
            assertTrue(draw(editor, 0, 0).stream().anyMatch(t -> t.startsWith(Game.opening("screen.teldavo_realm_expansion.hud_editor.figures", 100 - left, 44))));
            // The grab at 120, 60 with a drag of 10, 10 moves the box on from the config editor's
            // place.
            assertTrue(editor.m_6375_(120, 60, 0));
            assertTrue(editor.m_7979_(130, 70, 0, 10, 10));
            assertTrue(editor.m_6348_(130, 70, 0));
            editor.m_7379_();
            assertFalse(ExtendedConfig.CLIENT_HUD_USE_POSITION.get());
            // The saved offset is the starting figure plus the drag: 100 - left + 10 across and 44
            // + 10 = 54 down.
            assertEquals(100 - left + 10, RealmExpansionConfig.hudOffsetX());
            assertEquals(54, RealmExpansionConfig.hudOffsetY());
        } finally {
            // The config editor's flag is switched off again, in case the drag never cleared it.
            ExtendedConfig.CLIENT_HUD_USE_POSITION.set(false);
            RealmExpansionConfig.setHudPlacement(x, y, scale);
        }
    }

    @Test
    void aReservoirViewOpensItsScreenAndLaterViewsRefreshIt() {
        BlockPos pos = Game.freshSpot();
        // A plain status with empty arrays is enough for the screen to draw its keeper lines.
        SpiritReservoir.Status status = new SpiritReservoir.Status(50, false, false, 8, 0, 0, 0, 0,
                new int[0], new int[0], new int[0], "");
        // The view is sent on the reservoir channel to the test player, and the client handler
        // opens the screen from it.
        ReservoirNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(Game::player), new ReservoirViewPacket(pos, true, false,
                "Elder", 1200, new long[0], new int[0], new int[0], 0, 0, status));
        SpiritReservoirScreen screen = assertInstanceOf(SpiritReservoirScreen.class, mc().f_91080_);
        List<String> lines = draw(screen, 0, 0);
        assertTrue(lines.stream().anyMatch(l -> l.equals(Game.text(SpiritReservoirScreen.KEY + "kept_for", "Elder"))), lines.toString());
        // A later view of the same position updates the open screen in place, which now draws the
        // "yours" line.
        ReservoirNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(Game::player), new ReservoirViewPacket(pos, false, true,
                "Elder", 1200, new long[0], new int[0], new int[0], 0, 0, status));
        assertTrue(draw(screen, 0, 0).contains(Game.text(SpiritReservoirScreen.KEY + "yours")));
        // a closed view of another reservoir opens nothing
        mc().m_91152_(null);
        // The view is for the position one block up, sent after the screen was cleared.
        ReservoirNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(Game::player), new ReservoirViewPacket(pos.m_7494_(), false, true,
                "Elder", 0, new long[0], new int[0], new int[0], 0, 0, status));
        assertNull(mc().f_91080_);
    }

    @Test
    void theStarChartKeyAsksTheServerAndOpensTheChartItSends() {
        // Space is switched on for the key to act, and finally switches it off with left.
        SpaceSwitch.joined(true);
        ItemStack chart = new ItemStack(StarChart.CHART.get());
        Game.player().m_150109_().m_36054_(chart);
        try {
            StarChartClient.KEY.m_7249_(true);
            StarChartClient.KEY.m_7249_(false);
            // Three ticks carry the key's request to the server and the chart back to the client.
            Game.host().tick(3);
            StarChartScreen screen = assertInstanceOf(StarChartScreen.class, mc().f_91080_);
            assertFalse(draw(screen, 10, 10).isEmpty());
        } finally {
            SpaceSwitch.left();
            Game.player().m_150109_().f_35974_.replaceAll(s -> s.m_41720_() == StarChart.CHART.get() ? ItemStack.f_41583_ : s);
        }
        // while space sleeps the key asks nothing
        mc().m_91152_(null);
        StarChartClient.KEY.m_7249_(true);
        StarChartClient.KEY.m_7249_(false);
        Game.host().tick(3);
        assertNull(mc().f_91080_);
        
    }

    @Test
    void aBodyPickedOnTheChartOfTheSpaceHeStandsInGetsACourseSet() {
        ServerPlayer player = Game.player();
        // The player's level and position are saved so that finally can bring the player home.
        var home = player.m_284548_();
        var was = player.m_20182_();
        String system = "teldavo_realm_expansion:xiao_system";
        ClientTests.spaceAwake(() -> {
            player.m_150109_().m_36054_(new ItemStack(StarChart.CHART.get()));
            // The player is moved into the system's dimension at 0.5, 400, 0.5, so the chart shows
            // that space.
            player.m_8999_(Game.host().server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(system))),
                    0.5, 400, 0.5, 0f, 0f);
            try {
                StarChartClient.KEY.m_7249_(true);
                StarChartClient.KEY.m_7249_(false);
                Game.host().tick(3);
                StarChartScreen chart = assertInstanceOf(StarChartScreen.class, mc().f_91080_);
                GuiGraphics g = new GuiGraphics(mc(), mc().m_91269_().m_110104_());
                chart.m_88315_(g, 0, 0, 0f);
                // the name is drawn centred just under the body's disc: a click just above it picks the body
                GuiGraphics.Text ember = g.texts.stream().filter(t -> t.text().equals("Ember") || t.text().endsWith(".ember"))
                        .findFirst().orElseThrow(() -> new AssertionError(g.texts.toString()));
                // x is the middle of the name; with the text at x 100 and 30 pixels wide, for
                // example, it is 115. y is 4 pixels above the text.
                double x = ember.x() + mc().f_91062_.m_92895_(ember.text()) / 2, y = ember.y() - 4;
                assertTrue(chart.m_6375_(x, y, 0));
                // The release completes the click that picked the body.
                chart.m_6348_(x, y, 0);
                // then the set-course button under the chart
                assertTrue(chart.m_6375_(chart.f_96543_ / 2 + 44, chart.f_96544_ - 33, 0));
                assertNull(mc().f_91080_, "the chart closes once the course is sent");
                assertEquals("ember", CourseInfoPacket.heard().name(), "the server set the course and told the client");
            } finally {
                // The course and the client's record of it are both cleared, so no later test sees
                // an active course.
                VoidJumps.go(player, null, null);
                CourseInfoPacket.forget();
                player.m_150109_().f_35974_.replaceAll(s -> s.m_41720_() == StarChart.CHART.get() ? ItemStack.f_41583_ : s);
                // The player is returned to the saved place, with motion and falling state reset
                // and health filled, so the shared player carries nothing from the trip.
                player.m_8999_(home, was.f_82479_, was.f_82480_, was.f_82481_, 0f, 0f);
                player.m_20334_(0, 0, 0);
                player.f_19789_ = 0f;
                player.m_21153_(player.m_21233_());
            }
        });
    }
}
