/*
 * Builds a test-only fruit block and its block-entity type, hangs that fruit under a log beside a
 * high pond, and expects the fruit's years to be 48 or 49 after one 20-tick beat while a player
 * stands at the pond. It then applies SpiritualLand.turn at high grade to the log holding the
 * fruit and to a bare log. Only the bare one may change.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.block.CultivationFruitBlock;
import com.teldavo.cultivation.block.CultivationFruitBlockEntity;
import com.teldavo.realmexpansion.Game;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import org.junit.jupiter.api.Test;

/** A pond ages the cultivation fruit within its reach on the aura beat, and the land leaves a fruiting tree as it is. */
class FruitTreesTest {
    /**
     * A fruit block made for this test alone; the type below accepts only this block.
     */
    private static final CultivationFruitBlock FRUIT = new CultivationFruitBlock(BlockBehaviour.Properties.m_284310_());
    /**
     * The factory names FRUITING through the class. This compiles because the lambda reads the
     * field only when it is called, after the field already holds the type.
     */
    private static final BlockEntityType<CultivationFruitBlockEntity> FRUITING =
            new BlockEntityType<>((pos, state) -> new CultivationFruitBlockEntity(FruitTreesTest.FRUITING, pos, state), Set.of(FRUIT));

    @Test
    void aFruitBesideAHighPondGainsItsYearsEachBeatAndItsTreeIsNotTurned() {
        ServerLevel level = PondKit.level();
        BlockPos pond = PondKit.pond(level, Game.freshSpot(), 3, 3, WaterGrade.HIGH);
        // The fruit hangs one block up and three toward negative z from the position the pond
        // builder returns, with the log set directly above it.
        BlockPos hanging = pond.m_7918_(1, 1, -3);
        level.m_7731_(hanging.m_7494_(), Blocks.f_50004_.m_49966_(), 3);
        level.m_7731_(hanging, FRUIT.m_49966_(), 3);
        // The block entity is made from the local type and added to the level by hand.
        CultivationFruitBlockEntity fruit = FRUITING.m_155264_(hanging, FRUIT.m_49966_());
        level.m_151523_(fruit);
        PondKit.stand(pond.m_7918_(1, 0, 1), 0.0F, 0.0F);
        Game.host().tick(20);
        // a high pond is three grades under immortal: 300 / 5^3 = 2.4 years a tick, 48 a beat of 20 ticks
        assertTrue(fruit.getYears() == 48L || fruit.getYears() == 49L, String.valueOf(fruit.getYears()));

        // The bare log stands three blocks further along x than the fruit's log, with nothing
        // hanging from it.
        BlockPos bare = pond.m_7918_(4, 1, -3);
        level.m_7731_(bare, Blocks.f_50004_.m_49966_(), 3);
        // Both logs are turned at the same grade with the level's random, so the fruit beneath is
        // the only difference between them.
        SpiritualLand.turn(level, hanging.m_7494_(), level.m_213780_(), WaterGrade.HIGH);
        SpiritualLand.turn(level, bare, level.m_213780_(), WaterGrade.HIGH);
        assertSame(Blocks.f_50004_, level.m_8055_(hanging.m_7494_()).m_60734_(), "the log the fruit hangs from stays");
        assertNotSame(Blocks.f_50004_, level.m_8055_(bare).m_60734_(), "a bare log turns");
    }
}
