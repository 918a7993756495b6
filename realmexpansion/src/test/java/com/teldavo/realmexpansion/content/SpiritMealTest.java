/*
 * Checks two uses of spirit meal. Used on a crop, one meal grows it to its last stage; used on
 * grass, it turns the grass into inferior-grade spiritual grass; used on the base block, nothing
 * is spent. A second test runs the steep command on held bone meal. Low-grade steeping makes
 * spirit meal with the stack count kept. High-grade leaves it unchanged, and immortal-grade turns
 * it into immortal meal.
 */
package com.teldavo.realmexpansion.content;

import static com.teldavo.realmexpansion.content.PondKit.hold;
import static com.teldavo.realmexpansion.content.PondKit.level;
import static com.teldavo.realmexpansion.content.PondKit.stand;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.teldavo.realmexpansion.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import org.junit.jupiter.api.Test;

/** Spirit meal: bone meal many times over, grass woken into spiritual grass; steeped from bone meal. */
class SpiritMealTest {

    @Test
    void spiritMealGrowsAPlantToTheEndAndWakesGrassButLeavesStoneAlone() {
        ServerLevel level = level();
        BlockPos at = Game.freshSpot();
        PondKit.floor(level, at, 2, Blocks.f_50652_);
        level.m_7731_(at.m_7495_(), Blocks.f_50093_.m_49966_(), 3);
        // The crop stands on the block placed just below the spot.
        level.m_7731_(at, Blocks.f_50092_.m_49966_(), 3);
        // The grass sits one block east of the crop's soil, at the same height.
        BlockPos grass = at.m_7918_(1, -1, 0);
        level.m_7731_(grass, Blocks.f_50440_.m_49966_(), 3);
        // The player stands two blocks north of the crop, within reach of every target.
        ServerPlayer player = stand(at.m_7918_(0, 0, -2), 0.0F, 0.0F);
        // Three meals go in the hand: the crop and the grass take one each, and the count of 1 at
        // the end shows the stone took none.
        hold(player, new ItemStack(SpiritMeal.MEAL.get(), 3));
        PondKit.useOn(player, at, Direction.UP);
        // Age 7 is the crop's last growth stage, reached from a single use.
        assertEquals(7, level.m_8055_(at).m_61143_(CropBlock.f_52244_), "one meal grows the wheat to its end");
        PondKit.useOn(player, grass, Direction.UP);
        assertSame(SpiritualLand.GRADED_GRASS.get(WaterGrade.INFERIOR).get(), level.m_8055_(grass).m_60734_());
        // One block west of the crop's soil is the base block, which must not take the meal.
        PondKit.useOn(player, at.m_7918_(-1, -1, 0), Direction.UP);
        assertEquals(1, player.m_21205_().m_41613_(), "stone takes no meal");
        hold(player, ItemStack.f_41583_);
    }

    @Test
    void boneMealSteepsIntoSpiritMealAndSpiritMealIntoImmortalMealByTheSteepCommand() {
        ServerPlayer player = stand(Game.freshSpot(), 0.0F, 0.0F);
        hold(player, new ItemStack(Items.f_42499_, 3));
        // Low-grade steeping turns all three bone meal into spirit meal; the stack count of 3 must
        // survive.
        Game.host().command("/realmexpansion steep low");
        assertSame(SpiritMeal.MEAL.get(), player.m_21205_().m_41720_());
        assertEquals(3, player.m_21205_().m_41613_());
        // High-grade water leaves spirit meal as it is.
        Game.host().command("/realmexpansion steep high");
        assertSame(SpiritMeal.MEAL.get(), player.m_21205_().m_41720_(), "only immortal water betters the meal");
        // Only the immortal grade turns spirit meal into immortal meal.
        Game.host().command("/realmexpansion steep immortal");
        assertSame(SpiritMeal.IMMORTAL_MEAL.get(), player.m_21205_().m_41720_());
        hold(player, ItemStack.f_41583_);
    }
}
