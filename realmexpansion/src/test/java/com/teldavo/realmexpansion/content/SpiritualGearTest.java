package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Steeped gear: every vanilla tool and armour piece in each grade, clean and demonic, steeped in the ponds and listed in the gear tabs. */
class SpiritualGearTest {
    private static final String NS = "teldavo_realm_expansion:";

    @BeforeAll
    static void boot() {
        Game.host();
    }

    @Test
    void gearSteepsIntoItsWatersGradeAndOnlyEverClimbs() {
        List<ItemStack> out = SteepingKit.steep(WaterGrade.MID, new ItemStack(Items.f_42383_), new ItemStack(SteepingKit.item(NS + "low_iron_sword")),
                new ItemStack(SteepingKit.item(NS + "high_iron_sword")), new ItemStack(Items.f_42469_));
        assertSame(SteepingKit.item(NS + "mid_iron_sword"), out.get(0).m_41720_());
        assertSame(SteepingKit.item(NS + "mid_iron_sword"), out.get(1).m_41720_());
        assertSame(SteepingKit.item(NS + "high_iron_sword"), out.get(2).m_41720_(), "a higher piece is never lowered");
        assertSame(SteepingKit.item(NS + "mid_iron_chestplate"), out.get(3).m_41720_());

        List<ItemStack> dark = SteepingKit.steepIn(DemonicLiquid.set(WaterGrade.LOW).source().get().m_76145_().m_76188_(),
                new ItemStack(Items.f_42383_));
        assertSame(SteepingKit.item(NS + "low_demonic_iron_sword"), dark.get(0).m_41720_());
    }

    @Test
    void everyPieceOfBothFacesIsListedInItsGradesTab() {
        // six bases of five tools and six of four armour pieces, seven grades, clean and demonic
        assertEquals((6 * 5 + 6 * 4) * 7 * 2, SpiritualGear.count());
        CreativeModeTab midHigh = SpiritualGear.GRADE_TABS.get(WaterGrade.MID).get();
        assertSame(midHigh, SpiritualGear.GRADE_TABS.get(WaterGrade.HIGH).get());
        midHigh.m_269498_(new CreativeModeTab.ItemDisplayParameters());
        List<Item> shown = new ArrayList<>();
        for (ItemStack stack : midHigh.m_261235_()) shown.add(stack.m_41720_());
        // both grades' gear, then what the bow, kit and horse-armour jobs add through the tab's event (2 + 3 + 4 each)
        assertEquals(2 * (6 * 5 + 6 * 4) + 2 * (2 + 3 + 4), shown.size());
        assertTrue(shown.contains(SteepingKit.item(NS + "high_netherite_boots")));
        assertSame(SteepingKit.item(NS + "mid_iron_sword"), SpiritualGear.spiritualOf(Items.f_42383_, WaterGrade.MID));
        assertSame(SteepingKit.item(NS + "immortal_demonic_iron_sword"), SpiritualGear.demonicOf(Items.f_42383_, WaterGrade.IMMORTAL));
    }
}
