/*
 * For every stone and every shape, checks that the cut's name resolves in both registries to the
 * item and block the mod holds, and that the item is listed in the spiritual water tab. Parsing
 * the name must give back the same stone and shape. It also checks that there are eight cuts in
 * all and that a name which is not a cut parses to null.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Slabs and stairs of the four spirit stones: registered and listed beside the stone blocks. */
class SpiritStoneCutsTest {

    @BeforeAll
    static void boot() {
        Game.host();
    }

    @Test
    void everyStoneHasASlabAndStairsListedInTheWaterTab() {
        List<Item> listed = new ArrayList<>();
        // The tab's stacks are reduced to their items so that contains compares items.
        for (ItemStack stack : SpiritualWater.TAB.get().m_261235_()) listed.add(stack.m_41720_());
        int cuts = 0;
        for (WaterGrade.Stone stone : WaterGrade.Stone.values()) {
            for (SpiritStoneCuts.Rules.Shape shape : SpiritStoneCuts.Rules.Shape.values()) {
                // The same name is used as the path for both the item and the block registry
                // lookups.
                String name = SpiritStoneCuts.Rules.nameOf(stone, shape);
                Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation("teldavo_realm_expansion", name));
                assertSame(SpiritStoneCuts.CUT_ITEMS.get(stone).get(shape).get(), item);
                assertSame(SpiritStoneCuts.CUTS.get(stone).get(shape).get(), ForgeRegistries.BLOCKS.getValue(new ResourceLocation("teldavo_realm_expansion", name)));
                assertTrue(listed.contains(item), name);
                // nameOf and parse must round-trip: the name built from a stone and a shape parses
                // back to an equal Cut.
                assertEquals(new SpiritStoneCuts.Rules.Cut(stone, shape), SpiritStoneCuts.Rules.parse(name));
                cuts++;
            }
        }
        // Four stones times two shapes.
        assertEquals(8, cuts);
        // A stone block's name carries no slab or stairs shape, so parse returns null for it.
        assertNull(SpiritStoneCuts.Rules.parse("low_spirit_stone_block"));
    }
}
