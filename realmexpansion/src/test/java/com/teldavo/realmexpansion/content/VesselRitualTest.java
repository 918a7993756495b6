/*
 * Checks the ritual that turns a carried bucket into a vessel, for two grades. A high water bucket
 * becomes a vessel holding one bucket of high water after a single beat and sends the completion
 * message. A low water bucket only records its ritual start. Once that start is pushed back by the
 * full duration, the next beat turns it too.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** A bucket of spiritual water carried long enough becomes a spiritual vessel holding that water; high water at once. */
class VesselRitualTest {

    private static ItemStack bucket(WaterGrade grade) {
        return new ItemStack(SpiritualWater.set(grade).bucket().get());
    }

    @Test
    void aCarriedBucketBecomesAVesselOfItsWater() {
        ServerPlayer player = MortalActs.freshPlayer();
        player.m_150109_().m_36054_(bucket(WaterGrade.HIGH));
        int before = player.receivedMessages().size();
        Game.host().tick(VesselRitual.BEAT);
        // Slot 0 is read because the inventory held nothing before the bucket was added.
        ItemStack vessel = player.m_150109_().m_8020_(0);
        assertSame(SpiritualVessel.of(VesselRitual.BECOMES).get(), vessel.m_41720_(), "high water turns at once");
        assertEquals(VesselClock.ONE_BUCKET, SpiritualVesselItem.contents(vessel).getAmount());
        assertSame(WaterGrade.HIGH, SpiritualWater.tierOf(SpiritualVesselItem.contents(vessel).getFluid()));
        assertTrue(MortalActs.toldSince(player, before).contains(Game.text("message.teldavo_realm_expansion.vessel_ritual.complete")));

        player.m_150109_().m_6211_();
        player.m_150109_().m_36054_(bucket(WaterGrade.LOW));
        Game.host().tick(VesselRitual.BEAT);
        ItemStack low = player.m_150109_().m_8020_(0);
        assertTrue(VesselRitual.ritualSince(low) > 0, "low water starts its four days");
        // Setting the stored start RITUAL_DURATION ticks before now makes the elapsed time exactly
        // one full ritual, so the next beat should finish it without waiting.
        low.m_41783_().m_128356_(VesselRitual.TAG_RITUAL_SINCE, Game.overworld().m_46467_() - VesselRitual.RITUAL_DURATION);
        Game.host().tick(VesselRitual.BEAT);
        assertSame(SpiritualVessel.of(VesselRitual.BECOMES).get(), player.m_150109_().m_8020_(0).m_41720_(), "four days carried");
        player.m_150109_().m_6211_();
    }
}
