/*
 * A mid iron sword and a vanilla item each lie in their own low-grade source. After STEEP_SECONDS
 * of ticks, the sword's source is gone and the sword holds LOW's bit in its marks, and the done
 * message was sent. The vanilla item gets no marks. In the second test, a sword tagged with the
 * immortal bit and set to 5 is held for MEND_CHECK_SECONDS and is expected at 4. Rules.mends is
 * then checked directly.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Gear left in a spiritual source drinks it and keeps the water's mark, and marked gear mends itself while worn or held. */
class SteepedMarksTest {

    @BeforeAll
    static void boot() {
        Game.host();
    }

    /**
     * Looks up an item of the mod's namespace by its bare name.
     */
    private static Item gear(String name) {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation("teldavo_realm_expansion", name));
    }

    @Test
    void gearLyingInASourceDrinksItAndIsMarkedWithItsGrade() {
        ServerLevel level = SteepingKit.level();
        BlockPos at = SteepingKit.ground(level, Blocks.f_50652_);
        BlockPos plain = at.m_7918_(2, 0, 0);
        level.m_7731_(at, SteepingKit.water(WaterGrade.LOW), 3);
        level.m_7731_(plain, SteepingKit.water(WaterGrade.LOW), 3);
        // The player stands three blocks off on both axes with empty hands, so mark() and
        // toldSince have a recipient to count.
        SteepingKit.stand(level, at.m_7918_(-3, 0, -3), ItemStack.f_41583_);
        int mark = SteepingKit.mark();
        // a mid-grade sword: low water cannot steep it higher, so it drinks the water instead
        ItemEntity sword = SteepingKit.drop(level, at, new ItemStack(gear("mid_iron_sword")));
        ItemEntity vanilla = SteepingKit.drop(level, plain, new ItemStack(Items.f_42383_));

        // Seconds become ticks at 20 a second, with 5 ticks spare.
        Game.host().tick(SteepedMarks.Rules.STEEP_SECONDS * 20 + 5);

        assertTrue(level.m_8055_(at).m_60795_(), "the source was drunk");
        // Marks are a bit set with one bit per grade ordinal, so low water leaves exactly 1 <<
        // LOW.ordinal().
        assertEquals(1 << WaterGrade.LOW.ordinal(), SteepedMarks.marksOf(sword.m_32055_()));
        assertTrue(SteepingKit.toldSince(mark).contains(SteepedMarks.DONE_KEY));
        assertEquals(0, SteepedMarks.marksOf(vanilla.m_32055_()), "only the mods' own gear takes marks");
        sword.m_146870_();
        vanilla.m_146870_();
    }

    @Test
    void heldMarkedGearMendsAPointEachPeriodOfItsMark() {
        ServerLevel level = SteepingKit.level();
        BlockPos at = SteepingKit.ground(level, Blocks.f_50652_);
        ItemStack sword = new ItemStack(gear("mid_iron_sword"));
        // The immortal bit is written under KEY directly, skipping steeping.
        sword.m_41784_().m_128405_(SteepedMarks.KEY, 1 << WaterGrade.IMMORTAL.ordinal());
        sword.m_41721_(5);
        ServerPlayer player = SteepingKit.stand(level, at, sword);

        Game.host().tick(SteepedMarks.Rules.MEND_CHECK_SECONDS * 20);

        assertEquals(4, player.m_21205_().m_41773_(), "immortal water's mark mends a point every ten seconds");
        // With the same marks, bits 0 and 6, the result drops from 2 to 1 as the second argument
        // goes from 140 to 150.
        assertEquals(2, SteepedMarks.Rules.mends(1 | 1 << 6, 140L));
        assertEquals(1, SteepedMarks.Rules.mends(1 | 1 << 6, 150L));
    }
}
