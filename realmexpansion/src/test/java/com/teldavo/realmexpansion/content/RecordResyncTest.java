package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.teldavo.cultivation.cultivation.CultivationCapability;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.realmexpansion.Game;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** When the config is read again, every player's cultivation record is sent to his client once more. */
class RecordResyncTest {

    @Test
    void aConfigReloadResendsTheRecords() throws Exception {
        ServerPlayer player = PlayerActs.playerAt(Game.freshSpot());
        CultivationData data = PlayerActs.freshData(player);
        data.setRealm(Realm.NASCENT_SOUL); // changed on the server without a sync
        CultivationData seen = CultivationCapability.get(Minecraft.m_91087_().f_91074_).orElseThrow();
        seen.setRealm(Realm.MORTAL); // the client's copy is behind
        try (AutoCloseable reload = PlayerActs.setting("glowNearBlocks", 11)) {
            Game.host().tick(1);
            assertEquals(Realm.NASCENT_SOUL, seen.getRealm());
        }
    }
}
