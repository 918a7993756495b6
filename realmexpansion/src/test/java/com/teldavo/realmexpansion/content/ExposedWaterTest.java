package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;
import com.teldavo.realmexpansion.config.RealmExpansionConfig;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Spiritual water not held in a lining of spirit obsidian dries away; lined, it stays. */
class ExposedWaterTest {

    @AfterEach
    void reset() {
        seconds(120);
    }

    /** The setting as a player would change it: written to the file, then taken up. */
    private static void seconds(int seconds) {
        Game.host();
        RealmExpansionConfig.WATER_EXPOSED_SECONDS.set(seconds);
        RealmExpansionConfig.WATER_EXPOSED_SECONDS.save();
        RealmExpansionConfig.publishWaterNumbers();
    }

    /** One source in a one-block hole whose floor and sides are the given block. */
    private static BlockPos hole(ServerLevel level, BlockState lining) {
        BlockPos water = Game.freshSpot();
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                level.m_46597_(water.m_7918_(x, -1, z), lining);
                if (x != 0 || z != 0) level.m_46597_(water.m_7918_(x, 0, z), lining);
            }
        }
        level.m_46597_(water, DilutedWaterTest.spiritual(WaterGrade.LOW));
        return water;
    }

    @Test
    void unlinedWaterDriesAfterItsTimeAndLinedWaterStays() {
        seconds(3);
        ServerLevel level = Game.overworld();
        BlockPos bare = hole(level, Blocks.f_50652_.m_49966_());
        BlockPos lined = hole(level, SpiritObsidian.SPIRIT_OBSIDIAN.get().m_49966_());
        Game.host().tick(40);
        assertEquals(WaterGrade.LOW, SpiritualWater.tierOf(level.m_8055_(bare)), "not yet");
        Game.host().tick(30);
        assertTrue(level.m_8055_(bare).m_60795_(), "dried in its cobblestone hole");
        assertEquals(WaterGrade.LOW, SpiritualWater.tierOf(level.m_8055_(lined)));
    }
}
