/*
 * Puts a Qi Refining player on a row of cobblestone with a shulker three blocks east and rolls a
 * breakthrough twice. The first roll comes with no fight, so no burst message may come. The second
 * comes after the shulker has hurt him, and must send the message and push the shulker east, away
 * from him. told scans the messages received since a saved count for the burst message.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.cultivation.BreakthroughAdmission;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.realmexpansion.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Shulker;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** A breakthrough tried in the middle of a fight throws the foes back. */
class BattleBurstTest {
    private final ServerPlayer player = Game.player();

    @AfterEach
    void reset() {
        Cultivators.fresh(player);
        AirWorlds.home(player);
    }

    private boolean told(int from) {
        return player.receivedMessages().subList(from, player.receivedMessages().size()).stream()
                .anyMatch(m -> Game.says(m.getString(), BattleBurst.MESSAGE));
    }

    @Test
    void aRollInAFightKnocksTheFoeAwayButNotOutOfIt() {
        ServerLevel level = Game.overworld();
        BlockPos spot = Game.freshSpot();
        // A five-block floor eastward holds both the player at x and the shulker at x + 3.
        for (int x = 0; x <= 4; x++) level.m_46597_(spot.m_7918_(x, -1, 0), Blocks.f_50652_.m_49966_());
        AirWorlds.put(player, level, spot);
        Shulker foe = Cultivators.spawn(EntityType.f_20521_, level, spot.m_123341_() + 3.5, spot.m_123342_(), spot.m_123343_() + 0.5);
        CultivationData data = Cultivators.at(player, Realm.QI_REFINING, SubStage.EARLY);

        Game.host().tick(120);
        int heard = player.receivedMessages().size();
        BreakthroughAdmission.roll(player, data, false);
        assertFalse(told(heard), "no fight, no burst");

        // One point of mob attack damage from the shulker puts the player in a fight with it.
        player.m_6469_(level.m_269111_().m_269333_(foe), 1.0F);
        heard = player.receivedMessages().size();
        BreakthroughAdmission.roll(player, data, false);
        assertTrue(told(heard));
        assertTrue(foe.m_20184_().f_82479_ > 0.1, "pushed east, away from the player: " + foe.m_20184_());
    }
}
