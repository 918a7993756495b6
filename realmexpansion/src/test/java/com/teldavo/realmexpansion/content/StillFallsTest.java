/*
 * Tests the still fall feature by running it by hand. The feature must be registered under
 * still_fall. A config is parsed from JSON with grade 3 and a length of exactly 8. The feature
 * placed at a stone floating 30 blocks above a fresh spot must report success and leave eight
 * still-water blocks, of the kind the test expects for WaterGrade.HIGH, hanging down one
 * horizontal side. The same feature placed at a stone two blocks above a floor must report
 * failure.
 */
package com.teldavo.realmexpansion.content;

import static com.teldavo.realmexpansion.content.PondKit.level;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.teldavo.realmexpansion.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** The still fall feature, placed by hand as far as it runs here (no world generation, no placed feature ships). */
class StillFallsTest {

    @Test
    void aStillFallHangsAColumnOfStillWaterBesideAFloatingStoneButNotBesideAGroundedOne() {
        ServerLevel level = level();
        // The block from the registry and the one held by FALL must be the same object.
        assertSame(StillFalls.FALL.get(), ForgeRegistries.FEATURES.getValue(new ResourceLocation("teldavo_realm_expansion", "still_fall")));
        // Min and max are both 8, so the column length below is fixed at eight.
        StillFalls.Config config = StillFalls.Config.CODEC.parse(JsonOps.INSTANCE,
                JsonParser.parseString("{\"grade\": 3, \"min_length\": 8, \"max_length\": 8}")).result().orElseThrow();
        // Nothing is placed under it, so the stone hangs in open air.
        BlockPos stone = Game.freshSpot().m_7918_(0, 30, 0);
        level.m_7731_(stone, Blocks.f_50652_.m_49966_(), 2);
        // A fixed seed of 3 keeps the result repeatable, and the generator is null, so the run
        // must not need one.
        assertTrue(StillFalls.FALL.get().m_142674_(new FeaturePlaceContext<>(level, null, RandomSource.m_216335_(3L), stone, config)));
        Block still = StillWater.STILLS.get(WaterGrade.HIGH).get();
        boolean hangs = false;
        // A side counts only if all eight blocks down from its neighbour are still water, and any
        // one such side passes.
        for (Direction side : Direction.Plane.HORIZONTAL) {
            boolean column = true;
            for (int down = 0; down < 8; down++) column &= level.m_8055_(stone.m_121945_(side).m_7918_(0, -down, 0)).m_60713_(still);
            hangs |= column;
        }
        assertTrue(hangs, "eight blocks of still water hang from one side");

        // A second fresh spot with a floor, and a stone two blocks above it that leaves no room
        // for a fall.
        BlockPos low = Game.freshSpot();
        PondKit.floor(level, low, 3, Blocks.f_50652_);
        level.m_7731_(low.m_7918_(0, 2, 0), Blocks.f_50652_.m_49966_(), 2);
        assertFalse(StillFalls.FALL.get().m_142674_(new FeaturePlaceContext<>(level, null, RandomSource.m_216335_(3L), low.m_7918_(0, 2, 0), config)),
                "no room below to fall");
    }
}
