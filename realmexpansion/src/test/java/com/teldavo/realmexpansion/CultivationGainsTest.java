/*
 * Exercises how the cultivation data gains qi and opens daos. It covers overflow past a full bar
 * turning into bead items, a world ceiling that both bars breakthrough and slows gains, and
 * demonic land refusing a righteous body. It also covers a climbed peak waiving the age and tier
 * limits on foundation and golden core daos. Each test sets up the shared player through
 * LayerBreakthroughTest, and tests that flip the global ceiling switch or morality restore them in
 * finally blocks.
 */
package com.teldavo.realmexpansion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.FoundationDao;
import com.teldavo.cultivation.cultivation.GoldenCoreDao;
import com.teldavo.cultivation.cultivation.MoralityHelper;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.realmexpansion.content.CultivationBeads;
import com.teldavo.realmexpansion.content.SpiritualLand;
import com.teldavo.realmexpansion.content.UniverseNumbers;
import com.teldavo.realmexpansion.content.WaterGrade;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** The mixins on how the base mod's CultivationData gains: beads, the world's ceiling, rejecting land, peak-opened daos. */
class CultivationGainsTest {

    /**
     * Resets the shared player once all tests have run, since each test leaves it at some realm
     * and bone age.
     */
    @AfterAll
    static void mortalAgain() {
        LayerBreakthroughTest.freshMortal();
    }

    static int beads(ServerPlayer player) {
        // Sums the stack counts of bead items over every slot, so beads split across several
        // stacks all count.
        int n = 0;
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_41720_() == CultivationBeads.BEAD.get()) n += stack.m_41613_();
        }
        return n;
    }

    @Test
    void qiPastAFullBarCondensesIntoBeads() {
        ServerPlayer player = LayerBreakthroughTest.standIn(Game.freshSpot());
        CultivationData data = LayerBreakthroughTest.playerAt(Realm.QI_REFINING, SubStage.EARLY, 1);
        long max = data.getMaxCultivation();
        // Starting from a full bar makes the whole absorbed amount overflow.
        data.setCultivationProgress(max);
        int had = beads(player);
        // The captured chat lines are only used to explain a failed bead assertion.
        List<String> told = BreakthroughRollTest.toldDuring(() -> data.absorbQi((int) max, true));
        assertEquals(max, data.getCultivationProgress(), "the bar stays full");
        assertTrue(beads(player) > had, "the overflow condensed: " + told);
        int drawn = beads(player);
        // A pill's cultivation granted on a full bar reports 0 gained, and the bead count must
        // still rise.
        assertEquals(0L, data.grantConsumedCultivation(max));
        assertTrue(beads(player) > drawn, "a pill swallowed on a full bar condenses too");
    }

    @Test
    void aLiftedCeilingLetsTheWayUpAndTheGainsThrough() {
        // openWayUp is a global static, so its old value is kept here for the finally block to
        // restore.
        boolean open = UniverseNumbers.openWayUp;
        LayerBreakthroughTest.standIn(Game.freshSpot());
        CultivationData data = LayerBreakthroughTest.playerAt(Realm.NASCENT_SOUL, SubStage.EARLY, 13);
        try {
            UniverseNumbers.openWayUp = true;
            // With the ceiling lifted, 1000 is gained whole and no ceiling message key is given.
            assertEquals(1000L, data.addCultivationProgressAccounted(1000L), "gains in full");
            assertEquals("", data.worldCeilingMessageKey(), "no ceiling to name");
            data.setCultivationProgress(data.getMaxCultivation());
            assertTrue(data.canBreakthrough());

            UniverseNumbers.openWayUp = false;
            assertFalse(data.canBreakthrough(), "the human world holds a nascent soul back");
            assertTrue(data.worldCeilingMessageKey().startsWith("message.teldavo_cultivation.world_ceiling"));
            // The bar is emptied before the slowed gain, so the full bar's cap cannot cut the
            // result: 1000 offered gives 250, a quarter.
            data.setCultivationProgress(0L);
            assertEquals(250L, data.addCultivationProgressAccounted(1000L), "gains slowed to a quarter");
        } finally {
            UniverseNumbers.openWayUp = open;
        }
    }

    @Test
    void demonicLandKeepsARighteousBodyFromDrawingQi() {
        BlockPos spot = Game.freshSpot();
        // Puts inferior demonic grass under the spot, so the player stands on it.
        Game.overworld().m_46597_(spot.m_7495_(), SpiritualLand.DEMONIC_GRASS.get(WaterGrade.INFERIOR).get().m_49966_());
        ServerPlayer player = LayerBreakthroughTest.standIn(spot);
        // Morality 500 makes the body righteous, which is the case the land rejects.
        MoralityHelper.setMorality(player, 500);
        CultivationData data = LayerBreakthroughTest.playerAt(Realm.QI_REFINING, SubStage.EARLY, 1);
        try {
            Game.host().tick(20);
            assertEquals(0, data.absorbQi(50), "the land rejects the body");
            assertEquals(0, data.absorbQi(50, true));
        } finally {
            MoralityHelper.setMorality(player, 0);
            // Moves the player to a new spot off the grass and ticks 40 more, because the last
            // assertion needs the hold to have ended.
            player.m_6034_(Game.freshSpot().m_123341_() + 0.5, 64, 0.5);
            Game.host().tick(40);
        }
        assertEquals(50, data.absorbQi(50), "off the land it draws again once the hold is over");
    }

    @Test
    void aPeakClimbedToPerfectionOpensTheBestDaosForAnyAge() {
        CultivationData data = LayerBreakthroughTest.playerAt(Realm.QI_REFINING, SubStage.LATE, 9);
        data.addBoneAge(500.0);
        // Layer 9 of the late stage with 500 bone age added opens no dao at all.
        assertEquals(FoundationDao.NONE, data.bestEligibleFoundationDao(0), "too old for any dao, and no peak climbed");
        data = LayerBreakthroughTest.playerAt(Realm.QI_REFINING, SubStage.PEAK, 13);
        data.addBoneAge(500.0);
        // At peak step 13 the age no longer bars daos, but Heaven also needs the bar full.
        assertEquals(FoundationDao.EARTH, data.bestEligibleFoundationDao(0), "the last step opens all but Heaven");
        data.setCultivationProgress(data.getMaxCultivation());
        assertEquals(FoundationDao.HEAVEN, data.bestEligibleFoundationDao(0), "a perfect peak opens every dao");

        data = LayerBreakthroughTest.playerAt(Realm.FOUNDATION_BUILDING, SubStage.PEAK, 13);
        ((IFoundationLayerInfo) data).realmexp$setFoundationMark(13);
        // With the foundation mark at 13 and a full bar, all three golden core checks accept
        // Heaven at 500 age, the foundation's tier being waived.
        data.setCultivationProgress(data.getMaxCultivation());
        assertTrue(data.isFoundationAllowedForGoldenCore(GoldenCoreDao.HEAVEN, false), "the foundation's tier is waived");
        assertTrue(data.isEligibleGoldenCoreDao(GoldenCoreDao.HEAVEN, 500, false));
        assertEquals(GoldenCoreDao.HEAVEN, data.bestEligibleGoldenCoreDao(500, false));
    }
}
