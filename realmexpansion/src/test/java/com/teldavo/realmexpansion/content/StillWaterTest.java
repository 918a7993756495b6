/*
 * Steeps glass, inferior still water and top still water one after another in a mid-grade pond.
 * Glass and the inferior piece must become mid still water, while the top piece stays top. The
 * second test has the player use an immortal still-water item on the block below a fresh spot. It
 * then checks that the immortal still block stands there and gives off light equal to
 * IMMORTAL.lightLevel(), which must be above 0.
 */
package com.teldavo.realmexpansion.content;

import static com.teldavo.realmexpansion.content.PondKit.hold;
import static com.teldavo.realmexpansion.content.PondKit.level;
import static com.teldavo.realmexpansion.content.PondKit.stand;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** Still water: glass steeped in spiritual water, a glowing block of its grade, bettered in better water. */
class StillWaterTest {

    @Test
    void glassSteepsIntoStillWaterOfThePondsGradeAndLowerStillWaterIsBettered() {
        ServerLevel level = level();
        BlockPos mid = PondKit.pond(level, Game.freshSpot(), 1, 1, WaterGrade.MID);
        stand(mid.m_7918_(0, 0, 3), 0.0F, 0.0F);
        ItemEntity glass = SpiritualWaterTest.steep(level, mid,
                new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("glass"))));
        assertSame(StillWater.STILL_ITEMS.get(WaterGrade.MID).get(), glass.m_32055_().m_41720_());
        glass.m_146870_();
        // A lower grade is raised to the pond's mid grade.
        ItemEntity lower = SpiritualWaterTest.steep(level, mid, new ItemStack(StillWater.STILL_ITEMS.get(WaterGrade.INFERIOR).get()));
        assertSame(StillWater.STILL_ITEMS.get(WaterGrade.MID).get(), lower.m_32055_().m_41720_());
        lower.m_146870_();
        // A higher grade than the pond is left as it was.
        ItemEntity higher = SpiritualWaterTest.steep(level, mid, new ItemStack(StillWater.STILL_ITEMS.get(WaterGrade.TOP).get()));
        assertSame(StillWater.STILL_ITEMS.get(WaterGrade.TOP).get(), higher.m_32055_().m_41720_(), "never made worse");
        higher.m_146870_();
    }

    @Test
    void stillWaterIsPlacedAsAGlowingBlockOfItsGrade() {
        ServerLevel level = level();
        BlockPos at = Game.freshSpot();
        PondKit.floor(level, at, 1, Blocks.f_50652_);
        ServerPlayer player = stand(at.m_7918_(0, 0, -1), 0.0F, 0.0F);
        hold(player, new ItemStack(StillWater.STILL_ITEMS.get(WaterGrade.IMMORTAL).get()));
        // Used on the block under the spot, face up, so the block is placed at the spot itself.
        PondKit.useOn(player, at.m_7495_(), Direction.UP);
        assertSame(StillWater.STILLS.get(WaterGrade.IMMORTAL).get(), level.m_8055_(at).m_60734_());
        assertEquals(WaterGrade.IMMORTAL.lightLevel(), level.m_8055_(at).m_60791_());
        assertTrue(level.m_8055_(at).m_60791_() > 0);
        // The shared player's hand is emptied so that later tests don't start holding the item.
        hold(player, ItemStack.f_41583_);
    }
}
