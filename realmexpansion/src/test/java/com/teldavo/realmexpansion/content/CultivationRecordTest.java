/*
 * Checks that a realm breakthrough is written into the cultivator's record and that the record
 * book opens a screen showing it. The test clears the record tag, forces a Nascent Soul peak
 * breakthrough and expects exactly one entry. It then puts the book in the main hand, uses it,
 * ticks once and draws the open screen, looking for the entry's first line. The after-each step
 * removes the tag, empties the hand, closes the screen and resets the cultivator, so every run
 * starts with no entries.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.cultivation.event.TribulationHandler;
import com.teldavo.realmexpansion.Game;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Each rise is kept in the cultivator's record, and the record book shows it. */
class CultivationRecordTest {
    private final ServerPlayer player = Game.player();

    @BeforeEach
    void stand() {
        AirWorlds.home(player);
    }

    @AfterEach
    void reset() {
        // The record lives under the PlayerPersisted compound, so removing its tag there gives the
        // next test an empty record.
        player.getPersistentData().m_128469_("PlayerPersisted").m_128473_(CultivationRecord.TAG);
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        // Clears the client's current screen, which the book's use opened.
        Minecraft.m_91087_().m_91152_(null);
        Cultivators.fresh(player);
    }

    @Test
    void aRealmRiseIsKeptAndTheBookOpensOnIt() {
        // Cleared again before the rise, so the count of one below holds even if an earlier run
        // left entries behind.
        player.getPersistentData().m_128469_("PlayerPersisted").m_128473_(CultivationRecord.TAG);
        CultivationData data = Cultivators.atTop(player, Realm.NASCENT_SOUL);
        // Completes the peak breakthrough out of Nascent Soul; the entry's words are later
        // expected to name soul_formation.
        TribulationHandler.completeBreakthrough(player, data, Realm.NASCENT_SOUL, SubStage.PEAK, false, false);
        List<CultivationRecord.Rules.Entry> kept = CultivationRecord.read(player);
        assertEquals(1, kept.size());

        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(CultivationRecord.BOOK.get()));
        player.m_21205_().m_41720_().m_7203_(player.m_9236_(), player, InteractionHand.MAIN_HAND);
        // One tick lets the book's use reach the client before its screen is read.
        Game.host().tick(1);
        Minecraft mc = Minecraft.m_91087_();
        Screen screen = assertInstanceOf(Screen.class, mc.f_91080_, "the book opens the record");
        GuiGraphics drawn = new GuiGraphics(mc, mc.m_91269_().m_110104_());
        screen.m_88315_(drawn, 0, 0, 0);
        String words = CultivationRecord.words(kept.get(0)).get(0).getString();
        // Drawn lines may be clipped to the page width, so any drawn text longer than four
        // characters that begins the entry's line counts as a match.
        assertTrue(drawn.texts.stream().anyMatch(t -> t.text().length() > 4 && words.startsWith(t.text())),
                "the entry's line, clipped to the page: " + words + " in " + drawn.texts);
        assertTrue(words.contains("soul_formation"), words);
    }
}
