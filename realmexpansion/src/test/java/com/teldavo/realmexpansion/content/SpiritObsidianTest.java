/*
 * Checks spirit obsidian three ways. Lava touching a spiritual water source hardens into spirit
 * obsidian when it is a source, and into the floor block when it is flowing; lava beside plain
 * water is left as lava. The tab lists the obsidian stone followed directly by its dust, powder,
 * cluster and crystal items, with the tooltips they show and the cluster naming its stage. Every
 * cut and the glass are in the tab and are placed from their items. The tooltip helper turns an
 * item's tooltip into plain strings for the second test.
 */
package com.teldavo.realmexpansion.content;

import static com.teldavo.realmexpansion.content.PondKit.hold;
import static com.teldavo.realmexpansion.content.PondKit.level;
import static com.teldavo.realmexpansion.content.PondKit.source;
import static com.teldavo.realmexpansion.content.PondKit.stand;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import org.junit.jupiter.api.Test;

/** Spirit obsidian: made where lava meets spiritual water, its dust-to-crystal items, its cuts and its glass. */
class SpiritObsidianTest {

    @Test
    void lavaMeetingSpiritualWaterTurnsToSpiritObsidianOrCobblestone() {
        ServerLevel level = level();
        BlockPos at = Game.freshSpot();
        PondKit.floor(level, at, 3, Blocks.f_50652_);
        // Flag 3 sends the change to clients and also notifies neighbouring blocks; that neighbour
        // update is what lets the water and the lava react to each other here.
        level.m_7731_(at, source(WaterGrade.LOW), 3);
        // a lava source poured beside the pond hardens into spirit obsidian
        level.m_7731_(at.m_7918_(1, 0, 0), Blocks.f_49991_.m_49966_(), 3);
        assertSame(SpiritObsidian.SPIRIT_OBSIDIAN.get(), level.m_8055_(at.m_7918_(1, 0, 0)).m_60734_());
        // flowing lava beside it only makes cobblestone
        level.m_7731_(at.m_7918_(-1, 0, 0), Fluids.f_76195_.m_75953_(4, false).m_76188_(), 3);
        assertSame(Blocks.f_50652_, level.m_8055_(at.m_7918_(-1, 0, 0)).m_60734_());
        // lava falling onto a source turns the water itself to spirit obsidian
        level.m_7731_(at.m_7494_(), Blocks.f_49991_.m_49966_(), 3);
        assertSame(SpiritObsidian.SPIRIT_OBSIDIAN.get(), level.m_8055_(at).m_60734_());
        // plain water is left to the game
        BlockPos plain = Game.freshSpot();
        PondKit.floor(level, plain, 2, Blocks.f_50652_);
        level.m_7731_(plain, Blocks.f_49990_.m_49966_(), 3);
        level.m_7731_(plain.m_7918_(1, 0, 0), Blocks.f_49991_.m_49966_(), 3);
        // The check runs right after placement with no tick, so it shows only that nothing
        // converted the lava beside plain water when it was placed.
        assertSame(Blocks.f_49991_, level.m_8055_(plain.m_7918_(1, 0, 0)).m_60734_());
    }

