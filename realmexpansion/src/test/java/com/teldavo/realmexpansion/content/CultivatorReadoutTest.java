/*
 * Checks that the readout held by the client follows the server's breakthrough chance and failure
 * count. Ticks run in steps of 21, one more than a second's 20, so each step includes at least one
 * once-a-second send. The client's odds are compared with BreakthroughChance.total at a tolerance
 * of 1e-9, first after the cultivator is set and again after two failures are added.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.teldavo.cultivation.cultivation.BreakthroughChance;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.realmexpansion.Game;
import com.teldavo.realmexpansion.client.CultivatorReadoutClient;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Once a second the client is sent the cultivator's readout, when it changed. */
class CultivatorReadoutTest {
    private final ServerPlayer player = Game.player();

    @BeforeEach
    void stand() {
        AirWorlds.home(player);
    }

    @AfterEach
    void reset() {
        Cultivators.fresh(player);
        // Twenty-one ticks after the reset let one send pass, so the client's readout holds the
        // fresh cultivator before the next test starts.
        Game.host().tick(21);
    }

    @Test
    void theClientHearsTheChanceAndHearsItChange() {
        CultivationData data = Cultivators.atTop(player, Realm.SOUL_FORMATION);
        data.setSubStage(SubStage.EARLY);
        Game.host().tick(21);
        assertEquals(BreakthroughChance.total(data, false), CultivatorReadoutClient.odds(false).total(), 1e-9);

        // Two failures change the chance, so the next send should carry both the new total and a
        // failure count of 2.
        data.progression().addFailure();
        data.progression().addFailure();
        Game.host().tick(21);
        assertEquals(BreakthroughChance.total(data, false), CultivatorReadoutClient.odds(false).total(), 1e-9);
        assertEquals(2, CultivatorReadoutClient.odds(false).failures());
    }
}
