/*
 * Drives a Nascent Soul peak player through the breakthrough key into a tribulation on inferior
 * spiritual grass. It then ticks the game until the storm ends and checks the new realm, the
 * messages, each bolt's damage and the cultivation record. A static listener on the Forge event
 * bus adds the amount of every tribulation hit on the test player to STRUCK, but only while the
 * watching flag is set. The player's health is raised to 1000 for the storm and set back to 20
 * afterwards, and the class resets him to a fresh mortal after its tests.
 */
package com.teldavo.realmexpansion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.cultivation.event.TribulationHandler;
import com.teldavo.realmexpansion.content.BoltColours;
import com.teldavo.realmexpansion.content.CultivationRecord;
import com.teldavo.realmexpansion.content.SpiritualLand;
import com.teldavo.realmexpansion.content.TribulationGround;
import com.teldavo.realmexpansion.content.WaterGrade;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** A great realm's tribulation, from the breakthrough key to its end, with the mixins on the base mod's storm. */
class TribulationTest {

    @AfterAll
    static void mortalAgain() {
        LayerBreakthroughTest.freshMortal();
    }

    /** The bolt damage the player takes while a storm runs in this test. */
    private static final List<Float> STRUCK = new ArrayList<>();
    /**
     * Gates the listener. It is true only around this test's storm, so STRUCK holds just that
     * storm's hits.
     */
    private static volatile boolean watching;

    static {
        // Registered once, when the class initializes, and never removed. The flag, not the
        // listener's lifetime, decides what gets recorded.
        MinecraftForge.EVENT_BUS.addListener((LivingHurtEvent event) -> {
            if (watching && event.getEntity() == Game.player() && TribulationHandler.isTribulationDamage(event.getSource())) {
                STRUCK.add(event.getAmount());
            }
        });
    }

    @Test
    void aStormOnSpiritualLandIsDrawnOffColouredAndEndsInTheNextRealm() {
        BlockPos spot = Game.freshSpot();
        // The block under the spot becomes INFERIOR graded grass, which is the ground the storm's
        // damage is drawn off by.
        Game.overworld().m_46597_(spot.m_7495_(), SpiritualLand.GRADED_GRASS.get(WaterGrade.INFERIOR).get().m_49966_());
        ServerPlayer player = LayerBreakthroughTest.standIn(spot);
        // Health and its maximum are raised to 1000 so the storm can run to its end without the
        // player's death cutting it short.
        player.m_21051_(Attributes.f_22276_).m_22100_(1000.0);
        player.m_21153_(1000.0F);
        CultivationData data = LayerBreakthroughTest.playerAt(Realm.NASCENT_SOUL, SubStage.PEAK, 13);
        ((IGenericLayerInfo) data).realmexp$setGenericMarks(java.util.Map.of(Realm.NASCENT_SOUL, 13));
        // The record's size before the storm. Exactly one entry must be added by the end.
        int records = CultivationRecord.read(player).size();
        STRUCK.clear();
        watching = true;
        try {
            BreakthroughRequestTest.full(data);
            List<String> told = BreakthroughRequestTest.press();
            assertTrue(data.isInTribulation(), told.toString());
            assertTrue(BreakthroughRequestTest.hears(told, "tribulation_ground.draws"), "the ground's part is told as the storm gathers: " + told);
            int before = player.receivedMessages().size();
            // At most 1000 ticks, stopping as soon as the tribulation ends, so a storm that never
            // ends fails the assertions below instead of hanging.
            for (int t = 0; t < 1000 && data.isInTribulation(); t++) Game.host().tick(1);
            // Only the messages received after the breakthrough press are checked.
            List<String> after = player.receivedMessages().subList(before, player.receivedMessages().size()).stream()
                    .map(c -> c.getString()).toList();
            assertFalse(data.isInTribulation());
            assertEquals(Realm.SOUL_FORMATION, data.getRealm());
            assertTrue(BreakthroughRequestTest.says(after, "tribulation.success"), after.toString());
            assertTrue(BreakthroughRequestTest.says(after, "Layer 1"), "the new realm's layer is named: " + after);

            // a 3-wave storm of 10-damage bolts: violet waves, then a gold last third; the ground draws off 5%
            float ground = TribulationGround.Rules.percent(false, WaterGrade.INFERIOR.ordinal()) / 100.0F;
            float violet = 10.0F * ground;
            // A gold bolt scales the base 10 first by its colour percent and then by the same
            // ground factor. For example, if the ground rule gives 95, a violet bolt lands at 9.5.
            float gold = 10.0F * BoltColours.Rules.percent(BoltColours.Rules.GOLD) / 100.0F * ground;
            // Sorted, so first is the smallest hit, the violet one, and last is the largest, the
            // gold one.
            TreeSet<Float> amounts = new TreeSet<>(STRUCK);
            assertEquals(18, STRUCK.size(), STRUCK.toString());
            assertEquals(violet, amounts.first(), 0.01F, amounts.toString());
            assertEquals(gold, amounts.last(), 0.01F, amounts.toString());

            List<CultivationRecord.Rules.Entry> record = CultivationRecord.read(player);
            // Exactly one new entry, and the last entry names the new realm and is flagged as a
            // tribulation.
            assertEquals(records + 1, record.size());
            assertEquals("SOUL_FORMATION", record.get(record.size() - 1).realm());
            assertTrue(record.get(record.size() - 1).tribulation());
        } finally {
            watching = false;
            player.m_21051_(Attributes.f_22276_).m_22100_(20.0);
            player.m_21153_(20.0F);
        }
    }
}
