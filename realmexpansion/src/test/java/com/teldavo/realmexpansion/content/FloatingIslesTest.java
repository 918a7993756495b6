/*
 * Runs the floating isles feature directly through a hand-built placement context. It tries up to
 * 60 origins, each sixteen blocks further along x in the overworld, until one placement reports
 * success. It then searches that origin's chunk column, from y 100 up to below 320, for grass. The
 * same overworld config must place nothing in the ember world. Game.withSpace runs once before the
 * tests.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The floating isles feature, as chunk generation calls it (no shipped configured or placed feature names it yet):
 * high over the ground of its own world it lays stone capped with its top block, and nothing in another world.
 */
class FloatingIslesTest {

    @BeforeAll
    static void boot() {
        Game.withSpace();
    }
    /**
     * Of these config values, only the world name and the grass block state are checked here: the
     * name through the ember placement, and the grass through the search.
     */
    private static final FloatingIsles.Config OVERWORLD = new FloatingIsles.Config("overworld",
            Blocks.f_50652_.m_49966_(), Blocks.f_50440_.m_49966_(), Blocks.f_50493_.m_49966_(), 2, List.of(), Optional.empty());

    private static boolean place(ServerLevel level, BlockPos origin, FloatingIsles.Config config) {
        // The boolean returned by the feature is the only signal the loop and the last assertion
        // use to decide whether anything was laid.
        return FloatingIsles.ISLES.get().m_142674_(new FeaturePlaceContext<>(level, level.m_7726_().m_8481_(),
                RandomSource.m_216327_(), origin, config));
    }

    @Test
    void islesHangHighOverTheirOwnWorldOnly() {
        ServerLevel overworld = Game.overworld();
        BlockPos from = Game.freshSpot();
        BlockPos laid = null;
        // Each try moves one chunk, 16 blocks, along x. The loop stops at the first success or
        // after 60 tries.
        for (int chunk = 0; chunk < 60 && laid == null; chunk++) {
            BlockPos origin = from.m_7918_(16 * chunk, 0, 0);
            if (place(overworld, origin, OVERWORLD)) laid = origin;
        }
        assertTrue(laid != null, "a tenth of the sky holds isles");
        // Shifting right and then left by 4 clears the low four bits, giving the chunk's corner:
        // an x of 37 becomes 32, and -5 becomes -16.
        int chunkX = laid.m_123341_() >> 4 << 4, chunkZ = laid.m_123343_() >> 4 << 4;
        boolean top = false;
        for (int dx = 0; dx < 16 && !top; dx++) {
            for (int dz = 0; dz < 16 && !top; dz++) {
                // The scan covers y from 100 to 319 in each of the 256 columns, and all three
                // loops end as soon as one grass block is found.
                for (int y = 100; y < 320 && !top; y++) {
                    top = overworld.m_8055_(new BlockPos(chunkX + dx, y, chunkZ + dz)).m_60713_(Blocks.f_50440_);
                }
            }
        }
        assertTrue(top, "grass on top, a hundred blocks up or more");

        assertFalse(place(AirWorlds.level("ember"), Game.freshSpot(), OVERWORLD), "the overworld's isles are not laid in another world");
    }
}
