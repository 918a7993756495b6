/*
 * Checks that a gauge inside a sealed room reports it sealed with oxygen, then breached once the
 * roof is opened. The world is first told its air, so the room closes with that air in it.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A gauge on a room's wall shows whether the room holds and what air is in it. */
class AirGaugeTest {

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
    void aGaugeInARoomShowsItSealedThenBreached() {
        // The told air is a dimension, a pressure, then gas and fraction pairs; the oxygen in it
        // is what lets shownOxygen be above zero.
        AirWorlds.tell(AirRooms.TELL_AIR, "teldavo_realm_expansion:starglass 101325 oxygen 0.21 nitrogen 0.78");
        ServerLevel level = AirWorlds.airless("starglass");
        BlockPos centre = Game.freshSpot().m_6630_(40);
        AirWorlds.box(level, centre, 3);
        // The room's walls are at offset 3, so offset 2 is inside against the east wall, facing
        // west into the room.
        BlockPos at = centre.m_7918_(2, 0, 0);
        level.m_46597_(at, AirGauge.BLOCK.get().m_49966_().m_61124_(AirGauge.GaugeBlock.FACING, Direction.WEST));
        AirWorlds.put(player, level, centre.m_7495_());
        Game.host().tick(100);

        AirGauge.GaugeEntity gauge = assertInstanceOf(AirGauge.GaugeEntity.class, level.m_7702_(at));
        assertEquals(AirGauge.Rules.SEALED, gauge.shownState());
        assertTrue(gauge.shownOxygen() > 0, "oxygen " + gauge.shownOxygen());

        // No break event is posted here, so the hole in the roof is found only at the periodic
        // recheck; eight hundred ticks leave time for one.
        level.m_46597_(centre.m_7918_(0, 3, 0), Blocks.f_50016_.m_49966_());
        Game.host().tick(800);
        assertEquals(AirGauge.Rules.BREACHED, gauge.shownState(), "a hole in the roof, found at the next recheck");
    }
}
