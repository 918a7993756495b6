/*
 * Checks that SpiritualLand.turn takes a herb's element from the blocks around it. A spot is built
 * with a block beneath and the plant on it, plus a third block two along x and one down. The spot
 * is then turned at the lowest water grade, and the block that results is compared with the fire
 * herb.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Grass a spring turns into a spirit herb takes the element of its place: fire beside lava, water under water. */
class PlaceElementsTest {

    @Test
    void grassBesideLavaBecomesAFireHerb() {
        ServerLevel level = Game.overworld();
        BlockPos spot = Game.freshSpot();
        level.m_7731_(spot.m_7495_(), Blocks.f_50440_.m_49966_(), 3);
        level.m_7731_(spot, Blocks.f_50034_.m_49966_(), 3);
        level.m_7731_(spot.m_7918_(2, -1, 0), Blocks.f_49991_.m_49966_(), 3);
        assertTrue(SpiritualLand.turn(level, spot, RandomSource.m_216327_(), WaterGrade.LOW));
        assertTrue(level.m_8055_(spot).m_60713_(SpiritualLand.HERBS.get(SpiritualLand.Element.FIRE).get()),
                "a fire herb: " + level.m_8055_(spot));
    }
}
