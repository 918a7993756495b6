/*
 * Tests how graded spiritual land reacts to tools, to players walking on it and to random ticks: a
 * hoe and a shovel on grass, the speed bonus from a path, and farmland speeding up the crop above
 * it. Each test builds its blocks at a fresh spot on the shared level. The path test checks that
 * the bonus is added while the player stands on the path and removed after the player moves off
 * it.
 */
package com.teldavo.realmexpansion.content;

import static com.teldavo.realmexpansion.content.PondKit.hold;
import static com.teldavo.realmexpansion.content.PondKit.level;
import static com.teldavo.realmexpansion.content.PondKit.stand;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.teldavo.realmexpansion.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import org.junit.jupiter.api.Test;

/** Spiritual land under tools and feet: tilled, flattened, walked on, and farmland that quickens its crop. */
class SpiritualFieldsTest {

    @Test
    void aHoeTillsAndAShovelFlattensGradedGrassOnlyWithAirAbove() {
        ServerLevel level = level();
        BlockPos at = Game.freshSpot();
        // The floor is laid at a fresh spot; the three grass blocks replace floor cells one below
        // standing height.
        PondKit.floor(level, at, 3, Blocks.f_50652_);
        BlockPos grass = at.m_7918_(0, -1, 0);
        BlockPos covered = at.m_7918_(1, -1, 0);
        BlockPos flatten = at.m_7918_(-1, -1, 0);
        for (BlockPos p : new BlockPos[] {grass, covered, flatten}) {
            level.m_7731_(p, SpiritualLand.GRADED_GRASS.get(WaterGrade.MID).get().m_49966_(), 3);
        }
        // A block now sits on top of the covered grass, so the hoe must leave it as grass.
        level.m_7731_(covered.m_7494_(), Blocks.f_50652_.m_49966_(), 3);
        ServerPlayer player = stand(at.m_7918_(0, 0, -2), 0.0F, 0.0F);
        hold(player, new ItemStack(Items.f_42387_));
        PondKit.useOn(player, grass, Direction.UP);
        PondKit.useOn(player, covered, Direction.UP);
        assertSame(SpiritualLand.FARMLAND.get(WaterGrade.MID).get(), level.m_8055_(grass).m_60734_());
        assertSame(SpiritualLand.GRADED_GRASS.get(WaterGrade.MID).get(), level.m_8055_(covered).m_60734_());
        // A second hoe use on the same farmland must leave it unchanged.
        PondKit.useOn(player, grass, Direction.UP);
        assertSame(SpiritualLand.FARMLAND.get(WaterGrade.MID).get(), level.m_8055_(grass).m_60734_(), "farmland is not tilled again");
        hold(player, new ItemStack(Items.f_42384_));
        // The shovel on open graded grass gives the path of the same grade.
        PondKit.useOn(player, flatten, Direction.UP);
        assertSame(SpiritualLand.PATHS.get(WaterGrade.MID).get(), level.m_8055_(flatten).m_60734_());
        hold(player, ItemStack.f_41583_);
    }

    @Test
    void aSpiritualPathSpeedsThePlayerByItsGradeUntilHeStepsOff() {
        ServerLevel level = level();
        BlockPos at = Game.freshSpot();
        level.m_7731_(at.m_7495_(), SpiritualLand.PATHS.get(WaterGrade.MID).get().m_49966_(), 3);
        ServerPlayer player = stand(at, 0.0F, 0.0F);
        // Two ticks give the path check time to add the speed modifier.
        Game.host().tick(2);
        // The modifier is looked up by the PATH_SPEED id on the movement-speed attribute.
        AttributeModifier bonus = player.m_21051_(Attributes.f_22279_).m_22111_(SpiritualFields.PATH_SPEED);
        assertEquals(SpiritualFields.Rules.speedBonus(WaterGrade.MID, WaterNumbers.pathSpeed), bonus.m_22218_(), 1e-9);
        // The literal 0.3 pins the mid-grade bonus under the default path speed setting.
        assertEquals(0.3, bonus.m_22218_(), 1e-9);
        // Moving the player three blocks east takes the player off the single path block.
        stand(at.m_7918_(3, 0, 0), 0.0F, 0.0F);
        Game.host().tick(2);
        // After stepping off, the modifier is gone rather than set to zero.
        assertNull(player.m_21051_(Attributes.f_22279_).m_22111_(SpiritualFields.PATH_SPEED));
    }

    @Test
    void gradedFarmlandGivesTheCropAboveExtraGrowthOnItsRandomTick() {
        ServerLevel level = level();
        BlockPos at = Game.freshSpot();
        level.m_7731_(at.m_7495_(), SpiritualLand.FARMLAND.get(WaterGrade.TOP).get().m_49966_(), 3);
        level.m_7731_(at, Blocks.f_50092_.m_49966_(), 3);
        // The random tick goes to the farmland, not the crop; the farmland then adds growth to the
        // crop above.
        level.m_8055_(at.m_7495_()).m_222972_(level, at.m_7495_(), PondKit.lowRolls());
        // one extra random tick per grade step at the default rate: five for the top grade
        assertEquals(SpiritualFields.Rules.extraGrowth(WaterGrade.TOP, WaterNumbers.farmlandGrowth),
                level.m_8055_(at).m_61143_(CropBlock.f_52244_));
        // The literal pins the default: the crop starts at age 0 and reaches 5.
        assertEquals(5, level.m_8055_(at).m_61143_(CropBlock.f_52244_));
    }
}
