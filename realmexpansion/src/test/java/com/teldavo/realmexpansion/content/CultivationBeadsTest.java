/*
 * Checks cultivation beads. A qi-refining early player starts with a full bar and absorbs three
 * bars' worth of qi. The overflow is expected to become exactly ten beads, while the bar stays
 * full. After the bar is emptied, one bead is selected and used, which is expected to leave nine
 * beads and restore CultivationBeads.Rules.beadQi(max, 10) qi. A fresh mortal with a full bar is
 * then expected to make no beads. reset empties the inventory, clears the bead tallies and resets
 * cultivation.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.realmexpansion.Game;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Qi drawn in over a full bar condenses into beads, ten a minute; a bead eaten gives its qi back. */
class CultivationBeadsTest {
    private final ServerPlayer player = Game.player();

    @BeforeEach
    void stand() {
        AirWorlds.home(player);
    }

    @AfterEach
    void reset() {
        player.m_150109_().m_6211_();
        forgetTally();
        Cultivators.fresh(player);
    }

    /**
     * The three persisted keys hold the bead tally for the current minute. Clearing them keeps an
     * earlier test's beads from using up this minute's cap of ten.
     */
    private void forgetTally() {
        for (String key : new String[] {CultivationBeads.TALLY, CultivationBeads.MINUTE, CultivationBeads.FORMED}) {
            player.getPersistentData().m_128473_(key);
        }
    }

    /**
     * Adds up bead stack sizes across the main inventory, so a split stack still counts in full.
     */
    private int beads() {
        int n = 0;
        for (ItemStack stack : player.m_150109_().f_35974_) if (stack.m_150930_(CultivationBeads.BEAD.get())) n += stack.m_41613_();
        return n;
    }

    @Test
    void theOverflowCondensesAndABeadEatenFillsTheBarAgain() {
        forgetTally();
        CultivationData data = Cultivators.at(player, Realm.QI_REFINING, SubStage.EARLY);
        long max = data.getMaxCultivation();
        data.setCultivationProgress(max);
        // Three bars' worth is capped at Integer.MAX_VALUE because absorb takes an int. Two bars
        // of overflow could make twenty beads at a tenth each, so the cap of ten is what limits
        // the result.
        CultivationBridge.absorb(player, (int) Math.min(Integer.MAX_VALUE, max * 3));
        assertEquals(10, beads(), "a tenth of the bar each, at most ten a minute");
        assertEquals(max, data.getCultivationProgress(), "the bar stays full");

        data.setCultivationProgress(0);
        for (int slot = 0; slot < 9; slot++) {
            // The last hotbar slot holding a bead becomes the selected slot, so the main hand is a
            // bead when it is used.
            if (player.m_150109_().m_8020_(slot).m_150930_(CultivationBeads.BEAD.get())) player.m_150109_().f_35977_ = slot;
        }
        ItemStack held = player.m_21120_(InteractionHand.MAIN_HAND);
        held.m_41720_().m_7203_(player.m_9236_(), player, InteractionHand.MAIN_HAND);
        assertEquals(9, beads());
        // One eaten bead is expected to give back exactly beadQi(max, 10) on an empty bar.
        assertEquals(CultivationBeads.Rules.beadQi(max, 10), data.getCultivationProgress());

        CultivationData mortal = Cultivators.fresh(player);
        mortal.setCultivationProgress(mortal.getMaxCultivation());
        // The count stays at the nine left from before, so any bead made here would show.
        CultivationBridge.absorb(player, 100000);
        assertEquals(9, beads(), "a mortal's overflow is lost");
    }
}
