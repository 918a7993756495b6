/*
 * Sets a bed spot with a floor, a pool of mid-grade spirit water and two steeped blocks, one
 * within the counted height and one above it. It then checks the count kept for the player's bed.
 * The expected count is nine pool blocks at the mid grade's worth plus one steeped block at its
 * grade's worth.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.teldavo.realmexpansion.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import org.junit.jupiter.api.Test;

/** A player staying by his bed has the graded blocks round it counted, a few columns each second, for the raids to weigh. */
class BaseWorthTest {

    @Test
    void theSpiritWaterAndSteepedBlocksRoundTheBedAreCounted() {
        PlayerActs.inSpace(() -> {
            ServerLevel level = Game.overworld();
            BlockPos bed = Game.freshSpot();
            MortalActs.ground(level, bed, 2);
            ServerPlayer player = PlayerActs.playerAt(bed);
            player.m_9158_(Level.f_46428_, bed, 0.0F, true, false);
            PlayerActs.pool(level, bed.m_7918_(8, 0, 8), WaterGrade.MID, 1);
            Block steeped = SteepedBlocks.blocks().get(0).get();
            level.m_7731_(bed.m_7918_(-10, 3, 0), steeped.m_49966_(), 3);
            level.m_7731_(bed.m_7918_(-10, 9, 0), steeped.m_49966_(), 3); // above the eight counted
            int expected = 9 * BaseWorth.Rules.worth(WaterGrade.MID.ordinal())
                    + BaseWorth.Rules.worth(((SteepedBlocks.Steeped) steeped).info().grade().ordinal());
            // Raids get a zero interval for the test, restored on close; close can throw a checked
            // exception, so the catch turns it into a test failure inside the lambda.
            try (AutoCloseable noRaid = PlayerActs.setting("raidIntervalDays", 0)) {
                assertEquals(0, BaseWorth.counted(player, level, bed), "nothing counted before he stays");
                // With one look per second, looks() seconds plus one, in ticks, lets every look
                // finish before the count is read.
                Game.host().tick(20 * (BaseWorth.Rules.looks() + 1));
                assertEquals(expected, BaseWorth.counted(player, level, bed));
                assertEquals(0, BaseWorth.counted(player, level, bed.m_7918_(1, 0, 0)), "another bed has no count");
            } catch (Exception e) {
                throw new AssertionError(e);
            } finally {
                player.m_9158_(Level.f_46428_, null, 0.0F, false, false);
            }
        });
    }
}
