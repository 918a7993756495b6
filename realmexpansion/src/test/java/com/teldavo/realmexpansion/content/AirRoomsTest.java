package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Sealed rooms in a world told to be airless keep their own air, and the player is shown it. */
class AirRoomsTest {

    @BeforeAll
    static void boot() {
        Game.withSpace();
    }
    private final ServerPlayer player = Game.player();

    @AfterEach
    void home() {
        AirWorlds.home(player);
    }

    @Test
    void aSealedRoomIsFoundAndItsAirShownOutsideNone() {
        ServerLevel level = AirWorlds.airless("sporemoor");
        BlockPos centre = Game.freshSpot().m_6630_(40);
        AirWorlds.put(player, level, centre.m_6630_(30));
        Game.host().tick(20);
        assertEquals(List.of("overlay.teldavo_realm_expansion.air.void"), AirWorlds.airLines(), "outside any room");

        AirWorlds.box(level, centre, 3);
        AirWorlds.put(player, level, centre.m_7495_());
        Game.host().tick(80);
        // the room was closed in vacuum, so it holds none
        assertEquals(List.of("overlay.teldavo_realm_expansion.air.plain.airless"), AirWorlds.airLines());

        // space asleep: back in the overworld, out of the rooms' reach, the line goes
        AirWorlds.home(player);
        Game.host().tick(100);
        assertEquals(List.of(), AirWorlds.airLines(), "no air line outside the told world");
    }

    @Test
    void aBrokenWallIsRemeasuredAtOnceAndTheRoomLeaks() {
        ServerLevel level = AirWorlds.airless("sporemoor");
        BlockPos centre = Game.freshSpot().m_6630_(40);
        AirWorlds.box(level, centre, 3);
        AirWorlds.put(player, level, centre.m_7495_());
        Game.host().tick(80);

        BlockPos wall = centre.m_7918_(3, 0, 0);
        MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, wall, level.m_8055_(wall), player));
        level.m_46597_(wall, Blocks.f_50016_.m_49966_());
        Game.host().tick(60);
        // long before the thirty-second recheck
        assertEquals(List.of("overlay.teldavo_realm_expansion.air.plain.breach"), AirWorlds.airLines());
    }

    @Test
    void aWallAcrossARoomLeavesTheNookItCutsOffItsShareOfTheAir() {
        String air = "teldavo_realm_expansion:starglass 101325 oxygen 0.21 nitrogen 0.78 carbon_dioxide 0.0004";
        AirWorlds.tell(AirRooms.TELL_AIR, air);
        ServerLevel level = AirWorlds.airless("starglass");
        BlockPos centre = Game.freshSpot().m_6630_(40);
        AirWorlds.box(level, centre, 3);
        AirWorlds.put(player, level, centre.m_7918_(-2, -2, 0));
        Game.host().tick(80);
        AirWorlds.tell(AirRooms.TELL_AIR, "teldavo_realm_expansion:starglass 0"); // vacuum outside now
        try {
            // a wall fills all of the room but one slab and a nook in the far corner, where the player goes
            BlockPos nook = centre.m_7918_(2, -2, 2);
            for (BlockPos at : BlockPos.m_121940_(centre.m_7918_(-1, -2, -2), centre.m_7918_(2, 2, 2))) {
                if (!at.equals(nook) && !at.equals(nook.m_7494_())) level.m_46597_(at, Blocks.f_50652_.m_49966_());
            }
            AirWorlds.put(player, level, nook);
            MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, centre, level.m_8055_(centre), player));
            Game.host().tick(60);
            // the nook is handed the air of all the room the slab lost, far more than its two cells hold
            assertEquals(List.of("overlay.teldavo_realm_expansion.air.plain.straining"), AirWorlds.airLines());
        } finally {
            AirWorlds.tell(AirRooms.TELL_AIR, air);
        }
    }

    @Test
    void aWorldToldItsAirFillsNewRoomsWithIt() {
        AirWorlds.tell(AirRooms.TELL_AIR, "teldavo_realm_expansion:starglass 101325 oxygen 0.21 nitrogen 0.78 carbon_dioxide 0.0004");
        AirWorlds.tell(AirRooms.TELL_AIR, "teldavo_realm_expansion:starglass nonsense");
        ServerLevel level = AirWorlds.airless("starglass");
        BlockPos centre = Game.freshSpot().m_6630_(40);
        AirWorlds.box(level, centre, 3);
        AirWorlds.put(player, level, centre.m_7495_());
        Game.host().tick(80);
        assertEquals(List.of("overlay.teldavo_realm_expansion.air.plain.pressure"), AirWorlds.airLines(),
                "a bad message leaves the told air in place: a full atmosphere, pressurized");
    }
}
