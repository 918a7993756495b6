/*
 * Draws HUD frames through the shared client helpers and reads back the texts and fills each frame
 * recorded, checking that the cultivation HUD follows the configured offset and scale, marks a
 * worn spirit-stone charm, and adds marks to the progress bar at the peak sub-stage. It also
 * checks that the cultivation screen shows the odds line. Every test runs on the one shared game
 * and local player, so each puts back what it changed (HUD placement, curio slot, realm and
 * sub-stage, open screen) in a finally block.
 */
package com.teldavo.realmexpansion.client;

import static com.teldavo.realmexpansion.client.ClientTests.frame;
import static com.teldavo.realmexpansion.client.ClientTests.mc;
import static com.teldavo.realmexpansion.client.ClientTests.me;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.client.screen.CultivationScreen;
import com.teldavo.cultivation.cultivation.CultivationCapability;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.realmexpansion.Game;
import com.teldavo.realmexpansion.config.RealmExpansionConfig;
import com.teldavo.realmexpansion.content.CultivatorReadout;
import com.teldavo.realmexpansion.content.SpiritStoneLevels;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import top.theillusivec4.curios.api.CuriosApi;

/** The base mod's cultivation HUD and screen, as the mod's mixins change them. */
class CultivationHudTest {

    /**
     * The realm line is found by its translation-key prefix. If a frame draws no such line,
     * orElseThrow fails the test at once rather than letting it compare positions of a missing
     * text.
     */
    static GuiGraphics.Text realmLine(GuiGraphics g) {
        return g.texts.stream().filter(t -> t.text().startsWith("hud.teldavo_cultivation.realm_full")).findFirst().orElseThrow();
    }

    @Test
    void theHudSitsWhereThePlacementSays() {
        // The current placement is read first so the finally block can restore it; otherwise the
        // other tests would draw at the offset set here.
        int x = RealmExpansionConfig.hudOffsetX(), y = RealmExpansionConfig.hudOffsetY(), scale = RealmExpansionConfig.hudScalePercent();
        try {
            // The baseline is offset 0,0 at 100 percent. Moving by 40,30 at the same scale must
            // shift the realm line by exactly those amounts, so a line at (x, y) lands at (x+40,
            // y+30).
            RealmExpansionConfig.setHudPlacement(0, 0, 100);
            GuiGraphics.Text home = realmLine(frame());
            RealmExpansionConfig.setHudPlacement(40, 30, 100);
            GuiGraphics.Text moved = realmLine(frame());
            assertEquals(home.x() + 40, moved.x());
            assertEquals(home.y() + 30, moved.y());
        } finally {
            RealmExpansionConfig.setHudPlacement(x, y, scale);
        }
    }

    @Test
    void theHudIsScaledAboutItsCornerAsThePlacementSays() {
        int x = RealmExpansionConfig.hudOffsetX(), y = RealmExpansionConfig.hudOffsetY(), scale = RealmExpansionConfig.hudScalePercent();
        try {
            RealmExpansionConfig.setHudPlacement(0, 0, 100);
            GuiGraphics home = frame();
            RealmExpansionConfig.setHudPlacement(0, 0, 150);
            GuiGraphics big = frame();
            // the gap between two of its lines grows by half, and the corner stays put
            int gap = bar(home).y() - realmLine(home).y();
            assertEquals(gap * 1.5, bar(big).y() - realmLine(big).y(), 1.0);
            assertEquals(realmLine(home).y() - HudPlacement.Rules.HUD_Y, (realmLine(big).y() - HudPlacement.Rules.HUD_Y) / 1.5, 1.0);
        } finally {
            RealmExpansionConfig.setHudPlacement(x, y, scale);
        }
    }

    /**
     * Works like realmLine, but finds the progress bar's text, the second line the scale test
     * needs in order to measure a gap.
     */
    static GuiGraphics.Text bar(GuiGraphics g) {
        return g.texts.stream().filter(t -> t.text().startsWith("hud.teldavo_cultivation.bar")).findFirst().orElseThrow();
    }

    @Test
    void aStoneWornAsACharmIsMarkedBesideTheBar() {
        CuriosApi.Inventory slots = CuriosApi.getCuriosInventory(me()).resolve().orElseThrow();
        try {
            // With no charm worn, no fill uses the outline colour, so the later check can only see
            // a mark the charm caused.
            assertFalse(frame().fills.stream().anyMatch(f -> f.colour() == StoneCharmMark.OUTLINE));
            slots.setStackInSlot(0, new ItemStack(SpiritStoneLevels.item(SpiritStoneLevels.Rules.SUPREME, 2)));
            // the worn charms are looked at again after a while
            Game.host().tick((int) StoneCharmMark.LOOK_EVERY);
            // Fill colours are compared as ARGB: OR-ing with 0xFF000000 gives the tier's RGB
            // colour full alpha.
            int supreme = 0xFF000000 | SpiritStoneLevels.Rules.colour(SpiritStoneLevels.Rules.SUPREME);
            assertTrue(frame().fills.stream().anyMatch(f -> f.colour() == supreme));
        } finally {
            // Slot 0 is emptied again, whether or not the assertions passed.
            slots.setStackInSlot(0, ItemStack.f_41583_);
        }
    }

    @Test
    void atThePeakTheProgressBarCarriesItsMarks() {
        CultivationData data = CultivationCapability.get(me()).orElseThrow();
        Realm realm = data.getRealm();
        SubStage stage = data.getSubStage();
        try {
            data.setRealm(Realm.QI_REFINING);
            data.setSubStage(SubStage.EARLY);
            // Marks are counted as fills exactly one pixel wide. The test needs only that PEAK
            // draws more of them than EARLY within the same realm, not an exact count.
            long plain = frame().fills.stream().filter(f -> f.x2() - f.x1() == 1).count();
            data.setSubStage(SubStage.PEAK);
            long marked = frame().fills.stream().filter(f -> f.x2() - f.x1() == 1).count();
            assertTrue(marked > plain, marked + " marks vs " + plain);
        } finally {
            data.setRealm(realm);
            data.setSubStage(stage);
        }
    }

    @Test
    void theCultivationScreenReadsOutTheServersOdds() {
        // The readout for the game's player is prepared first, so the screen has odds to show.
        CultivatorReadout.look(Game.player());
        mc().m_91152_(new CultivationScreen());
        try {
            // A fresh GuiGraphics over the game's buffer source records what the open screen draws
            // when rendered with the mouse at 0,0 and partial tick 0.
            GuiGraphics g = new GuiGraphics(mc(), mc().m_91269_().m_110104_());
            mc().f_91080_.m_88315_(g, 0, 0, 0f);
            List<String> lines = g.texts.stream().map(GuiGraphics.Text::text).toList();
            // On failure, the assertion message lists every recorded line.
            assertTrue(lines.stream().anyMatch(l -> Game.says(l, "screen.teldavo_realm_expansion.odds.chance")), lines.toString());
        } finally {
            // The screen is closed again so the other tests find none open.
            mc().m_91152_(null);
        }
    }
}
