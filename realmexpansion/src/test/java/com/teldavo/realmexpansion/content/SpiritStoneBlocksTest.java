/*
 * Checks that a compressed low spirit stone block used while standing passes and is not eaten.
 * Used while sneaking, one block is eaten: it leaves the stack, the player's qi rises by the worth
 * of its stones up to the player's maximum, and a drawn message is sent.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.cultivation.CultivationCapability;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.realmexpansion.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Compressed spirit stone blocks: eaten while sneaking for the qi of the stones pressed into them. */
class SpiritStoneBlocksTest {

    @BeforeAll
    static void boot() {
        // Starts or fetches the shared game host before any test in the class runs.
        Game.host();
    }

    @Test
    void aSneakingPlayerEatsABlockForTheQiOfItsStones() {
        ServerLevel level = SteepingKit.level();
        BlockPos at = SteepingKit.ground(level, Blocks.f_50652_);
        Item block = SpiritStoneBlocks.ITEM.get(WaterGrade.Stone.LOW).get();
        ServerPlayer player = SteepingKit.stand(level, at, new ItemStack(block, 2));
        CultivationData data = CultivationCapability.get(player).orElseThrow();
        // Qi starts at zero so that the gain can be checked as an exact amount.
        data.setCurrentQi(0L);

        assertEquals(InteractionResult.PASS, block.m_7203_(level, player, InteractionHand.MAIN_HAND).m_19089_());
        // Forty ticks give any delayed eating time to happen before the stack is counted.
        Game.host().tick(40);
        assertEquals(2, player.m_21205_().m_41613_(), "used standing, the block is only placed, not eaten");

        int mark = SteepingKit.mark();
        player.m_20260_(true);
        block.m_7203_(level, player, InteractionHand.MAIN_HAND);
        Game.host().tick(40);
        player.m_20260_(false);

        assertEquals(1, player.m_21205_().m_41613_());
        // ten low stones of 10 qi each
        assertEquals(Math.min(100L, data.getMaxQi()), data.getCurrentQi());
        assertTrue(SteepingKit.toldSince(mark).contains("message.teldavo_realm_expansion.spirit_stone_block.drawn"));
    }
}
