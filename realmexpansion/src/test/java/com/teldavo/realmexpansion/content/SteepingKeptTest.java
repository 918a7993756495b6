/*
 * Tests that a low spirit stone lying in a low source outlives its lifespan, while an identical
 * stone on dry ground despawns. Both lifespans are cut to 50 and 80 ticks pass. The steeping stone
 * must still be there with a lifespan above 6,000. Rules.lifespan and Rules.holds are then checked
 * directly.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A stone steeping in a pond is kept from despawning, while one left on dry ground goes when its time is up. */
class SteepingKeptTest {

    @BeforeAll
    static void boot() {
        Game.host();
    }

    @Test
    void whatSteepsOutlivesItsLifespanAndWhatLiesDryDoesNot() {
        ServerLevel level = SteepingKit.level();
        BlockPos at = SteepingKit.ground(level, Blocks.f_50652_);
        level.m_7731_(at, SteepingKit.water(WaterGrade.LOW), 3);
        SteepingKit.stand(level, at.m_7918_(-3, 0, -3), ItemStack.f_41583_);
        ItemStack stone = new ItemStack(SpiritStoneLevels.item(SpiritStoneLevels.Rules.LOW, 2));
        ItemEntity steeping = SteepingKit.drop(level, at, stone.m_41777_());
        ItemEntity dry = SteepingKit.drop(level, SteepingKit.ground(level, Blocks.f_50652_), stone.m_41777_());
        // Both are set to 50 so that the 80 ticks below run past it.
        steeping.lifespan = 50;
        dry.lifespan = 50;

        Game.host().tick(80);

        assertFalse(steeping.m_213877_(), "kept while it steeps");
        assertTrue(steeping.lifespan > 6_000);
        assertTrue(dry.m_213877_());
        steeping.m_146870_();

        // With these inputs the result is 11,000, which is 5,000 + 6,000.
        assertTrue(SteepingKept.Rules.lifespan(5_000, 1_000L, 6_000) == 11_000);
        // An item flagged AGELESS is not held, even with the first argument true.
        assertFalse(SteepingKept.Rules.holds(true, SteepingKept.Rules.AGELESS), "an ageless item needs no keeping");
    }
}
