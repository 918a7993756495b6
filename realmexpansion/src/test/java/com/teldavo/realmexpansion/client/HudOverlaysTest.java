/*
 * Drives single HUD frames through the test harness and checks what the mod's overlays draw: the
 * air reading, the shield bar, the altimeter, the health bar, the breath bubbles, the void cracks
 * and the water readout. Each test changes shared client state (packets, player position,
 * attributes, inventory slots, blocks) and undoes it in finally or by a follow-up packet, because
 * every test here uses the same player and world. Lines are matched either as exact translated
 * text or, through any, by translation key alone.
 */
package com.teldavo.realmexpansion.client;

import static com.teldavo.realmexpansion.client.ClientTests.frame;
import static com.teldavo.realmexpansion.client.ClientTests.hud;
import static com.teldavo.realmexpansion.client.ClientTests.me;
import static com.teldavo.realmexpansion.client.ClientTests.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.cultivation.CultivationCapability;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.realmexpansion.content.SkyLayers;
import com.teldavo.realmexpansion.network.AirRoomPacket;
import com.teldavo.realmexpansion.network.ShieldSyncPacket;
import com.teldavo.realmexpansion.network.SkyLayersPacket;

import com.teldavo.realmexpansion.Game;
import com.teldavo.realmexpansion.content.HigherStones;
import com.teldavo.realmexpansion.content.SpiritualWater;
import com.teldavo.realmexpansion.content.WaterGrade;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.Test;

/** The HUD layers the mod adds or replaces, drawn in one frame of the game's HUD. */
class HudOverlaysTest {

    /**
     * Answers true when at least one line counts as the text of key, as Game.says judges it. It is
     * used where the line's arguments are not pinned down.
     */
    private static boolean any(List<String> texts, String key) {
        return texts.stream().anyMatch(t -> Game.says(t, key));
    }

    @Test
    void airRoomReadingShowsAndLingers() {
        // The expected gases line shows 209 and 4 as "20.9" and "0.4", so those two figures are in
        // tenths. The 120 shows unchanged on the room line.
        send(new AirRoomPacket(AirRoomPacket.ROOM, 120, 209, 4, true));
        List<String> lines = hud();
        assertTrue(lines.contains(Game.text("overlay.teldavo_realm_expansion.air.gases", "20.9", "0.4")), lines.toString());
        assertTrue(lines.contains(Game.text("overlay.teldavo_realm_expansion.air.room", 120)), lines.toString());

        // A suit reading of 125 is shown as minutes and seconds: 125 = 2 × 60 + 5, which gives
        // "2:05".
        send(new AirRoomPacket(AirRoomPacket.SUIT, 125, 0, 0, true));
        assertTrue(hud().contains(Game.text("overlay.teldavo_realm_expansion.air.suit", "2:05")));
        send(new AirRoomPacket(AirRoomPacket.THIN, 10, 150, 0, false));
        assertTrue(hud().contains(Game.text("overlay.teldavo_realm_expansion.air.plain.thin")));

        // HIDE takes away the thin-air line that THIN put up. any is used so that no argument of
        // that line needs matching.
        send(new AirRoomPacket(AirRoomPacket.HIDE, 0, 0, 0, true));
        assertFalse(any(hud(), "overlay.teldavo_realm_expansion.air.plain.thin"));
    }

    @Test
    void shieldBarIsFedByItsPacket() {
        // With the third argument true, 30 of 120 gives the label checked next and a 23-pixel-wide
        // red fill.
        send(new ShieldSyncPacket(30, 120, true));
        GuiGraphics g = frame();
        assertTrue(g.texts.stream().anyMatch(t -> t.text().equals(Game.text("overlay.teldavo_realm_expansion.shield", 30, 120))), g.texts.toString());
        // a quarter left while breathing draws the bar red
        assertTrue(g.fills.stream().anyMatch(f -> f.colour() == 0xFFFF5555 && f.x2() - f.x1() == 23), g.fills.toString());
        // A packet of zero out of zero with false removes the shield line altogether.
        send(new ShieldSyncPacket(0, 0, false));
        assertFalse(any(hud(), "overlay.teldavo_realm_expansion.shield"));
    }

