/*
 * Drives the cultivation mod's breakthrough completion twice. The first goes from the last layer
 * of foundation building into golden core: health goes back to its maximum, food to 20 and the
 * renewal message is sent. The second is a stage change inside golden core: the lowered health has
 * to stay at 3 and no renewal message may come.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.cultivation.event.TribulationHandler;
import com.teldavo.realmexpansion.Game;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** Reaching a new great realm renews the body: full health and food, and the player is told. */
class GreatRealmsTest {
    private static final String RENEWED = "message.teldavo_realm_expansion.body_renewal";

    @Test
    void aGreatRealmRenewsTheBodyAndAStageDoesNot() {
        ServerPlayer player = PlayerActs.playerAt(Game.freshSpot());
        CultivationData data = PlayerActs.freshData(player);
        PlayerActs.lastLayerOf(data, Realm.FOUNDATION_BUILDING);
        player.m_21153_(3.0F);
        player.m_36324_().m_38705_(4);
        // Counting the messages before each breakthrough lets toldSince look only at lines that
        // breakthrough sent.
        int before = player.receivedMessages().size();

        TribulationHandler.completeBreakthrough(player, data, Realm.FOUNDATION_BUILDING, SubStage.PEAK, true, false);

        assertEquals(Realm.GOLDEN_CORE, data.getRealm());
        assertEquals(player.m_21233_(), player.m_21223_());
        assertEquals(20, player.m_36324_().m_38702_());
        assertTrue(PlayerActs.toldSince(player, before).contains(Game.text(RENEWED)));

        // Health is lowered again so that a wrong renewal would show up as a change from 3.
        player.m_21153_(3.0F);
        before = player.receivedMessages().size();
        TribulationHandler.completeBreakthrough(player, data, Realm.GOLDEN_CORE, SubStage.EARLY, false, false);
        assertEquals(Realm.GOLDEN_CORE, data.getRealm());
        assertEquals(3.0F, player.m_21223_());
        assertFalse(PlayerActs.toldSince(player, before).contains(Game.text(RENEWED)));
    }
}
