/*
 * Checks what the client readout shows about the material the next breakthrough needs. The player
 * is set at the top of foundation building in three situations. First, with the perfection waiver
 * on. Second, with the waiver off, before and after a jiedan pill is put in slot 3. Third, after
 * stepping back to the early sub-stage. Each time, shown waits 21 ticks and passes the readout's
 * values to BreakthroughMaterials.Rules.show. After each test the waiver is set back on, the
 * inventory emptied and cultivation reset.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.cultivation.registry.ModItems;
import com.teldavo.realmexpansion.Game;
import com.teldavo.realmexpansion.client.CultivatorReadoutClient;
import com.teldavo.realmexpansion.config.RealmExpansionConfig;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The client is told which material the next breakthrough takes, and whether it is at hand. */
class BreakthroughMaterialsTest {
    private final ServerPlayer player = Game.player();

    @BeforeEach
    void stand() {
        AirWorlds.home(player);
    }

    @AfterEach
    void reset() {
        // The waiver is put back to true, the setting the first assertion relies on, so a failure
        // midway cannot leave it off for later tests.
        RealmExpansionConfig.PERFECTION_WAIVES_MATERIALS.set(true);
        player.m_150109_().m_6211_();
        Cultivators.fresh(player);
        // Waits 21 ticks, as shown does, so the readout catches up with the reset before the next
        // test.
        Game.host().tick(21);
    }

    /**
     * show is given three values: whether the odds kind is anything but NONE, the material id, and
     * the odds' ready flag. At a perfect peak with the waiver on, AT_HAND is expected even with no
     * pill held.
     */
    private BreakthroughMaterials.Rules.Show shown() {
        Game.host().tick(21);
        return BreakthroughMaterials.Rules.show(CultivatorReadoutClient.odds(false).kind() != BreakthroughOdds.Rules.Kind.NONE,
                CultivatorReadoutClient.material(), CultivatorReadoutClient.odds(false).ready());
    }

    @Test
    void theCorePillIsMissingThenAtHandUnlessPerfectionWaivesIt() {
        Cultivators.atTop(player, Realm.FOUNDATION_BUILDING);
        assertEquals(BreakthroughMaterials.Rules.Show.AT_HAND, shown(), "a perfect peak needs no pill");
        // The pill's id is still reported when it is waived, so the client can name it.
        assertEquals("teldavo_cultivation:jiedan_pill", CultivatorReadoutClient.material());

        RealmExpansionConfig.PERFECTION_WAIVES_MATERIALS.set(false);
        assertEquals(BreakthroughMaterials.Rules.Show.MISSING, shown());
        player.m_150109_().m_6836_(3, new ItemStack(ModItems.JIEDAN_PILL.get()));
        assertEquals(BreakthroughMaterials.Rules.Show.AT_HAND, shown());

        // Stepping back to EARLY turns the next step into a stage step, for which NOTHING is
        // expected.
        Cultivators.atTop(player, Realm.FOUNDATION_BUILDING).setSubStage(SubStage.EARLY);
        assertEquals(BreakthroughMaterials.Rules.Show.NOTHING, shown(), "a stage step takes nothing");
    }
}
