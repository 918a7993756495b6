/*
 * Places the sky pool feature by hand and checks where it may and may not go. The feature is
 * fetched from the registry and given a configuration parsed from JSON through its codec. It is
 * then run over a square of spiritual grass with a fixed random seed of 7, so the result is the
 * same on every run. The test reads the blocks back: top-grade spiritual water at the centre,
 * spirit obsidian in the box around it, and the nearby grass raised to the pool's grade. Over a
 * site topped with plain stone, the feature must refuse to place.
 */
package com.teldavo.realmexpansion.content;

import static com.teldavo.realmexpansion.content.PondKit.level;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.teldavo.realmexpansion.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/**
 * The sky pool feature, as far as it runs here: no world is generated and no placed feature ships, so it is
 * placed by hand with a configuration read through its codec.
 */
class SkyPoolsTest {

    @Test
    void aSkyPoolIsSunkIntoSpiritualGrassWalledInSpiritObsidianWithItsRingTurned() {
        ServerLevel level = level();
        // The feature held by the mod and the one registered under this id must be the very same
        // object, so a lookup by id reaches it.
        assertSame(SkyPools.POOL.get(), ForgeRegistries.FEATURES.getValue(new ResourceLocation("teldavo_realm_expansion", "sky_pool")));
        // Setting min and max radius both to 2 fixes the pool's size instead of leaving it to the
        // random. The test expects grade 4 to come out as top-grade water. The orElseThrow fails
        // the test if the codec rejects the JSON.
        SkyPools.Config config = SkyPools.Config.CODEC.parse(JsonOps.INSTANCE,
                JsonParser.parseString("{\"grade\": 4, \"min_radius\": 2, \"max_radius\": 2}")).result().orElseThrow();
        BlockPos at = Game.freshSpot();
        // A 17 by 17 base, four layers deep, from five to two blocks below the origin, so the pool
        // has something under it to sink into.
        PondKit.fill(level, at.m_7918_(-8, -5, -8), at.m_7918_(8, -2, 8), Blocks.f_50652_.m_49966_());
        // The top layer, one below the origin, is inferior-grade spiritual grass. It is the ground
        // the pool must find, and the grade the test later expects to rise.
        PondKit.fill(level, at.m_7918_(-8, -1, -8), at.m_7918_(8, -1, 8), SpiritualLand.untilled(WaterGrade.INFERIOR));
        // The feature's place method is called straight, with no chunk generator, on a random
        // seeded with 7 so the shape repeats.
        boolean placed = SkyPools.POOL.get().m_142674_(new FeaturePlaceContext<>(level, null, RandomSource.m_216335_(7L), at, config));
        assertTrue(placed);
        // The centre column one below the origin sits in the grass layer, where the pool is sunk.
        BlockPos middle = at.m_7495_();
        assertEquals(WaterGrade.TOP, SpiritualWater.tierOf(level.m_8055_(middle)));
        assertTrue(level.m_6425_(middle).m_76170_());
        int walls = 0;
        // A 9 by 9 box from four below the centre up to its level is scanned. Only a count above
        // zero is asserted, so the exact wall shape is not pinned.
        for (BlockPos p : BlockPos.m_121940_(middle.m_7918_(-4, -4, -4), middle.m_7918_(4, 0, 4))) {
            if (level.m_8055_(p).m_60713_(SpiritObsidian.SPIRIT_OBSIDIAN.get())) walls++;
        }
        assertTrue(walls > 0, "the water is walled in spirit obsidian");
        // Four blocks east of the centre is outside the radius of 2. That grass was laid as
        // inferior but is expected to come out as top grade.
        assertSame(SpiritualLand.GRADED_GRASS.get(WaterGrade.TOP).get(), level.m_8055_(middle.m_7918_(4, 0, 0)).m_60734_(),
                "the grass round it takes the pool's grade");

        // plain stone is no place for one
        BlockPos stone = Game.freshSpot();
        // The second site is filled up to one below the origin with the base block alone, so its
        // top layer holds no spiritual grass.
        PondKit.fill(level, stone.m_7918_(-8, -5, -8), stone.m_7918_(8, -1, 8), Blocks.f_50652_.m_49966_());
        // Same seed and same config as the first site; only the ground differs, and placement must
        // report false.
        assertFalse(SkyPools.POOL.get().m_142674_(new FeaturePlaceContext<>(level, null, RandomSource.m_216335_(7L), stone, config)));
    }
}
