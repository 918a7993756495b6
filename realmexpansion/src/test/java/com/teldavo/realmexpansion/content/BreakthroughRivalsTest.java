/*
 * Checks which wandering cultivators answer a great breakthrough, and what the player is told.
 * Twenty-three cultivators are spawned in a row east of the player. The first twenty have
 * favourability -100 toward the player and the last three +100. BreakthroughAdmission.roll is then
 * called at the top of soul formation. The test expects between one and
 * BreakthroughRivals.Rules.MOST of the hostile ones to target the player, and none of the friendly
 * ones. It also expects a message giving that count.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.cultivation.BreakthroughAdmission;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;
import com.teldavo.cultivation.registry.ModEntities;
import com.teldavo.realmexpansion.Game;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** A great breakthrough draws the cultivators who bear the player a grudge; at most ten come, and he is told how many. */
class BreakthroughRivalsTest {
    private final ServerPlayer player = Game.player();

    @AfterEach
    void reset() {
        Cultivators.fresh(player);
        AirWorlds.home(player);
    }

    @Test
    void grudgingCultivatorsComeAndFriendsStay() {
        ServerLevel level = Game.overworld();
        BlockPos spot = AirWorlds.ground(level);
        AirWorlds.put(player, level, spot);
        List<WanderingCultivatorEntity> grudging = new ArrayList<>();
        List<WanderingCultivatorEntity> friends = new ArrayList<>();
        // Twenty grudging cultivators are more than the cap of ten, so a cap that did not hold
        // would show.
        for (int i = 0; i < 23; i++) {
            // Each one stands one block further east, starting five blocks from the spot and half
            // a block in on z.
            WanderingCultivatorEntity npc = Cultivators.spawn(ModEntities.WANDERING_CULTIVATOR.get(), level,
                    spot.m_123341_() + 5 + i, spot.m_123342_(), spot.m_123343_() + 0.5);
            npc.setFavorabilityToward(player, i < 20 ? -100 : 100);
            (i < 20 ? grudging : friends).add(npc);
        }
        CultivationData data = Cultivators.atTop(player, Realm.SOUL_FORMATION);
        // Messages are counted before the roll so only lines it sends are searched.
        int heard = player.receivedMessages().size();
        BreakthroughAdmission.roll(player, data, false);

        // A cultivator counts as having come when its target is the player.
        long come = grudging.stream().filter(npc -> npc.m_5448_() == player).count();
        assertTrue(come >= 1 && come <= BreakthroughRivals.Rules.MOST, "came " + come);
        assertTrue(friends.stream().noneMatch(npc -> npc.m_5448_() == player));
        List<Component> told = player.receivedMessages().subList(heard, player.receivedMessages().size());
        // The expected text is BreakthroughRivals.MESSAGE formatted with the same count the test
        // measured, so a count of 7 must be reported as 7.
        assertTrue(told.stream().anyMatch(m -> m.getString().equals(Game.text(BreakthroughRivals.MESSAGE, come))), told.toString());
    }
}
