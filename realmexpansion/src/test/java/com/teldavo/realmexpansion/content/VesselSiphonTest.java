/*
 * Lays three low-water source blocks in a row on stone and drops an empty bucket vessel in the
 * middle one. After two sip intervals the vessel must hold at least one bucket of low water and
 * take the low grade, and one source must be gone for each whole bucket drunk. A second vessel
 * already holding mid water, dropped into a single low source, must still hold exactly one bucket.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.fluids.FluidStack;
import org.junit.jupiter.api.Test;

/** A vessel lying in spiritual water drinks it, a source block a bucket at a time; a vessel of other water does not. */
class VesselSiphonTest {

    @Test
    void aDroppedVesselDrinksThePoolItLiesIn() {
        ServerLevel level = Game.overworld();
        BlockPos at = Game.freshSpot();
        // dx runs from -1 to 1, giving three sources along x with stone beneath each.
        for (int dx = -1; dx <= 1; dx++) {
            level.m_7731_(at.m_7918_(dx, -1, 0), Blocks.f_50752_.m_49966_(), 3);
            level.m_7731_(at.m_7918_(dx, 0, 0), SpiritualWater.set(WaterGrade.LOW).block().get().m_49966_(), 3);
        }
        ItemStack vessel = new ItemStack(SpiritualVessel.of(VesselClock.Kind.BUCKET).get());
        ItemEntity dropped = new ItemEntity(level, at.m_123341_() + 0.5, at.m_123342_() + 0.2, at.m_123343_() + 0.5, vessel);
        dropped.m_20242_(true);
        level.m_7967_(dropped);
        try {
            Game.host().tick(2 * VesselSiphon.SIP_TICKS);
            FluidStack held = SpiritualVesselItem.contents(dropped.m_32055_());
            assertTrue(held.getAmount() >= VesselClock.ONE_BUCKET);
            assertSame(WaterGrade.LOW, SpiritualWater.tierOf(held.getFluid()));
            assertEquals(WaterGrade.LOW.ordinal(), SpiritualVessel.tier(dropped.m_32055_()), "the vessel rises to the water's grade");
            int sources = 0;
            for (int dx = -1; dx <= 1; dx++) if (SpiritualWater.tierOf(level.m_8055_(at.m_7918_(dx, 0, 0))) != null) sources++;
            // With two buckets drunk, 3 - 2 = 1 source should remain. Integer division drops any
            // part-bucket, so 1.5 buckets still counts as one source gone.
            assertEquals(3 - held.getAmount() / VesselClock.ONE_BUCKET, sources, "a source block gone for each bucket");
        } finally {
            dropped.m_146870_();
        }

        BlockPos other = Game.freshSpot();
        level.m_7731_(other.m_7495_(), Blocks.f_50752_.m_49966_(), 3);
        level.m_7731_(other, SpiritualWater.set(WaterGrade.LOW).block().get().m_49966_(), 3);
        ItemStack mid = new ItemStack(SpiritualVessel.of(VesselClock.Kind.BUCKET).get());
        // This vessel starts with a full bucket of mid water, so any change in its amount would
        // mean it drank the lower water.
        SpiritualVesselItem.store(mid, new FluidStack(SpiritualWater.set(WaterGrade.MID).source().get(), VesselClock.ONE_BUCKET));
        ItemEntity full = new ItemEntity(level, other.m_123341_() + 0.5, other.m_123342_() + 0.2, other.m_123343_() + 0.5, mid);
        full.m_20242_(true);
        level.m_7967_(full);
        try {
            Game.host().tick(2 * VesselSiphon.SIP_TICKS);
            assertEquals(VesselClock.ONE_BUCKET, SpiritualVesselItem.contents(full.m_32055_()).getAmount(), "mid water will not take low");
        } finally {
            full.m_146870_();
        }
    }
}
