/*
 * Checks that a gauge standing in the open reports the world's own air: Earth's mix in the
 * overworld, and the told mix in a world another mod has told its air.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.teldavo.realmexpansion.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A gauge in the open shows the world's own air: Earth's by default, the told air where another mod told it. */
class AirMakeupTest {

    @BeforeAll
    static void boot() {
        Game.withSpace();
    }

    /**
     * Places an upward-facing gauge two blocks above a fresh spot, waits twenty ticks for a
     * reading, and casts the block entity found there.
     */
    private static AirGauge.GaugeEntity gaugeInTheOpen(ServerLevel level) {
        BlockPos at = Game.freshSpot().m_6630_(2);
        level.m_46597_(at, AirGauge.BLOCK.get().m_49966_().m_61124_(AirGauge.GaugeBlock.FACING, Direction.UP));
        Game.host().tick(20);
        return (AirGauge.GaugeEntity) level.m_7702_(at);
    }

    @Test
    void openAirIsEarthsUnlessAnotherModToldTheWorldsAir() {
        AirGauge.GaugeEntity earth = gaugeInTheOpen(Game.overworld());
        assertEquals(AirGauge.Rules.OPEN, earth.shownState());
        assertEquals(208_924, earth.shownGases().m_128451_("oxygen"));
        assertEquals(778_841, earth.shownGases().m_128451_("nitrogen"));

        AirWorlds.tell(AirRooms.TELL_AIR, "teldavo_realm_expansion:ashfall 50000 carbon_dioxide 0.95 nitrogen 0.05");
        AirGauge.GaugeEntity ashfall = gaugeInTheOpen(AirWorlds.level("ashfall"));
        // Gas fractions are shown as parts per million: the told 0.95 reads as 950_000.
        assertEquals(950_000, ashfall.shownGases().m_128451_("carbon_dioxide"));
        // A gas not told is absent, not shown as zero.
        assertFalse(ashfall.shownGases().m_128441_("oxygen"), "no oxygen was told");
    }
}
