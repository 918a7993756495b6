/*
 * Checks that a random tick on a low-grade spiritual water source puts spirit moss on the rim
 * above the pond only when a roof hides the pond from the sky. The moss must be fixed to its
 * downward face, and the moss item must be listed in the spiritual water tab.
 */
package com.teldavo.realmexpansion.content;

import static com.teldavo.realmexpansion.content.PondKit.level;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;

/** Spirit moss grows on the spirit-obsidian rim of a pond out of the sky's sight. */
class SpiritMossTest {

    @Test
    void aSourcesRandomTickLaysMossOnTheShadedRimButNotUnderOpenSky() {
        ServerLevel level = level();
        BlockPos open = PondKit.pond(level, Game.freshSpot(), 1, 1, WaterGrade.LOW);
        // One block up and one block to the side of the source is the top of the rim, where moss
        // would grow.
        BlockPos rimTop = open.m_7918_(0, 1, -1);
        // The source's random tick is called directly with the rolls from lowRolls, so the test
        // need not wait for the game to pick this block.
        level.m_8055_(open).m_222972_(level, open, PondKit.lowRolls());
        assertTrue(level.m_8055_(rimTop).m_60795_(), "under the open sky no moss grows");

        BlockPos shaded = PondKit.pond(level, Game.freshSpot(), 1, 1, WaterGrade.LOW);
        // A five by five layer two blocks above the source (offsets -2 to 2 on both sides) roofs
        // the second pond.
        PondKit.fill(level, shaded.m_7918_(-2, 2, -2), shaded.m_7918_(2, 2, 2), Blocks.f_50652_.m_49966_());
        level.m_8055_(shaded).m_222972_(level, shaded, PondKit.lowRolls());
        BlockState moss = level.m_8055_(shaded.m_7918_(0, 1, -1));
        assertTrue(moss.m_60713_(SpiritMoss.MOSS.get()));
        assertTrue(moss.m_61143_(MultifaceBlock.m_153933_(Direction.DOWN)), "it clings to the rim below it");
        // noneMatch asserted false means at least one stack in the tab is the moss item.
        assertFalse(PondKit.tab(SpiritualWater.TAB.getKey()).stream().noneMatch(s -> s.m_41720_() == SpiritMoss.MOSS_ITEM.get()));
    }
}
