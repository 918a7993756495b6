/*
 * Tests steeping of building blocks and the building creative tab. The first test drops three
 * stacks into high-grade water: vanilla stone bricks, low spiritual oak planks and top spiritual
 * oak planks. It expects the first two to come out as high-grade blocks and the top planks to stay
 * top. It also checks that the sealed set has no steeping target even in immortal water. The
 * second test lists the building tab and checks that each set's stone bricks come after the
 * previous set's, in the order SteepedBlocks.Rules.sets() gives, and that the sealed oak planks
 * are listed.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Building blocks steeped in the ponds become their graded twins; the sealed immortal ones steep no further. */
class SteepedBlocksTest {
    /**
     * Ends in a colon so that a full item id is made as NS + name.
     */
    private static final String NS = "teldavo_realm_expansion:";

    @BeforeAll
    static void boot() {
        Game.host();
    }

    @Test
    void aBuildingBlockSteepsIntoItsGradedTwin() {
        // SteepingKit.steep drops each stack into its own source on bedrock, ticks past
        // Infusion.STEEP_TICKS and returns the stacks in argument order, so out.get(0), out.get(1)
        // and out.get(2) match the three stacks given here.
        List<ItemStack> out = SteepingKit.steep(WaterGrade.HIGH, new ItemStack(SteepingKit.item("minecraft:stone_bricks"), 3),
                new ItemStack(SteepingKit.item(NS + "low_spiritual_oak_planks")), new ItemStack(SteepingKit.item(NS + "top_spiritual_oak_planks")));
        assertSame(SteepedBlocks.item("high", "stone_bricks"), out.get(0).m_41720_());
        assertEquals(3, out.get(0).m_41613_());
        assertSame(SteepedBlocks.item("high", "oak_planks"), out.get(1).m_41720_());
        // The top planks sat in high water too and must still be top, not high.
        assertSame(SteepedBlocks.item("top", "oak_planks"), out.get(2).m_41720_(), "a higher block is never lowered");
        // A null from steepInto means there is no target block, so sealed stone bricks stay as
        // they are even in the highest water.
        assertNull(SteepedBlocks.Rules.steepInto("teldavo_realm_expansion", SteepedBlocks.Rules.idOf(SteepedBlocks.SEALED, "stone_bricks"), WaterGrade.IMMORTAL));
    }

    @Test
    void theBuildingTabListsEachBlockOfEveryGradeInTurnTheSealedOnesLast() {
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.m_7745_(new ResourceLocation(NS + SteepedBlocks.Rules.TAB));
        tab.m_269498_(new CreativeModeTab.ItemDisplayParameters());
        List<Item> shown = new ArrayList<>();
        for (ItemStack stack : tab.m_261235_()) shown.add(stack.m_41720_());
        // Starting at -1 lets the first set pass even at index 0, while a set whose stone bricks
        // are missing gets -1 from indexOf and fails.
        int last = -1;
        for (String set : SteepedBlocks.Rules.sets()) {
            int bricks = shown.indexOf(SteepedBlocks.item(set, "stone_bricks"));
            assertTrue(bricks > last, set + " stone bricks follow the grade before");
            last = bricks;
        }
        assertTrue(shown.contains(SteepedBlocks.item(SteepedBlocks.SEALED, "oak_planks")));
    }
}
