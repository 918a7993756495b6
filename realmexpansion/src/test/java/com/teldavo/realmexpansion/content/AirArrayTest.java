/*
 * Checks that an air array placed in the wall of a sealed room in an airless world makes the room
 * breathable when fed stones and water through its menu, and does nothing without water.
 * roomWithArray builds the room, puts the shared player inside and uses the array block from
 * within to open its menu; each test then moves items from inventory slots 0 and 1 into it by
 * quick-move and ticks. The after-each hook undoes what a test leaves on the player and sends them
 * home.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.registry.ModItems;
import com.teldavo.realmexpansion.Game;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** An air array in a room's wall, fed by the player through its menu, fills the room with air. */
class AirArrayTest {

    /**
     * Runs Game.withSpace once before any test so the airless worlds used here exist.
     */
    @BeforeAll
    static void boot() {
        Game.withSpace();
    }
    private final ServerPlayer player = Game.player();

    @AfterEach
    void home() {
        // Resets the field roomWithArray reads the open menu from, so one test's array menu does
        // not remain open into the next.
        player.f_36096_ = player.f_36095_;
        player.m_150109_().m_6211_();
        AirWorlds.home(player);
    }

    /** A sealed room with an array in its east wall and the player inside; the player opens the array's menu. */
    private AirArray.ArrayMenu roomWithArray(ServerLevel level, BlockPos centre) {
        AirWorlds.box(level, centre, 3);
        // The room's radius is 3, so offset 3 east lands in the wall itself and the array replaces
        // a wall block.
        BlockPos at = centre.m_7918_(3, 0, 0);
        level.m_46597_(at, AirArray.BLOCK.get().m_49966_());
        AirWorlds.put(player, level, centre.m_7495_());
        BlockState state = level.m_8055_(at);
        // The hit is on the array's west face, the side facing into the room, as a player standing
        // inside would use it.
        state.m_60734_().m_6227_(state, level, at, player, InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(at.m_123341_(), at.m_123342_() + 0.5, at.m_123343_() + 0.5), Direction.WEST, at, false));
        // Fails the test unless using the block left an ArrayMenu open on the player.
        return assertInstanceOf(AirArray.ArrayMenu.class, player.f_36096_);
    }

    @Test
    void stonesAndWaterShiftClickedInMakeTheRoomBreathable() {
        ServerLevel level = AirWorlds.airless("sporemoor");
        BlockPos centre = Game.freshSpot().m_6630_(40);
        AirArray.ArrayMenu menu = roomWithArray(level, centre);
        player.m_150109_().m_6836_(0, new ItemStack(ModItems.LOW_SPIRIT_STONE.get(), 4));
        player.m_150109_().m_6836_(1, new ItemStack(Items.f_42447_));
        // The test expects menu slots 31 and 32 to hold the player's inventory slots 0 and 1, as
        // the next assertion checks by finding both empty.
        menu.m_7648_(player, 31);
        menu.m_7648_(player, 32);
        assertTrue(player.m_150109_().m_8020_(0).m_41619_() && player.m_150109_().m_8020_(1).m_41619_(), "both went into the array");

        // Two hundred ticks give the array time to burn a stone and turn the water into air.
        Game.host().tick(200);
        assertTrue(level.m_8055_(centre.m_7918_(3, 0, 0)).m_61143_(AirArray.ArrayBlock.LIT), "lit while it makes oxygen");
        assertEquals(Items.f_42446_, menu.f_38839_.get(AirArray.Rules.BUCKETS).m_7993_().m_41720_(), "the bucket comes back empty");
        List<String> air = AirWorlds.airLines();
        // The first air line must exist and end in neither airless nor void, so the room now holds
        // air.
        assertFalse(air.isEmpty() || air.get(0).endsWith("airless") || air.get(0).endsWith("void"), air.toString());
    }

    @Test
    void withoutWaterTheArrayMakesNothingAndSaysSo() {
        ServerLevel level = AirWorlds.airless("sporemoor");
        BlockPos centre = Game.freshSpot().m_6630_(40);
        AirArray.ArrayMenu menu = roomWithArray(level, centre);
        player.m_150109_().m_6836_(0, new ItemStack(ModItems.LOW_SPIRIT_STONE.get(), 4));
        player.m_150109_().m_6836_(1, new ItemStack(Items.f_42455_));
        menu.m_7648_(player, 31);
        menu.m_7648_(player, 32);
        // Quick-move must refuse the milk, leaving it in slot 1.
        assertEquals(Items.f_42455_, player.m_150109_().m_8020_(1).m_41720_(), "milk is no water for the drum");

        Game.host().tick(100);
        assertFalse(level.m_8055_(centre.m_7918_(3, 0, 0)).m_61143_(AirArray.ArrayBlock.LIT));
        assertEquals(AirArray.Rules.NO_WATER, menu.oxygenState());
        // All four stones stay in their slot, so stones are spent only when there is water.
        assertEquals(4, menu.f_38839_.get(AirArray.Rules.STONES).m_7993_().m_41613_(), "no stone is burnt without water");
        assertEquals(List.of("overlay.teldavo_realm_expansion.air.plain.airless"), AirWorlds.airLines());
    }
}