    @Test
    void theObsidianItemsFollowTheStoneInTheTabAndTellWhatTheyAre() {
        List<Item> tab = new ArrayList<>();
        // The tab's stacks are reduced to their items so that indexOf and positional get can
        // compare items directly.
        for (ItemStack stack : PondKit.tab(SpiritualWater.TAB.getKey())) tab.add(stack.m_41720_());
        int stone = tab.indexOf(SpiritObsidian.SPIRIT_OBSIDIAN_ITEM.get());
        assertTrue(stone >= 0);
        // The four items must sit at the next four indices after the stone: with the stone at
        // index 10, the dust must be at 11, the powder at 12, the cluster at 13 and the crystal at
        // 14.
        assertSame(SpiritObsidian.DUST.get(), tab.get(stone + 1));
        assertSame(SpiritObsidian.POWDER.get(), tab.get(stone + 2));
        assertSame(SpiritObsidian.ESSENCE_CLUSTER_ITEM.get(), tab.get(stone + 3));
        assertSame(SpiritObsidian.ESSENCE_CRYSTAL.get(), tab.get(stone + 4));
        assertTrue(tooltip(new ItemStack(SpiritObsidian.DUST.get())).contains(Game.text("tooltip.teldavo_realm_expansion.spirit_obsidian_dust")));
        assertTrue(tooltip(new ItemStack(SpiritObsidian.ESSENCE_CRYSTAL.get())).contains(Game.text("tooltip.teldavo_realm_expansion.spiritual_essence_crystal")));
        // a cluster item tells its stage: the grown one unless its block state says otherwise
        ItemStack cluster = new ItemStack(SpiritObsidian.ESSENCE_CLUSTER_ITEM.get());
        assertTrue(tooltip(cluster).contains(Game.text("block.teldavo_realm_expansion.spiritual_essence_cluster.stage.3")));
        // Writing stage "1" into the stack's BlockStateTag compound overrides the stage 3 that the
        // tooltip reports for a bare cluster item.
        cluster.m_41698_("BlockStateTag").m_128359_("stage", "1");
        assertTrue(tooltip(cluster).contains(Game.text("block.teldavo_realm_expansion.spiritual_essence_cluster.stage.1")));
    }

    @Test
    void everyCutAndTheGlassArePlacedFromTheirItemsAndListedInTheTab() {
        ServerLevel level = level();
        BlockPos at = Game.freshSpot();
        PondKit.floor(level, at, 6, Blocks.f_50652_);
        List<Item> tab = new ArrayList<>();
        // The item list is built from the tab once, before the loop, and each cut and the glass
        // are checked against it.
        for (ItemStack stack : PondKit.tab(SpiritualWater.TAB.getKey())) tab.add(stack.m_41720_());
        List<Item> items = new ArrayList<>();
        List<Block> blocks = new ArrayList<>();
        for (SpiritObsidianCuts.Cut cut : SpiritObsidianCuts.Cut.values()) {
            items.add(SpiritObsidianCuts.itemOf(cut));
            blocks.add(SpiritObsidianCuts.blockOf(cut));
        }
        // The glass is appended last, so items and blocks stay paired by index: items.get(i) must
        // place blocks.get(i).
        items.add(SpiritObsidianGlass.GLASS_ITEM.get());
        blocks.add(SpiritObsidianGlass.GLASS.get());
        // The player stands three blocks back from the row of placement spots.
        ServerPlayer player = stand(at.m_7918_(0, 0, -3), 0.0F, 0.0F);
        for (int i = 0; i < items.size(); i++) {
            assertTrue(tab.contains(items.get(i)), items.get(i).toString());
            // Each item is used on a different floor block in one row: item 0 at offset -4, item 1
            // at -3, and so on. No two placements share a spot, and every one of them must land on
            // the floor laid above.
            BlockPos ground = at.m_7918_(i - 4, -1, 0);
            hold(player, new ItemStack(items.get(i)));
            PondKit.useOn(player, ground, Direction.UP);
            // The placed block is read one above the block that was clicked.
            assertSame(blocks.get(i), level.m_8055_(ground.m_7494_()).m_60734_());
        }
        hold(player, ItemStack.f_41583_);
    }

    /**
     * Asks the item to fill a tooltip list for the stack, using the test level and a flag object
     * whose single method answers false. Each component is then flattened to its string, so
     * callers can match lines against Game.text results.
     */
    static List<String> tooltip(ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        stack.m_41720_().m_7373_(stack, level(), lines, (TooltipFlag) () -> false);
        List<String> out = new ArrayList<>();
        for (Component line : lines) out.add(line.getString());
        return out;
    }
}
