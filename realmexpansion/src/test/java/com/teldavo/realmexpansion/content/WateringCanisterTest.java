/*
 * Runs the canister's whole cycle in one world: it fills from a LOW diluted source, pours one use
 * onto a crop, grows that crop to its end and replants it once it is broken with seed lying
 * nearby. Each step depends on the canister state or block left by the step before, so the order
 * matters. The shared WaterNumbers.canisterGrowthPercent and the player value set at the start are
 * put back in the finally block, so later tests see their defaults even if an assertion fails
 * partway.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeHooks;
import org.junit.jupiter.api.Test;

/** The watering canister: filled from a diluted spiritual source, poured on a crop, which then grows by the water and replants itself. */
class WateringCanisterTest {

    @Test
    void aWateredCropGrowsByItsWaterAndReplantsFromItsSeed() {
        ServerPlayer player = MortalActs.freshPlayer();
        ServerLevel level = player.m_284548_();
        BlockPos feet = player.m_20183_();
        BlockPos source = feet.m_7918_(0, 0, 1);
        level.m_7731_(source.m_7495_(), Blocks.f_50752_.m_49966_(), 3);
        // The fill below asserts LOW as the canister's grade, so the grade placed here and the
        // grade checked must change together.
        level.m_7731_(source, DilutedWater.set(WaterGrade.LOW).block().get().m_49966_(), 3);
        BlockPos crop = feet.m_7918_(2, 0, 0);
        level.m_7731_(crop.m_7918_(0, -2, 0), Blocks.f_50752_.m_49966_(), 3);
        level.m_7731_(crop.m_7495_(), Blocks.f_50093_.m_49966_(), 3);
        level.m_7731_(crop, Blocks.f_50092_.m_49966_(), 3);
        ItemStack can = new ItemStack(WateringCanister.CANISTER.get());
        player.m_21008_(InteractionHand.MAIN_HAND, can);
        // Saved before the try so the finally block can restore the shared percent after any
        // failure.
        int growth = WaterNumbers.canisterGrowthPercent;
        try {
            player.m_146926_(50.0F);
            // Filling is a use with no target block. Afterwards the canister holds POURS_PER_FILL
            // pours and the source's grade as an ordinal, and the source block is gone.
            can.m_41720_().m_7203_(level, player, InteractionHand.MAIN_HAND);
            assertEquals(WateringCanister.Rules.POURS_PER_FILL, WateringCanister.pours(can));
            assertEquals(WaterGrade.LOW.ordinal(), WateringCanister.grade(can));
            assertTrue(level.m_8055_(source).m_60795_(), "the source is taken up");

            // Pouring is a use on the crop block's top face and costs exactly one pour.
            can.m_41661_(new UseOnContext(player, InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.m_82512_(crop), Direction.UP, crop, false)));
            assertEquals(WateringCanister.Rules.POURS_PER_FILL - 1, WateringCanister.pours(can));

            // At 100 each forced tick below is expected to advance the watered crop, so looping
            // m_7419_() times reaches the final growth stage without chance.
            WaterNumbers.canisterGrowthPercent = 100;
            CropBlock wheat = (CropBlock) Blocks.f_50092_;
            for (int i = 0; i < wheat.m_7419_(); i++) {
                // The state is read again on each pass because each tick may replace the block
                // state at that position.
                BlockState now = level.m_8055_(crop);
                now.m_60734_().m_213898_(now, level, crop, level.f_46441_);
            }
            assertTrue(wheat.m_52307_(level.m_8055_(crop)), "every growth the water allows");

            // The seed item is taken while the crop is still in place, since it is asked of the
            // block at that position.
            ItemStack seed = wheat.m_7397_(level, crop, level.m_8055_(crop));
            // A result of zero or more means the break event went through. The crop is then
            // cleared and two seeds are spawned where it stood.
            assertTrue(ForgeHooks.onBlockBreakEvent(level, GameType.SURVIVAL, player, crop) >= 0);
            level.m_7731_(crop, Blocks.f_50016_.m_49966_(), 3);
            ItemEntity dropped = new ItemEntity(level, crop.m_123341_() + 0.5, crop.m_123342_(), crop.m_123343_() + 0.5,
                    new ItemStack(seed.m_41720_(), 2));
            level.m_7967_(dropped);
            // One host tick is enough for the replant to take one seed from the dropped stack,
            // leaving 1 of the 2.
            Game.host().tick(1);
            assertSame(Blocks.f_50092_, level.m_8055_(crop).m_60734_(), "replanted");
            assertTrue(!wheat.m_52307_(level.m_8055_(crop)), "a young crop again");
            assertEquals(1, dropped.m_32055_().m_41613_(), "from one of its seeds");
            // The leftover seed entity is removed so it cannot replant blocks for other tests.
            dropped.m_146870_();
        } finally {
            WaterNumbers.canisterGrowthPercent = growth;
            player.m_146926_(0.0F);
        }
    }
}
