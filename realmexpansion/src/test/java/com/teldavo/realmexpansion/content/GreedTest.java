/*
 * Stands a wandering cultivator three blocks from a player and reads his favorability toward the
 * player after about a second of ticks with each item held. The first item leaves it unchanged, as
 * the message says plain water is not coveted. A HIGH spiritual water bucket lowers it by
 * Greed.Rules.greedPerSecond of that grade's ordinal, and an IMMORTAL bucket lowers it by more
 * than that.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;
import com.teldavo.realmexpansion.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** A cultivator who sees a player carry what he covets (spiritual water, the better the more) thinks less of him each second. */
class GreedTest {

    @Test
    void shownWaterIsCovetedAndPlainWaterIsNot() {
        ServerLevel level = Game.overworld();
        BlockPos spot = Game.freshSpot();
        level.m_7731_(spot.m_7918_(3, -1, 0), Blocks.f_50752_.m_49966_(), 3);
        WanderingCultivatorEntity npc = PlayerActs.cultivator(level, spot.m_7918_(3, 0, 0));
        level.m_7967_(npc);
        ServerPlayer player = PlayerActs.playerAt(spot);
        try {
            player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42447_));
            int before = npc.getFavorabilityToward(player);
            // Twenty-one ticks, one past a second, for a window in which the single-step drop
            // asserted after the HIGH bucket is expected.
            Game.host().tick(21);
            assertEquals(before, npc.getFavorabilityToward(player), "plain water is not coveted");

            player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(SpiritualWater.set(WaterGrade.HIGH).bucket().get()));
            Game.host().tick(21);
            int once = npc.getFavorabilityToward(player);
            assertEquals(before - Greed.Rules.greedPerSecond(WaterGrade.HIGH.ordinal()), once);
            player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(SpiritualWater.set(WaterGrade.IMMORTAL).bucket().get()));
            Game.host().tick(20);
            assertTrue(once - npc.getFavorabilityToward(player) > Greed.Rules.greedPerSecond(WaterGrade.HIGH.ordinal()),
                    "better water, more greed");
        } finally {
            // The finally runs the cleanup call on the cultivator even when an assertion fails.
            npc.m_146870_();
        }
    }
}
