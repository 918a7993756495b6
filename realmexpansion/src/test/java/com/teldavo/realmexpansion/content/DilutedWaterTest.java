package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;

/** Plain water between spiritual waters of two grades turns into diluted water of the lower grade; between one grade it stays water. */
class DilutedWaterTest {

    static BlockState spiritual(WaterGrade grade) {
        return SpiritualWater.set(grade).source().get().m_76145_().m_76188_();
    }

    /** A row of three sources on a floor: left, plain water, right; the spiritual ones are given a random tick. */
    private static BlockState between(WaterGrade left, WaterGrade right) {
        ServerLevel level = Game.overworld();
        BlockPos water = Game.freshSpot();
        for (int x = -2; x <= 2; x++) {
            for (int z = -1; z <= 1; z++) level.m_7731_(water.m_7918_(x, -1, z), Blocks.f_50652_.m_49966_(), 2);
        }
        level.m_7731_(water.m_7918_(-1, 0, 0), spiritual(left), 2);
        level.m_7731_(water, Blocks.f_49990_.m_49966_(), 2);
        level.m_7731_(water.m_7918_(1, 0, 0), spiritual(right), 2);
        for (int x : new int[] {-1, 1}) {
            BlockPos at = water.m_7918_(x, 0, 0);
            level.m_8055_(at).m_222972_(level, at, level.f_46441_);
        }
        return level.m_8055_(water);
    }

    @Test
    void waterBetweenTwoGradesTakesTheLower() {
        BlockState formed = between(WaterGrade.LOW, WaterGrade.HIGH);
        assertEquals(WaterGrade.LOW, DilutedWater.gradeOf(formed));
        assertTrue(formed.m_60819_().m_76170_(), "a source");

        BlockState same = between(WaterGrade.MID, WaterGrade.MID);
        assertTrue(same.m_60713_(Blocks.f_49990_), "one grade on both sides leaves plain water");
    }
}
