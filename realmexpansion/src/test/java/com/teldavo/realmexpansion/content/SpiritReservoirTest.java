/*
 * Runs the spirit reservoir through one cycle with one player. The player places it, opens its
 * screen, puts supreme stones in and lets the server tick so some are burned. The kept stones are
 * then taken back, put in again, and the block is broken. drawn reads back the text the screen
 * renders, and click presses a button at a pixel position computed from the screen's size. Both
 * depend on the screen's layout: a 400 by 250 panel with rows 18 pixels high. close shuts the open
 * screen after each test.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.registry.ModItems;
import com.teldavo.realmexpansion.Game;
import com.teldavo.realmexpansion.client.SpiritReservoirScreen;
import com.teldavo.sectaddon.SectsAddon;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The sects add-on's spirit reservoir, run by this mod: placed, it is its placer's; used, it opens this mod's
 * screen; the stones put in from the screen go through its intake into the owner's stock, which the reservoir
 * burns before its own; taken out again from the screen; and the intake spills when it is broken.
 */
class SpiritReservoirTest {
    /**
     * Prefix of the reservoir's translation keys; the test appends "yours" and "stock" to it.
     */
    private static final String KEY = "reservoir.teldavo_realm_expansion.";
    /** The supreme stone's kind, and so its row on the screen's first page. */
    private static final int SUPREME = 3;

    @AfterEach
    void close() {
        // Setting no screen after each test closes the reservoir screen so it does not stay open
        // into the next test.
        Minecraft.m_91087_().m_91152_(null);
    }

    private static List<String> drawn(SpiritReservoirScreen screen) {
        // Renders the screen once at mouse position 0,0 into a fresh GuiGraphics and returns the
        // strings of the texts it recorded.
        GuiGraphics g = new GuiGraphics(Minecraft.m_91087_(), Minecraft.m_91087_().m_91269_().m_110104_());
        screen.m_88315_(g, 0, 0, 0f);
        return g.texts.stream().map(GuiGraphics.Text::text).toList();
    }

    /** A click on the row's put-in (or take-out) button. */
    private static void click(SpiritReservoirScreen screen, int row, boolean take) {
        // The panel is centred, and the button column sits at 224 (put-in) or 256 (take-out)
        // inside an 8-pixel margin. With a 640 by 360 screen and row 3, the put-in click lands at
        // x = 120 + 8 + 224 + 2 = 354 and y = 55 + 48 + 54 + 3 = 160. The +2 and +3 aim just
        // inside the button.
        int x = (screen.f_96543_ - 400) / 2 + 8 + (take ? 256 : 224) + 2;
        int y = (screen.f_96544_ - 250) / 2 + 48 + row * 18 + 3;
        // The click must be reported as handled, so a click that lands on no button fails the
        // test.
        assertTrue(screen.m_6375_(x, y, 0));
    }

    @Test
    void placedUsedFedFromItsScreenAndEmptiedAgain() {
        ServerPlayer player = PlayerActs.playerAt(Game.freshSpot());
        ServerLevel level = player.m_284548_();
        BlockPos floor = player.m_20183_().m_7918_(2, -1, 0);
        // A block is set under the spot where the reservoir will go, so the use on its top face
        // has something to place against.
        level.m_7731_(floor, Blocks.f_50752_.m_49966_(), 3);
        BlockPos pos = floor.m_7494_();
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(SectsAddon.RESERVOIR_ITEM.get()));
        PlayerActs.useOn(player, floor, Direction.UP);
        ReservoirHold hold = assertInstanceOf(ReservoirHold.class, level.m_7702_(pos));
        assertEquals(player.m_20148_(), hold.realmexp$owner(), "the placer owns it");

        Item supreme = ModItems.SUPREME_SPIRIT_STONE.get();
        // Six supreme stones are given to the player for the screen to put in.
        player.m_150109_().m_36054_(new ItemStack(supreme, 6));
        PlayerActs.useOn(player, pos, Direction.UP);
        SpiritReservoirScreen screen = assertInstanceOf(SpiritReservoirScreen.class, Minecraft.m_91087_().f_91080_);
        assertTrue(drawn(screen).contains(Game.text(KEY + "yours")));

        click(screen, SUPREME, false);
        assertEquals(0, PlayerActs.count(player, supreme), "all six went into the intake");
        // Sixty server ticks give the intake time to pass the stones into the owner's stock and
        // the reservoir time to burn some of them.
        Game.host().tick(60);
        ReservoirStocks stocks = ReservoirStocks.of(level.m_7654_());
        String id = SpiritReservoir.Rules.id(SUPREME);
        long kept = stocks.count(player.m_20148_(), id);
        SpiritReservoir.Status status = hold.realmexp$status();
        assertTrue(kept > 0 && status.burned() > 0, "burned " + status.burned() + ", kept " + kept);
        // Every stone is either burned or kept: if two were burned, four must be in stock.
        assertEquals(6, kept + status.burned(), "the owner's stones were burned first, the rest kept for him");
        // The owner's kept stones add to the reservoir's qi beyond its own bank, so stockQi must
        // exceed bank.
        assertTrue(hold.realmexp$stockQi() > status.bank(), "the owner's stock counts in the reservoir's");
        assertTrue(drawn(screen).contains(Game.text(KEY + "stock", SpiritStoneLevels.Rules.brief(hold.realmexp$stockQi()))),
                "the viewer is sent the reservoir as it beats");

        // Same row, take-out button.
        click(screen, SUPREME, true);
        assertEquals(kept, PlayerActs.count(player, supreme));
        // Taking out empties the owner's stock of this stone kind.
        assertEquals(0, stocks.count(player.m_20148_(), id));
        assertTrue(drawn(screen).contains(Game.text(KEY + "stock", SpiritStoneLevels.Rules.brief(status.bank()))),
                "a fresh view answers the action");

        // The kept stones are put back in and the block is replaced with air at once, with no tick
        // between. The stones are therefore still in the intake when it breaks, and all of them
        // must drop.
        click(screen, SUPREME, false);
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        // Adds up the stack sizes of every supreme stone item entity within two blocks of the
        // reservoir's spot.
        int spilled = level.m_6443_(ItemEntity.class, new AABB(pos).m_82400_(2.0), item -> item.m_32055_().m_41720_() == supreme)
                .stream().mapToInt(item -> item.m_32055_().m_41613_()).sum();
        assertEquals(kept, spilled, "the intake spilled when the reservoir was broken");
    }
}
