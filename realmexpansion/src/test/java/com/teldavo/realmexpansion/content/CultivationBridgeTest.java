/*
 * Checks that a room whose air carries qi-dissolving miasma drains a cultivator's qi and sends him
 * a message about it. The wildheart level's air mix is set, a boxed room is built in that level,
 * and a Foundation Building cultivator with full qi is placed inside it. After a hundred ticks his
 * qi must have dropped, and a message carrying the miasma key must have arrived after the count
 * taken before the move.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.realmexpansion.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Qi-dissolving miasma in a room's air drains the cultivator's qi through the bridge, and tells him so. */
class CultivationBridgeTest {

    /**
     * Boots the shared game once for the class, before any instance exists, so the player field
     * below can read it.
     */
    @BeforeAll
    static void boot() {
        Game.withSpace();
    }
    private final ServerPlayer player = Game.player();

    /**
     * Returns the player to a new cultivator at home after each test, so neither the miasma room
     * nor the realm carries over.
     */
    @AfterEach
    void reset() {
        Cultivators.fresh(player);
        AirWorlds.home(player);
    }

    @Test
    void miasmaInTheRoomDissolvesQi() {
        // Sets the wildheart level's air; the 0.01 miasma share is the only part of this mix the
        // assertions depend on.
        AirWorlds.tell(AirRooms.TELL_AIR, "teldavo_realm_expansion:wildheart 101325 oxygen 0.21 nitrogen 0.78 qi_dissolving_miasma 0.01");
        ServerLevel level = AirWorlds.airless("wildheart");
        BlockPos centre = Game.freshSpot().m_6630_(40);
        AirWorlds.box(level, centre, 3);
        CultivationData data = Cultivators.at(player, Realm.FOUNDATION_BUILDING, SubStage.EARLY);
        data.setCurrentQi(data.getMaxQi());
        long full = data.getCurrentQi();
        // The message count is taken before the move, so the search below only covers messages
        // sent during the hundred ticks.
        int heard = player.receivedMessages().size();
        AirWorlds.put(player, level, centre.m_7495_());
        Game.host().tick(100);

        // The failure text shows the qi before and after the ticks, in the form full -> remaining.
        assertTrue(data.getCurrentQi() < full, full + " -> " + data.getCurrentQi());
        assertTrue(player.receivedMessages().subList(heard, player.receivedMessages().size()).stream()
                .anyMatch(m -> Game.says(m.getString(), AirRooms.QI_DISSOLVING_KEY)));
    }
}