    @Test
    void altimeterReadsTheLayersAboveTheAir() {
        var abilities = me().m_150110_();
        double y = me().m_20186_();
        try {
            // This flag is set here and cleared again for the ground case below; the finally block
            // clears it whatever the outcome.
            abilities.f_35935_ = true;
            me().m_6034_(me().m_20185_(), 500, me().m_20189_());
            // Sky layers are sent for the overworld so that the altimeter has layers to name.
            // Sending null rules in finally withdraws them.
            send(SkyLayersPacket.of("minecraft:overworld", SkyLayers.Rules.of(320, 100.0, 4000.0, true)));
            List<String> lines = hud();
            assertTrue(any(lines, "hud.teldavo_realm_expansion.altimeter.sea"), lines.toString());
            assertTrue(any(lines, "hud.teldavo_realm_expansion.altimeter.space"), lines.toString());
            // Any one layer's name key passes, so the check does not depend on which layer height
            // 500 falls in.
            assertTrue(java.util.stream.Stream.of(SkyLayers.Layer.values()).anyMatch(l -> any(lines, "layer.teldavo_realm_expansion." + l.key())), lines.toString());
            // on the ground, below the troposphere, not flying: no gauge
            abilities.f_35935_ = false;
            me().m_6034_(me().m_20185_(), 70, me().m_20189_());
            assertFalse(any(hud(), "hud.teldavo_realm_expansion.altimeter.sea"));
        } finally {
            abilities.f_35935_ = false;
            me().m_6034_(me().m_20185_(), y, me().m_20189_());
            send(SkyLayersPacket.of("minecraft:overworld", null));
        }
    }

    @Test
    void healthBarReplacesTheHeartsOfABigBodyWhereTheConfigEditorLeavesThemToIt() throws Exception {
        // The attribute instance is kept so that the finally block can set its base back to 20 and
        // the health back to 20.
        var maxHealth = me().m_21051_(Attributes.f_22276_);
        try {
            // the config editor's own bar is the one drawn, as the settings ship
            assertFalse(hud().contains("20 / 20"));
            // The setting is scoped to this block by try-with-resources, so it is closed before
            // the finally block resets health.
            try (AutoCloseable ours = ClientTests.setting("healthBar.leaveToConfigExtension", false)) {
                // from the first heart by default
                assertTrue(hud().contains("20 / 20"));
                // With a maximum of 100 and health of 50, the label reads "50 / 100": the bar
                // shows current and maximum health as plain numbers.
                maxHealth.m_22100_(100.0);
                me().m_21153_(50.0F);
                assertTrue(hud().contains("50 / 100"), hud().toString());
            }
        } finally {
            maxHealth.m_22100_(20.0);
            me().m_21153_(20.0F);
        }
    }

    @Test
    void longBreathDrawsItsOwnBubbles() {
        // orElseThrow fails the test at once if the player has no cultivation data.
        CultivationData data = CultivationCapability.get(me()).orElseThrow();
        Realm was = data.getRealm();
        int air = me().m_20146_();
        try {
            // This realm must raise maximum air above 300, the game's usual value, as checked
            // next.
            data.setRealm(Realm.GOLDEN_CORE);
            int most = me().m_6062_();
            assertTrue(most > 300, "max air " + most);
            // Both the air and the realm go back to their saved values in finally.
            me().m_20301_(most / 2);
            // half the breath left: five bubbles instead of the game's row
            assertEquals(5, frame().blits.size());
        } finally {
            data.setRealm(was);
            me().m_20301_(air);
        }
    }

    @Test
    void voidCracksShowWhileAnUnstableStoneIsCarried() {
        // Slot 20 of the main inventory list is borrowed, and its original stack is put back in
        // finally.
        var items = me().m_150109_().f_35974_;
        ItemStack held = items.get(20);
        try {
            // The baseline needs a frame without cracks, so the player must start without such a
            // stone.
            assertFalse(frame().blits.stream().anyMatch(b -> b.texture().equals(VoidCracksOverlay.TEXTURE)));
            items.set(20, new ItemStack(HigherStones.item(3, 0, 1)));
            assertTrue(frame().blits.stream().anyMatch(b -> b.texture().equals(VoidCracksOverlay.TEXTURE)));
        } finally {
            items.set(20, held);
        }
    }

    @Test
    void waterReadoutNamesTheSpiritualWaterUnderTheCrosshair() {
        // The spot is fresh, so no earlier test has left a block on it; finally turns it back to
        // air.
        BlockPos spot = Game.freshSpot();
        var level = ClientTests.mc().f_91073_;
        double x = me().m_20185_(), y = me().m_20186_(), z = me().m_20189_();
        float pitch = me().m_146909_();
        try {
            // The player stands one block above the spot's centre with pitch 90, looking straight
            // down, so the crosshair falls on it.
            ClientTests.place(spot.m_123341_() + 0.5, spot.m_123342_() + 1, spot.m_123343_() + 0.5, 0.0F, 90.0F);
            assertFalse(any(hud(), "readout.teldavo_realm_expansion.water"));
            // Placing the MID-grade water's default block state is what makes the readout appear.
            level.m_46597_(spot, SpiritualWater.set(WaterGrade.MID).block().get().m_49966_());
            List<String> lines = hud();
            assertTrue(any(lines, "readout.teldavo_realm_expansion.water"), lines.toString());
            // Either the still line or the reach line will do, whichever the readout picks for
            // this water.
            assertTrue(any(lines, "readout.teldavo_realm_expansion.still") || any(lines, "readout.teldavo_realm_expansion.reach"), lines.toString());
        } finally {
            level.m_46597_(spot, Blocks.f_50016_.m_49966_());
            ClientTests.place(x, y, z, 0.0F, pitch);
        }
    }
}
