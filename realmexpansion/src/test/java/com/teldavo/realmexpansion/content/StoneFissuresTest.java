/*
 * Checks how an unstable stone cracks the ground, both in a live world and through its pure rule
 * functions. The first test lays a 17 by 17 slab two blocks deep and drops a Primordial stone at
 * its centre, with a player standing near a corner. It runs twelve seconds, then counts the
 * changed cells in the top layer and finds the farthest one by Chebyshev distance from the stone.
 * The second test pins the rules: strength by tier, reach clamped at 30, lengths rounding up,
 * movement detection, and a seeded path that stays within its run and avoids the cell under the
 * stone.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** An unstable stone resting on the ground cracks lines of ground outward from where it lies. */
class StoneFissuresTest {

    @BeforeAll
    static void boot() {
        Game.host();
    }

    @Test
    void aRestingUnstableStoneCracksTheGroundAroundItButNotUnderIt() {
        ServerLevel level = SteepingKit.level();
        BlockPos at = Game.freshSpot();
        // The slab spans y -2 to -1 relative to the drop point, so the stone rests on the top
        // layer, which is the one scanned later.
        SteepingKit.fill(level, at.m_7918_(-8, -2, -8), at.m_7918_(8, -1, 8), Blocks.f_152550_.m_49966_());
        ServerPlayer player = SteepingKit.stand(level, at.m_7918_(7, 0, 7), ItemStack.f_41583_);
        // Marks the message log so only messages sent after the drop are counted.
        int mark = SteepingKit.mark();
        ItemEntity stone = SteepingKit.drop(level, at, new ItemStack(HigherStones.item(HigherStones.Rules.PRIMORDIAL, 0, 1)));
        stone.m_32052_(player.m_20148_());

        // 240 ticks, twelve seconds of resting.
        Game.host().tick(20 * 12);

        int cracked = 0;
        int farthest = 0;
        for (BlockPos cell : BlockPos.m_121940_(at.m_7918_(-8, -1, -8), at.m_7918_(8, -1, 8))) {
            if (level.m_8055_(cell).m_60713_(Blocks.f_152550_)) continue;
            cracked++;
            // Distance is the larger of the x and z offsets, so a cell at offset (3, 5) counts as
            // 5.
            farthest = Math.max(farthest, Math.max(Math.abs(cell.m_123341_() - at.m_123341_()), Math.abs(cell.m_123343_() - at.m_123343_())));
        }
        assertTrue(cracked >= StoneFissures.Rules.count(10), "every line opened ground: " + cracked);
        // a primordial stone has half the strength of a chaos one: its lines run five of the ten blocks of reach (plus a lip)
        assertTrue(farthest <= StoneFissures.Rules.run(HigherStones.Rules.PRIMORDIAL, 10, 100) + 1, "farthest " + farthest);
        assertTrue(level.m_8055_(at.m_7495_()).m_60713_(Blocks.f_152550_), "the block under the stone is never opened");
        List<String> told = SteepingKit.toldSince(mark);
        // Exactly one splitting message is expected, however many lines open.
        assertEquals(1, told.stream().filter(StoneFissures.SPLITTING_KEY::equals).count(), told.toString());
        stone.m_146870_();
    }

    @Test
    void linesGrowWithTimeAndStrengthAndStayWithinTheirRun() {
        assertEquals(0, StoneFissures.Rules.strength(1), "a stable tier does not crack");
        assertEquals(100, StoneFissures.Rules.strength(HigherStones.Rules.CHAOS));
        assertEquals(30, StoneFissures.Rules.run(HigherStones.Rules.CHAOS, 50, 100), "a reach past 30 is held at 30");
        assertEquals(2, StoneFissures.Rules.length(HigherStones.Rules.PRIMORDIAL, 2, 15, 10), "partial blocks round up");
        assertEquals(3, StoneFissures.Rules.length(HigherStones.Rules.CHAOS, 60, 10, 3));
        assertFalse(StoneFissures.Rules.moved(1, 1, 1));
        assertTrue(StoneFissures.Rules.moved(0, 2, 0));
        int[][] path = StoneFissures.Rules.path(0, 10, 42L, 5);
        for (int[] cell : path) {
            assertTrue(StoneFissures.Rules.within(cell[0], cell[1], 5));
            assertFalse(StoneFissures.Rules.underStone(cell[0], cell[1]));
        }
        // Reading the path again from seed 42 must give the same number of cells.
        assertEquals(path.length, StoneFissures.Rules.path(0, 10, 42L, 5).length, "a web is read again the same from its seed");
    }
}
