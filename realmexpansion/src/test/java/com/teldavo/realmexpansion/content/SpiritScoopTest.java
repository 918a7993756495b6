/*
 * Checks the spirit scoop on levitating grass. Used on a three by three platform, it removes all
 * nine blocks, gives nine grass items and reports the count. Used while sneaking on a separate
 * two-block row, it takes only the clicked block. grassHeld counts grass items across the main
 * inventory, and both steps are measured against that running total.
 */
package com.teldavo.realmexpansion.content;

import static com.teldavo.realmexpansion.content.PondKit.hold;
import static com.teldavo.realmexpansion.content.PondKit.level;
import static com.teldavo.realmexpansion.content.PondKit.stand;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;

/** The spirit scoop lifts a levitating-grass platform whole, or one block while sneaking, into grass items. */
class SpiritScoopTest {

    /**
     * Sums the stack sizes of every grass block item in the player's main inventory list, across
     * all stacks.
     */
    static int grassHeld(ServerPlayer player) {
        int n = 0;
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (stack.m_41720_() == SpiritualLand.GRASS_BLOCK_ITEM.get()) n += stack.m_41613_();
        }
        return n;
    }

    @Test
    void theScoopLiftsTheWholePlatformOrOneBlockWhileSneaking() {
        ServerLevel level = level();
        // The platform is built ten blocks above the fresh spot, in open air.
        BlockPos at = Game.freshSpot().m_7918_(0, 10, 0);
        BlockState grass = SpiritualLand.GRASS_BLOCK.get().m_49966_();
        // Fills the three by three square from `at` to two blocks over on both axes.
        PondKit.fill(level, at, at.m_7918_(2, 0, 2), grass);
        // The two-block row starts six blocks away, so it is not joined to the platform.
        BlockPos apart = at.m_7918_(6, 0, 0);
        level.m_7731_(apart, grass, 2);
        level.m_7731_(apart.m_7918_(1, 0, 0), grass, 2);
        ServerPlayer player = stand(at.m_7918_(0, 1, -2), 0.0F, 0.0F);
        // The inventory is emptied first, so grassHeld counts only what the scoop gives.
        player.m_150109_().m_6211_();
        hold(player, new ItemStack(SpiritScoop.SCOOP.get()));
        int mark = PondKit.mark();
        // The use targets the middle of the platform, at offset (1, 0, 1).
        PondKit.useOn(player, at.m_7918_(1, 0, 1), Direction.UP);
        assertTrue(level.m_8055_(at).m_60795_() && level.m_8055_(at.m_7918_(2, 0, 2)).m_60795_());
        assertEquals(9, grassHeld(player));
        assertTrue(PondKit.told(mark).contains(Game.text("message.teldavo_realm_expansion.spirit_scoop.lifted", 9)));

        // Sneaking is turned off in a finally block, so a failing use does not leave the player
        // sneaking for later steps or tests.
        player.m_20260_(true);
        try {
            PondKit.useOn(player, apart, Direction.UP);
        } finally {
            player.m_20260_(false);
        }
        assertTrue(level.m_8055_(apart).m_60795_());
        assertTrue(level.m_8055_(apart.m_7918_(1, 0, 0)).m_60713_(SpiritualLand.GRASS_BLOCK.get()));
        // Nine from the platform plus one from the sneaking use.
        assertEquals(10, grassHeld(player));
        player.m_150109_().m_6211_();
    }
}
