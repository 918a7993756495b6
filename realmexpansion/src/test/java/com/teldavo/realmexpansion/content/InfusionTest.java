/*
 * Places a mid-grade pool holding low qi recovery pills and an immortal-grade pool holding
 * unawakened levitating grass, then advances the server. The pills must change to the mid pill
 * after one steep period while keeping their count. The grass must need
 * LevitatingGrass.cleansings() further steep periods before it turns into the spiritual grass
 * block item.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** Items left in spiritual water are steeped into their next form once the water has worked on them long enough. */
class InfusionTest {

    @Test
    void aPillSteepedInMidWaterBecomesAMidPillAndUnawakenedGrassWakes() {
        ServerLevel level = Game.overworld();
        BlockPos mid = Game.freshSpot();
        PlayerActs.pool(level, mid, WaterGrade.MID, 1);
        ItemEntity pill = PlayerActs.drop(level, mid, new ItemStack(ForgeRegistries.ITEMS.getValue(
                new ResourceLocation("teldavo_cultivation:pill_qi_recovery_low")), 2));
        BlockPos immortal = Game.freshSpot();
        PlayerActs.pool(level, immortal, WaterGrade.IMMORTAL, 1);
        ItemEntity grass = PlayerActs.drop(level, immortal, new ItemStack(LevitatingGrass.UNAWAKENED.get()));
        PlayerActs.playerAt(mid.m_7918_(4, 0, 0));

        // One steep period plus two ticks; the pill in the mid pool must have changed by then.
        Game.host().tick(Infusion.STEEP_TICKS + 2);
        assertEquals(new ResourceLocation("teldavo_cultivation:pill_qi_recovery_mid"),
                ForgeRegistries.ITEMS.getKey(pill.m_32055_().m_41720_()));
        // The count of 2 must carry over, so the whole stack is converted, not a single item.
        assertEquals(2, pill.m_32055_().m_41613_());
        // Each cleansing is allowed STEEP_TICKS + 1 ticks. For example, 3 cleansings with
        // STEEP_TICKS of 100 add 303 ticks on top of those already run.
        Game.host().tick((Infusion.STEEP_TICKS + 1) * LevitatingGrass.cleansings());
        assertTrue(grass.m_32055_().m_41720_() == SpiritualLand.GRASS_BLOCK.get().m_5456_(),
                "cleansed " + LevitatingGrass.cleansings() + " times, the grass wakes: " + grass.m_32055_());
    }
}
