/*
 * Checks the condensed spirit obsidian set. The first test reads the spiritual water tab's items
 * in display order. It finds the hardened spirit obsidian item there and expects all twenty-five
 * pieces, in the order of CondensedObsidianSet.Piece, to follow it directly. The second test uses
 * the door piece on the top face of a block in front of the player. It expects a two-block door:
 * the lower half above the block and the upper half above that. reset empties the main hand and
 * sends the player home.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The condensed spirit obsidian set: twenty-five pieces, in the tab right after the hardened obsidian, placed like their kinds. */
class CondensedObsidianSetTest {
    private final ServerPlayer player = Game.player();

    @AfterEach
    void reset() {
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        AirWorlds.home(player);
    }

    @Test
    void theWholeSetFollowsTheHardenedObsidianInTheTab() {
        List<Item> items = new ArrayList<>();
        // The tab's display items are read in the order the tab lists them.
        for (ItemStack stack : SpiritualWater.TAB.get().m_261235_()) items.add(stack.m_41720_());
        int at = items.indexOf(HardenedSpiritObsidian.ITEM.get());
        assertTrue(at >= 0);
        List<Item> set = new ArrayList<>();
        for (CondensedObsidianSet.Piece piece : CondensedObsidianSet.Piece.values()) set.add(CondensedObsidianSet.itemOf(piece));
        assertEquals(25, set.size());
        // The next 25 entries after the hardened obsidian must equal the set in enum order; any
        // other item between them fails.
        assertEquals(set, items.subList(at + 1, at + 26));
    }

    @Test
    void theDoorIsPlacedTwoHigh() {
        ServerLevel level = Game.overworld();
        // The ground block sits one below a fresh spot, and the player stands one block above it
        // and two blocks along z.
        BlockPos ground = Game.freshSpot().m_7495_();
        level.m_46597_(ground, Blocks.f_50652_.m_49966_());
        AirWorlds.put(player, level, ground.m_7918_(0, 1, 2));
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(CondensedObsidianSet.itemOf(CondensedObsidianSet.Piece.DOOR)));
        // The hit lands at the centre of the ground block's top face with Direction.UP, as a click
        // on top of that block would.
        player.m_21205_().m_41661_(new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(ground).m_82520_(0, 0.5, 0), Direction.UP, ground, false)));

        // The door's lower half is expected one block above the ground, and its upper half one
        // block higher.
        BlockPos door = ground.m_7494_();
        assertTrue(level.m_8055_(door).m_60713_(CondensedObsidianSet.blockOf(CondensedObsidianSet.Piece.DOOR)));
        assertEquals(DoubleBlockHalf.LOWER, level.m_8055_(door).m_61143_(DoorBlock.f_52730_));
        assertEquals(DoubleBlockHalf.UPPER, level.m_8055_(door.m_7494_()).m_61143_(DoorBlock.f_52730_));
    }
}
