/*
 * Builds sealed cobblestone rooms in the airless starglass world, with a two-block airlock frame
 * in an east wall, and checks how air moves when the player walks through it. Each test first
 * tells the mod the starglass air by inter-mod message. It then places the player in a room and
 * ticks so the room is found round him, and walks him east one block a tick. Clicking the frame
 * answers with a chat key, and told reads that key from the messages received since a saved count.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Walking out through an airlock frame carries a pocket of the room's air; venting it in the frame throws it away. */
class AirlockFrameTest {

    @BeforeAll
    static void boot() {
        Game.withSpace();
    }
    private static final String STARGLASS_AIR = "teldavo_realm_expansion:starglass 101325 oxygen 0.21 nitrogen 0.78";
    private final ServerPlayer player = Game.player();

    @AfterEach
    void home() {
        AirWorlds.home(player);
    }

    /**
     * True when any message received from index from onward reads as the key; callers save the
     * message count just before the act, so earlier messages can't satisfy the check.
     */
    private boolean told(int from, String key) {
        return player.receivedMessages().subList(from, player.receivedMessages().size()).stream()
                .anyMatch(m -> Game.says(m.getString(), key));
    }

    private void click(ServerLevel level, BlockPos frame) {
        BlockState state = level.m_8055_(frame);
        // Uses the block at frame with the main hand, as a hit on its west face, the side that
        // faces the room inside the box.
        state.m_60734_().m_6227_(state, level, frame, player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(frame), Direction.WEST, frame, false));
    }

    /** One tick walking one block east. */
    private void stepEast() {
        player.m_20334_(1.0, 0.0, 0.0);
        Game.host().tick(1);
    }

    @Test
    void ventingInTheFrameLetsThePocketOutOfTheRoom() {
        AirWorlds.tell(AirRooms.TELL_AIR, "teldavo_realm_expansion:starglass 101325 oxygen 0.21 nitrogen 0.78");
        ServerLevel level = AirWorlds.airless("starglass");
        BlockPos centre = Game.freshSpot().m_6630_(40);
        AirWorlds.box(level, centre, 3);
        // With half 3 the air reaches two blocks each way, so x + 3 is the east wall and y - 2 the
        // lowest air row; the frame fills that wall spot and the one above it, and the player
        // starts two blocks west of it.
        BlockPos feetFrame = centre.m_7918_(3, -2, 0);
        level.m_46597_(feetFrame, AirlockFrame.BLOCK.get().m_49966_());
        level.m_46597_(feetFrame.m_7494_(), AirlockFrame.BLOCK.get().m_49966_());
        AirWorlds.put(player, level, centre.m_7918_(1, -2, 0));
        Game.host().tick(80);
        AirRooms.Room room = AirRooms.existing(level).at(centre.m_123341_(), centre.m_123342_(), centre.m_123343_());
        assertNotNull(room, "the frame seals the wall");
        double before = room.oxygen;

        int heard = player.receivedMessages().size();
        click(level, feetFrame);
        // From x + 1 the player is not yet in the frame, so clicking only tells him to step in.
        assertTrue(told(heard, AirlockFrame.STEP_IN_KEY), "not in the frame yet");

        // Two one-block steps take him from x + 1 to x + 3, into the frame.
        stepEast();
        stepEast();
        heard = player.receivedMessages().size();
        click(level, feetFrame);
        assertTrue(told(heard, AirlockFrame.VENTED_KEY), "in the frame");
        stepEast();
        Game.host().tick(2);
        assertTrue(room.oxygen < before - 0.1, before + " -> " + room.oxygen);
    }

    @Test
    void passingCarriesAPocketIntoTheNextRoomAndABreachDrawsHimToTheHole() {
        AirWorlds.tell(AirRooms.TELL_AIR, STARGLASS_AIR);
        ServerLevel level = AirWorlds.airless("starglass");
        BlockPos centre = Game.freshSpot().m_6630_(40);
        // The next box is six blocks east, so its west wall (next - 3) is the centre box's east
        // wall (centre + 3), and the frame stands in the wall both rooms share.
        BlockPos next = centre.m_7918_(6, 0, 0);
        AirWorlds.box(level, centre, 3);
        AirWorlds.box(level, next, 3);
        BlockPos feetFrame = centre.m_7918_(3, -2, 0);
        level.m_46597_(feetFrame, AirlockFrame.BLOCK.get().m_49966_());
        level.m_46597_(feetFrame.m_7494_(), AirlockFrame.BLOCK.get().m_49966_());
        AirWorlds.put(player, level, next.m_7495_()); // each room is found round a player in it
        Game.host().tick(80);
        AirWorlds.put(player, level, centre.m_7918_(1, -2, 0));
        Game.host().tick(80);
        AirRooms.World world = AirRooms.existing(level);
        AirRooms.Room from = world.at(centre.m_123341_(), centre.m_123342_(), centre.m_123343_());
        AirRooms.Room into = world.at(next.m_123341_(), next.m_123342_(), next.m_123343_());
        assertNotNull(into, "the frame seals the shared wall");
        double fromBefore = from.oxygen;
        double intoBefore = into.oxygen;

        // Three steps take him from x + 1 through the frame at x + 3 to x + 4, inside the next
        // room; zeroing his velocity keeps him there while two ticks pass.
        for (int i = 0; i < 3; i++) stepEast();
        player.m_20256_(Vec3.f_82478_);
        Game.host().tick(2);
        assertTrue(from.oxygen < fromBefore - 0.1 && into.oxygen > intoBefore + 0.1,
                fromBefore + " -> " + from.oxygen + ", " + intoBefore + " -> " + into.oxygen);

        BlockPos hole = next.m_7918_(3, -2, 0);
        // The next room's east wall is broken to outside air told at a far lower pressure; the
        // finally tells the normal starglass air again even if a check fails.
        AirWorlds.tell(AirRooms.TELL_AIR, "teldavo_realm_expansion:starglass 1000 oxygen 0.21 nitrogen 0.78"); // thin air outside
        try {
            // The break event is posted before the block is cleared, so the mod sees a player's
            // break; then the loop waits up to 60 ticks for the room to be marked breached.
            MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, hole, level.m_8055_(hole), player));
            level.m_46597_(hole, Blocks.f_50016_.m_49966_());
            for (int i = 0; i < 60 && !into.breached; i++) Game.host().tick(1);
            player.m_20256_(Vec3.f_82478_);
            Game.host().tick(1);
            assertTrue(player.m_20184_().f_82479_ > 0, "drawn east, to the hole: " + player.m_20184_());
        } finally {
            AirWorlds.tell(AirRooms.TELL_AIR, STARGLASS_AIR);
        }
    }
}
