/*
 * Checks both sides of unstable higher stones. In the overworld, a bare primordial stone in the
 * inventory sends the cracking message within three beats and costs health. In the immortal realm
 * it sends the calm message and health stays full. A chaos case takes a slot's primordial stones
 * with one right click and gives them back with the next, and a primordial case refuses chaos
 * stones.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Primordial and chaos stones carried bare tear at the bearer; a containment case of their grade holds them safely. */
class UnstableStonesTest {

    @BeforeAll
    static void boot() {
        Game.withSpace();
    }

    private static ItemStack primordial(int count) {
        return new ItemStack(HigherStones.item(HigherStones.Rules.PRIMORDIAL, 0, 1), count);
    }

    @Test
    void aBarePrimordialStoneHurtsItsBearerButCalmsInTheImmortalRealm() {
        ServerPlayer player = MortalActs.freshPlayer();
        player.m_150109_().m_36054_(primordial(1));
        int before = player.receivedMessages().size();
        float full = player.m_21223_();
        Game.host().tick(3 * UnstableStones.Rules.BEAT_TICKS);
        assertTrue(MortalActs.toldSince(player, before).contains(Game.text(UnstableStones.CRACKING_KEY)));
        assertTrue(player.m_21223_() < full, "the void cracks at him");

        // The calm player is moved and one beat is ticked before the stone is given, so the three
        // beats that follow all run with him already in the immortal realm.
        ServerPlayer calm = MortalActs.playerAt(Space.level("teldavo_realm_expansion:immortal_realm"), Game.freshSpot());
        Game.host().tick(UnstableStones.Rules.BEAT_TICKS);
        calm.m_150109_().m_36054_(primordial(1));
        before = calm.receivedMessages().size();
        Game.host().tick(3 * UnstableStones.Rules.BEAT_TICKS);
        assertTrue(MortalActs.toldSince(calm, before).contains(Game.text(UnstableStones.CALM_KEY)));
        assertEquals(calm.m_21233_(), calm.m_21223_(), "the immortal realm absorbs the harm");
        MortalActs.freshPlayer();
    }

    @Test
    void aCaseOfItsGradeTakesTheStonesAndGivesThemBack() {
        ServerPlayer player = MortalActs.freshPlayer();
        ItemStack chaosCase = new ItemStack(UnstableStones.CHAOS_CASE.get());
        ItemStack primordialCase = new ItemStack(UnstableStones.PRIMORDIAL_CASE.get());
        Slot slot = new Slot(new SimpleContainer(1), 0, 0, 0);
        slot.m_5852_(primordial(10));

        assertTrue(rightClick(chaosCase, slot, player));
        assertTrue(slot.m_7993_().m_41619_(), "the stones went into the case");
        // A value of -1 means no bare stone was found. A copy of the filled case goes alone into a
        // cleared inventory, so nothing else can raise the tier.
        assertEquals(-1, UnstableStones.bareTier(tuck(player, chaosCase.m_41777_())), "a cased stone is not carried bare");

        // The result of this second click is not checked; only the slot holding all ten stones
        // again is.
        rightClick(chaosCase, slot, player);
        assertEquals(10, slot.m_7993_().m_41613_(), "and come back out");

        ItemStack chaos = new ItemStack(HigherStones.item(HigherStones.Rules.CHAOS, 0, 1), 3);
        slot.m_5852_(chaos);
        // Refusal is checked two ways: the click returns false, and the slot keeps all three chaos
        // stones.
        assertFalse(rightClick(primordialCase, slot, player), "a primordial case will not hold chaos");
        assertEquals(3, slot.m_7993_().m_41613_());
        player.m_150109_().m_6211_();
    }

    /** The case on the cursor right-clicked over a slot, as the inventory screen hands it on. */
    private static boolean rightClick(ItemStack box, Slot slot, ServerPlayer player) {
        // Calls the item's slot-click hook with the secondary action, and the boolean says whether
        // the click was handled.
        return box.m_41720_().m_142207_(box, slot, ClickAction.SECONDARY, player);
    }

    /**
     * The whole inventory is cleared before the box is added, so the returned player holds only
     * that stack.
     */
    private static ServerPlayer tuck(ServerPlayer player, ItemStack box) {
        player.m_150109_().m_6211_();
        player.m_150109_().m_36054_(box);
        return player;
    }
}
