/*
 * Posts a server-started event inside Space.awake and rebuilds the warm-up plan from the same
 * arrivals. After one tick the first chunk of the first region must hold a WARM ticket. After the
 * planned number of ticks, no chunk in any region may hold one.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStartedEvent;
import org.junit.jupiter.api.Test;

/** At the start the worlds of the map are made ready: the chunks round each arrival are held by a ticket while their region warms, then let go. */
class WarmWorldsTest {

    @Test
    void theChunksRoundAnArrivalAreHeldWhileTheirRegionWarmsThenLetGo() {
        Space.awake(() -> {
            MinecraftServer server = Game.host().server;
            MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
            // The rebuilt plan gives the regions and spots to check and, through Rules.ticks, how
            // long to wait.
            List<List<WarmWorlds.Rules.Spot>> plan = WarmWorlds.Rules.plan(WarmWorlds.arrivals(server, new ArrayList<>()));
            Game.host().tick(1);
            WarmWorlds.Rules.Spot first = plan.get(0).get(0);
            assertTrue(held(server, first), "the first chunk asked is held");
            Game.host().tick(WarmWorlds.Rules.ticks(plan, UniverseNumbers.warmChunksPerTick));
            for (List<WarmWorlds.Rules.Spot> region : plan) {
                for (WarmWorlds.Rules.Spot spot : region) assertFalse(held(server, spot), spot + " is let go once its region is ready");
            }
        });
    }

    /**
     * Finds the spot's level and chunk and reports whether that chunk's tickets include WARM.
     */
    private static boolean held(MinecraftServer server, WarmWorlds.Rules.Spot spot) {
        return UniverseDoors.levelOf(server, spot.world()).m_7726_().tickets(new ChunkPos(spot.chunkX(), spot.chunkZ()))
                .contains(WarmWorlds.WARM);
    }
}
