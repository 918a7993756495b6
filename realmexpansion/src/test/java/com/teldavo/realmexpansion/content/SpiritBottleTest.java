/*
 * Drinks a low-grade spirit bottle and checks two things: a glass bottle comes back, and
 * cultivation progress, starting from zero, rises by the grade's drink qi, capped at the maximum.
 */
package com.teldavo.realmexpansion.content;

import static com.teldavo.realmexpansion.content.PondKit.stand;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.teldavo.realmexpansion.Game;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** A bottle of spiritual water: drunk for qi, the glass bottle given back. */
class SpiritBottleTest {

    @Test
    void drinkingABottleGivesItsGradesQiAndLeavesTheGlassBottle() {
        ServerPlayer player = stand(Game.freshSpot(), 0.0F, 0.0F);
        // Starting from zero makes the progress after drinking equal to the qi gained.
        PondKit.cultivation().setCultivationProgress(0L);
        ItemStack left = PondKit.consume(player, new ItemStack(SpiritBottle.BOTTLES.get(WaterGrade.LOW).get()));
        assertSame(Items.f_42590_, left.m_41720_());
        // The expected value is capped at the player's maximum cultivation, so the test holds even
        // when the drink qi would overflow it.
        assertEquals(Math.min(PondThieves.Rules.drinkQi(WaterGrade.LOW), PondKit.cultivation().getMaxCultivation()),
                PondKit.cultivation().getCultivationProgress());
        // The hand is emptied for tests that share this player.
        PondKit.hold(player, ItemStack.f_41583_);
    }
}
