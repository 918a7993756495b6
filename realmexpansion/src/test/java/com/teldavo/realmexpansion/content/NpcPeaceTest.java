/*
 * Checks that a meditator keeps the peace. A cultivator with the lowest favour toward the player
 * stands three blocks off, and a second one sits on a seat entity five blocks off. Targeting the
 * player must succeed before the second cultivator is seated and be refused after. `finally`
 * dismounts the meditator and discards all three entities.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.teldavo.cultivation.entity.SeatEntity;
import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;
import com.teldavo.realmexpansion.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** Near a cultivator meditating on a cushion, no cultivator picks a fight. */
class NpcPeaceTest {

    @Test
    void aMeditatorKeepsThePeaceAroundHim() {
        ServerLevel level = Game.overworld();
        BlockPos spot = Game.freshSpot();
        ServerPlayer player = PlayerActs.playerAt(spot);
        WanderingCultivatorEntity angry = PlayerActs.cultivator(level, spot.m_7918_(3, 0, 0));
        // Sets his favour to the lowest value, -`FAVOR_LIMIT`, so that he has reason to attack.
        angry.setFavorabilityToward(player, -WanderingCultivatorEntity.FAVOR_LIMIT);
        level.m_7967_(angry);
        WanderingCultivatorEntity meditator = PlayerActs.cultivator(level, spot.m_7918_(5, 0, 0));
        level.m_7967_(meditator);
        SeatEntity cushion = new SeatEntity(level, spot.m_7918_(5, 0, 0));
        level.m_7967_(cushion);
        try {
            angry.setTarget(player);
            assertEquals(player, angry.m_5448_(), "without peace he attacks");
            // The target is cleared so that the second check cannot pass on the target left from
            // the first.
            angry.setTarget(null);
            // Seats the meditator on the seat entity; the peace depends on this seating, since he
            // stood at the same spot before.
            meditator.m_7998_(cushion, true);
            angry.setTarget(player);
            assertNull(angry.m_5448_(), "beside a meditator he holds back");
        } finally {
            meditator.m_8127_();
            angry.m_146870_();
            meditator.m_146870_();
            cushion.m_146870_();
        }
    }
}
