/*
 * Checks the fire element wood's door and slab from end to end. Both items must be listed in the
 * spiritual-water tab. A door used on a cobblestone floor must stand as two halves of the fire
 * door block, and breaking both halves must leave one door item. A double slab set straight into
 * the world must drop two slab items. The helper dropped counts matching item entities near a spot
 * and removes them as it goes.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** The element woods: listed in the pond tab, placed by hand, and given back once when broken. */
class ElementWoodTest {

    @Test
    void aFireDoorIsPlacedTwoHighAndBreaksIntoOneDoorADoubleSlabIntoTwo() {
        ServerLevel level = PondKit.level();
        Item door = ElementWood.ITEMS_OF.get(SpiritualLand.Element.FIRE).get("door").get();
        Item slab = ElementWood.ITEMS_OF.get(SpiritualLand.Element.FIRE).get("slab").get();
        List<Item> shown = new ArrayList<>();
        // The tab's stacks are reduced to their items so that contains compares them by identity
        // with the exact door and slab items taken from ElementWood.
        for (ItemStack stack : PondKit.tab(SpiritualWater.TAB.getKey())) shown.add(stack.m_41720_());
        assertTrue(shown.contains(door) && shown.contains(slab));

        BlockPos feet = Game.freshSpot();
        ServerPlayer player = PondKit.stand(feet, 0.0F, 0.0F);
        // The door goes two blocks toward negative z from the player's feet, over a cobblestone
        // block laid just below it, so the use aims at the top face of that floor block.
        BlockPos at = feet.m_7918_(0, 0, -2);
        level.m_7731_(at.m_7495_(), Blocks.f_50652_.m_49966_(), 2);
        PondKit.hold(player, new ItemStack(door));
        PondKit.useOn(player, at.m_7495_(), Direction.UP);
        Block placed = level.m_8055_(at).m_60734_();
        assertSame(ElementWood.BLOCKS_OF.get(SpiritualLand.Element.FIRE).get("door").get(), placed);
        assertSame(placed, level.m_8055_(at.m_7494_()).m_60734_(), "the upper half stands over it");
        // The upper half is broken first, then the lower, both with drops on. The count must still
        // come to one, so the two halves together give back a single door.
        level.m_46953_(at.m_7494_(), true, player);
        level.m_46953_(at, true, player);
        assertEquals(1, dropped(level, at, door));

        BlockPos two = feet.m_7918_(3, 0, -2);
        level.m_7731_(two, ElementWood.BLOCKS_OF.get(SpiritualLand.Element.FIRE).get("slab").get().m_49966_()
                .m_61124_(SlabBlock.f_56353_, SlabType.DOUBLE), 3);
        level.m_46953_(two, true, player);
        assertEquals(2, dropped(level, two, slab));
    }

    private static int dropped(ServerLevel level, BlockPos pos, Item item) {
        int n = 0;
        // Only entities holding this exact item are matched, and stack sizes are summed, so one
        // entity carrying two slabs counts the same as two entities carrying one each.
        for (ItemEntity drop : level.m_6443_(ItemEntity.class, new AABB(pos).m_82400_(1.5), e -> e.m_32055_().m_41720_() == item)) {
            n += drop.m_32055_().m_41613_();
            // Each counted drop is removed, so a later count of the same item nearby cannot see it
            // a second time.
            drop.m_146870_();
        }
        return n;
    }
}
