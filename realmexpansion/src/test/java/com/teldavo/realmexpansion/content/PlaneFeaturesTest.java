package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import org.junit.jupiter.api.Test;

/**
 * The planes' features build themselves where they are placed: a ruin lays its floor, walls and a chest; a spire's
 * chest is stocked from its loot table when opened. (World generation does not run here; the feature is placed by
 * hand, as its shipped placed feature would place it.)
 */
class PlaneFeaturesTest {

    /** A fresh spot on a cobblestone floor wide enough for any of the planes' features. */
    private static BlockPos floored(ServerLevel level, int side) {
        BlockPos origin = Game.freshSpot();
        for (int dx = -side; dx <= side; dx++) {
            for (int dz = -side; dz <= side; dz++) {
                level.m_7731_(origin.m_7918_(dx, -1, dz), Blocks.f_50652_.m_49966_(), 2);
            }
        }
        return origin;
    }

    @Test
    void aRuinLaysItsFloorWallsAndChest() {
        ServerLevel level = Game.overworld();
        int side = PlaneFeatures.Rules.RUIN_SIDE;
        BlockPos origin = floored(level, side);
        boolean placed = PlaneFeatures.RUIN.get().m_142674_(new FeaturePlaceContext<NoneFeatureConfiguration>(level, null,
                RandomSource.m_216327_(), origin, NoneFeatureConfiguration.f_67816_));
        assertTrue(placed);
        BlockPos corner = origin.m_7918_(-side / 2, 0, -side / 2);
        assertTrue(level.m_8055_(corner.m_7918_(side / 2, 0, side / 2)).m_60713_(Blocks.f_50087_), "a chest in the middle");
        int walls = 0;
        for (int d = 0; d < side; d++) {
            if (!level.m_8055_(corner.m_7918_(d, 0, 0)).m_60795_()) walls++;
        }
        assertTrue(walls > 0, "a broken wall along the rim");
    }

    @Test
    void aSpiresChestHoldsTheLootOfItsTable() {
        ServerLevel level = Game.overworld();
        BlockPos origin = floored(level, PlaneFeatures.Rules.SPIRE_SIDE);
        assertTrue(PlaneFeatures.SPIRE.get().m_142674_(new FeaturePlaceContext<NoneFeatureConfiguration>(level, null,
                RandomSource.m_216327_(), origin, NoneFeatureConfiguration.f_67816_)));
        Container chest = (Container) level.m_7702_(origin.m_7494_());
        int stacks = 0;
        for (int slot = 0; slot < chest.m_6643_(); slot++) {
            if (!chest.m_8020_(slot).m_41619_()) stacks++;
        }
        assertTrue(stacks >= 3, stacks + " stacks in the spire's chest");
    }
}
