/*
 * Checks that an oak sapling steeped in a low spiritual water pond comes out as the matching
 * spirit sapling. It also checks that a spirit sapling at stage 1 grows, on one random tick, into
 * a tree whose trunk is an element log with the oak look and whose crown holds element leaves.
 */
package com.teldavo.realmexpansion.content;

import static com.teldavo.realmexpansion.content.PondKit.level;
import static com.teldavo.realmexpansion.content.PondKit.stand;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** Spirit saplings: steeped from plain ones, they grow trees of element logs and leaves. */
class SpiritSaplingsTest {

    @Test
    void aSaplingSteepedInSpiritualWaterBecomesASpiritSapling() {
        ServerLevel level = level();
        BlockPos pond = PondKit.pond(level, Game.freshSpot(), 1, 1, WaterGrade.LOW);
        stand(pond.m_7918_(0, 0, 3), 0.0F, 0.0F);
        // The steep helper is shared with SpiritualWaterTest and returns the item entity that
        // comes out of the pond.
        ItemEntity sapling = SpiritualWaterTest.steep(level, pond,
                new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("oak_sapling"))));
        // SAPLING_ITEMS is keyed by the vanilla sapling's path, here "oak_sapling".
        assertSame(SpiritSaplings.SAPLING_ITEMS.get("oak_sapling").get(), sapling.m_32055_().m_41720_());
        // The steeped item entity is removed so it does not stay in the level used by the other
        // tests.
        sapling.m_146870_();
    }

    @Test
    void aSpiritSaplingGrowsATreeOfElementLogsAndLeaves() {
        ServerLevel level = level();
        BlockPos at = Game.freshSpot();
        PondKit.floor(level, at, 3, Blocks.f_50440_);
        // The sapling's stage property is set to 1, so the next random tick grows the tree instead
        // of only advancing the stage.
        BlockState ready = SpiritSaplings.SAPLINGS.get("oak_sapling").get().m_49966_().m_61124_(SaplingBlock.f_55973_, 1);
        level.m_7731_(at, ready, 3);
        level.m_8055_(at).m_222972_(level, at, PondKit.lowRolls());
        // The trunk's first log takes the sapling's own spot, so the sapling position is read back
        // as the trunk.
        BlockState trunk = level.m_8055_(at);
        assertTrue(trunk.m_60734_() instanceof SpiritualLand.ElementLog, trunk.toString());
        assertSame(TreeLooks.Wood.OAK_LOG, trunk.m_61143_(TreeLooks.WOOD));
        boolean leaves = false;
        // Scans a five by five column from two to six blocks above the sapling (125 positions) and
        // notes whether any of them is element leaves.
        for (BlockPos p : BlockPos.m_121940_(at.m_7918_(-2, 2, -2), at.m_7918_(2, 6, 2))) {
            leaves |= level.m_8055_(p).m_60734_() instanceof SpiritualLand.ElementLeaves;
        }
        assertTrue(leaves);
    }
}
