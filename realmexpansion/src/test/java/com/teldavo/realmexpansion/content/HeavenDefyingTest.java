package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.cultivation.BreakthroughAdmission;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.cultivation.event.TribulationHandler;
import com.teldavo.realmexpansion.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

/** A great realm won against odds of ten in a hundred or less is told to the whole server, in red. */
class HeavenDefyingTest {
    private static final String TOLD = "message.teldavo_realm_expansion.heaven_defying";

    /** A mahayana at his peak: sixteen in a hundred, ten fewer in the Nether. */
    private static CultivationData longShot(ServerPlayer player) {
        CultivationData data = PlayerActs.freshData(player);
        PlayerActs.lastLayerOf(data, Realm.MAHAYANA);
        return data;
    }

    /** Rolls until the base mod's roll is won (the odds are a few in a hundred), each roll on the same data. */
    private static void winRoll(ServerPlayer player, CultivationData data) {
        CompoundTag start = data.serializeNBT();
        for (int i = 0; i < 5000; i++) {
            data.deserializeNBT(start);
            if (BreakthroughAdmission.roll(player, data, false)) return;
        }
        throw new AssertionError("the roll was never won");
    }

    @Test
    void aLongShotRealmIsToldToAllAndAnOrdinaryOneIsNot() {
        ServerPlayer player = PlayerActs.playerAt(Game.freshSpot());
        ServerLevel nether = Game.host().server.m_129880_(Level.f_46429_);
        BlockPos spot = Game.freshSpot();
        player.m_8999_(nether, spot.m_123341_() + 0.5, spot.m_123342_(), spot.m_123343_() + 0.5, 0.0F, 0.0F);
        try {
            CultivationData data = longShot(player);
            winRoll(player, data);
            int before = player.receivedMessages().size();
            TribulationHandler.completeBreakthrough(player, data, Realm.MAHAYANA, SubStage.PEAK, true, false);
            assertTrue(PlayerActs.toldSince(player, before).stream().anyMatch(line -> Game.says(line, TOLD)),
                    PlayerActs.toldSince(player, before).toString());
        } finally {
            PlayerActs.playerAt(Game.freshSpot());
        }

        CultivationData data = longShot(player);
        winRoll(player, data);
        int before = player.receivedMessages().size();
        TribulationHandler.completeBreakthrough(player, data, Realm.MAHAYANA, SubStage.PEAK, true, false);
        assertFalse(PlayerActs.toldSince(player, before).stream().anyMatch(line -> Game.says(line, TOLD)),
                "out of the nether the odds are above ten in a hundred");
    }
}
