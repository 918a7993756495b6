/*
 * Tests leveled spirit stones: one test looks up a stone, checks its creative-tab listing and has
 * a server player take one in for qi and cultivation; the other checks the pure Rules figures and
 * payment from a container. The shared game host is started once before any test. The intake test
 * depends on an order of steps: zero the player's qi and progress, take a message mark, use the
 * stone, then tick the host so the intake can finish before anything is read.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.cultivation.CultivationCapability;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.realmexpansion.Game;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Leveled spirit stones: registered and listed, taken in for qi and cultivation, and the figures behind them. */
class SpiritStoneLevelsTest {

    @BeforeAll
    static void boot() {
        // Calling the host here makes it exist before the first test; the tests call it again to
        // advance ticks.
        Game.host();
    }

    @Test
    void stonesAreListedAndTakingOneInGivesQiAndCultivation() {
        assertEquals(41, SpiritStoneLevels.all().size());
        Item mid7 = ForgeRegistries.ITEMS.getValue(new ResourceLocation("teldavo_realm_expansion", "mid_spirit_stone_7"));
        // The registry lookup by id and the Rules lookup by grade and level must give the same
        // instance, so ids follow the grade_spirit_stone_level pattern.
        assertSame(SpiritStoneLevels.item(SpiritStoneLevels.Rules.MID, 7), mid7);
        CreativeModeTab tab = SpiritStoneLevels.TAB.get();
        // The tab is filled with default display parameters before its stacks are read back.
        tab.m_269498_(new CreativeModeTab.ItemDisplayParameters());
        List<Item> shown = new ArrayList<>();
        for (ItemStack stack : tab.m_261235_()) shown.add(stack.m_41720_());
        assertTrue(shown.contains(mid7));
        assertTrue(shown.contains(SpiritStoneLevels.item(SpiritStoneLevels.Rules.IMMORTAL, 9)));

        ServerLevel level = SteepingKit.level();
        BlockPos at = SteepingKit.ground(level, Blocks.f_50652_);
        ItemStack stones = new ItemStack(mid7, 3);
        ServerPlayer player = SteepingKit.stand(level, at, stones);
        CultivationData data = CultivationCapability.get(player).orElseThrow();
        // Qi and progress start at zero so the later checks compare against absolute amounts.
        data.setCurrentQi(0L);
        data.setCultivationProgress(0L);
        // Only messages sent after this mark are searched at the end.
        int mark = SteepingKit.mark();

        mid7.m_7203_(level, player, InteractionHand.MAIN_HAND);
        // Forty ticks give the taking-in time to complete before any value is read.
        Game.host().tick(40);

        // One of the three stones is spent, leaving two in hand.
        assertEquals(2, player.m_21120_(InteractionHand.MAIN_HAND).m_41613_());
        // The expected 700 qi is clamped to the player's maximum, so the check still holds when
        // the cap is lower.
        assertEquals(Math.min(700L, data.getMaxQi()), data.getCurrentQi());
        // levels 6 and 7 of a mid stone, at a hundred percent: two shares of 100
        assertEquals(Math.min(200L, data.getMaxCultivation()), data.getCultivationProgress());
        assertTrue(SteepingKit.toldSince(mark).contains(SpiritStoneLevels.TAKEN_GROWN_KEY));
    }

    @Test
    void namesNumbersAndPaymentsFollowTheRules() {
        // Parsing gives grade index and level: mid is grade 1, immortal grade 4; immortal level 1
        // parses, while mid level 1 returns null.
        assertArrayEquals(new int[] {1, 5}, SpiritStoneLevels.Rules.parse("mid_spirit_stone_5"));
        assertArrayEquals(new int[] {4, 1}, SpiritStoneLevels.Rules.parse("immortal_spirit_stone_1"));
        assertNull(SpiritStoneLevels.Rules.parse("mid_spirit_stone_1"), "level one of a lower grade is the base mod's");
        assertNull(SpiritStoneLevels.Rules.parse("mid_spirit_stone_12"));
        // High level 8 needs 4; high level 9 returns -1 instead of a count.
        assertEquals(4, SpiritStoneLevels.Rules.waterToClimb(SpiritStoneLevels.Rules.HIGH, 8));
        assertEquals(-1, SpiritStoneLevels.Rules.waterToClimb(SpiritStoneLevels.Rules.HIGH, 9));
        // The low grade, level 3, share 2 and percent 25 give 10.
        assertEquals(10L, SpiritStoneLevels.Rules.cultivationOnUse(SpiritStoneLevels.Rules.LOW, 3, 2, 25));
        // Below 10,000 the number is written in full with grouping; from 10,000 it is shortened
        // with K or M, up to two decimals, and the sign is kept.
        assertEquals("9,999", SpiritStoneLevels.Rules.brief(9_999L));
        assertEquals("10K", SpiritStoneLevels.Rules.brief(10_000L));
        assertEquals("1.23M", SpiritStoneLevels.Rules.brief(1_234_567L));
        assertEquals("-15K", SpiritStoneLevels.Rules.brief(-15_000L));
        // Largest worth first: 2 × 100 = 200 leaves 50, 1 × 30 leaves 20, 2 × 10 leaves 0, so the
        // counts are {2, 1, 2}.
        assertArrayEquals(new int[] {2, 1, 2},
                SpiritStoneLevels.Rules.payByWorth(250L, new long[] {100L, 30L, 10L}, new int[] {2, 5, 5}));
        // Two stones of worth 100 cannot reach 1,000, so no payment is returned.
        assertNull(SpiritStoneLevels.Rules.payByWorth(1_000L, new long[] {100L}, new int[] {2}));

        // a price of 100 low level-2 stones (20 each) paid from a pack of 150 of them: taken as 64 + 36
        Item low2 = SpiritStoneLevels.item(SpiritStoneLevels.Rules.LOW, 2);
        // The pack holds 64 + 64 + 22 = 150 level-2 stones, more than the price needs.
        SimpleContainer pack = new SimpleContainer(4);
        pack.m_6836_(0, new ItemStack(low2, 64));
        pack.m_6836_(1, new ItemStack(low2, 64));
        pack.m_6836_(2, new ItemStack(low2, 22));
        // The price arrives as stacks capped at 64, and the taken stacks come back in the same
        // split.
        List<ItemStack> taken = SpiritStoneLevels.payByWorth(pack, List.of(new ItemStack(low2, 64), new ItemStack(low2, 36)));
        assertEquals(2, taken.size());
        assertEquals(64, taken.get(0).m_41613_());
        assertEquals(36, taken.get(1).m_41613_());
    }
}
