/*
 * Strikes a dry player with a tribulation bolt and then a player standing in mid-grade spiritual
 * water. The wet hit must cost seventy percent of the dry one, and the struck player must not be
 * pushed.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.event.TribulationHandler;
import com.teldavo.realmexpansion.Game;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** Weathering a tribulation bolt in spiritual water: the grade softens the blow, and the bolt does not knock back. */
class TribulationShelterTest {

    @Test
    void spiritualWaterSoftensTheBoltAndHoldsTheBodyStill() {
        ServerPlayer dry = MortalActs.freshPlayer();
        float dryFull = dry.m_21223_();
        TribulationHandler.spawnTribulationBolt(dry.m_284548_(), dry, 10.0F);
        // The dry loss is the baseline. If health drops from 20 to 12, the loss is 8, and mid
        // water must then cost 8 × 0.7 = 5.6, within a thousandth.
        float whole = dryFull - dry.m_21223_();
        assertTrue(whole > 0);

        ServerPlayer player = MortalActs.freshPlayer();
        player.m_284548_().m_7731_(player.m_20183_(), SpiritualWater.set(WaterGrade.MID).block().get().m_49966_(), 3);
        float full = player.m_21223_();
        TribulationHandler.spawnTribulationBolt(player.m_284548_(), player, 10.0F);
        assertEquals(whole * (1.0F - 0.30F), full - player.m_21223_(), 1e-3, "mid water takes three tenths");

        player.m_20256_(Vec3.f_82478_);
        player.m_147240_(1.0, 1.0, 0.0);
        assertEquals(Vec3.f_82478_, player.m_20184_(), "no knockback in the tick it was struck");
        MortalActs.playerAt(Game.overworld(), Game.freshSpot());
    }
}
