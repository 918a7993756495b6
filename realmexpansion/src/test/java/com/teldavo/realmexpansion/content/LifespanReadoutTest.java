/*
 * Sets a player to Golden Core and waits just past one readout interval. The client-side readout
 * must then hold the lifespan known, with the realm's ordinal, the cap reported by LifespanHelper
 * and the realm's base years, and must split it into at least one part.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.LifespanHelper;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.realmexpansion.Game;
import com.teldavo.realmexpansion.client.CultivatorReadoutClient;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** The player's lifespan, split into its parts, reaches his client with the cultivator readout. */
class LifespanReadoutTest {

    @Test
    void theClientHearsTheLifespanCapAndItsParts() {
        ServerPlayer player = PlayerActs.playerAt(Game.freshSpot());
        CultivationData data = PlayerActs.freshData(player);
        data.setRealm(Realm.GOLDEN_CORE);
        // LOOK_EVERY_TICKS + 1 guarantees at least one readout has been sent since the realm was
        // set.
        Game.host().tick(CultivatorReadout.LOOK_EVERY_TICKS + 1);
        LifespanReadout.Rules.Life life = CultivatorReadoutClient.life();
        assertTrue(life.known());
        assertEquals(Realm.GOLDEN_CORE.ordinal(), life.realm());
        // The cap is compared against LifespanHelper's own figure, so client and server must agree
        // on the same number.
        assertEquals(LifespanHelper.lifespanCap(data), life.cap());
        assertEquals(Realm.GOLDEN_CORE.baseLifespan(), life.realmYears());
        // Each non-empty list of parts shows that the lifespan was broken into its pieces for
        // display.
        assertTrue(!CultivatorReadoutClient.lifeParts(life).isEmpty());
    }
}
