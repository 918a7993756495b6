/*
 * Drives the breakthrough key end to end for the player from Game.player(). Each test sets that
 * player's realm, stage and layer with LayerBreakthroughTest.playerAt and fills the bar where
 * needed. It then sends the base mod's RequestBreakthroughPacket through press and checks both the
 * cultivation state and the chat lines the request produced. Tests that change shared state
 * (morality, UniverseNumbers.openWayUp, a running tribulation) put it back in finally blocks.
 * mortalAgain returns the player to a fresh mortal once every test has run.
 */
package com.teldavo.realmexpansion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.MoralityHelper;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.cultivation.event.BreakthroughAnimationHandler;
import com.teldavo.cultivation.network.ModNetwork;
import com.teldavo.cultivation.network.RequestBreakthroughPacket;
import com.teldavo.realmexpansion.content.UniverseNumbers;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** The breakthrough key, as the client sends it: the mixins on the base mod's request and what follows it. */
class BreakthroughRequestTest {

    @AfterAll
    static void mortalAgain() {
        LayerBreakthroughTest.freshMortal();
    }

    /** Presses the breakthrough key: the request goes through the base mod's channel; returns what the player was told. */
    static List<String> press() {
        ServerPlayer player = Game.player();
        // Only lines after this count are returned, so messages from setup or earlier presses
        // never reach a test's assertions.
        int before = player.receivedMessages().size();
        ModNetwork.CHANNEL.sendToServer(new RequestBreakthroughPacket(false));
        return player.receivedMessages().subList(before, player.receivedMessages().size()).stream()
                .map(Component::getString).toList();
    }

    /**
     * Sets progress to the maximum so the bar is full, and returns the same data so the call can
     * wrap playerAt directly.
     */
    static CultivationData full(CultivationData data) {
        data.setCultivationProgress(data.getMaxCultivation());
        return data;
    }

    static boolean says(List<String> told, String part) {
        return told.stream().anyMatch(line -> line.contains(part));
    }

    /** Whether one of the lines is the text of the mod's message key. */
    static boolean hears(List<String> told, String key) {
        // Matches by translation key with the mod's message prefix put in front, unlike says,
        // which looks for a literal fragment of the text.
        return told.stream().anyMatch(line -> Game.says(line, "message.teldavo_realm_expansion." + key));
    }

    @Test
    void aMortalBreakthroughNamesTheLayerReached() {
        CultivationData data = full(LayerBreakthroughTest.playerAt(Realm.MORTAL, SubStage.EARLY, 1));
        List<String> told = press();
        assertEquals(2, ((IMortalLayerInfo) data).realmexp$peekMortalLayer());
        assertTrue(says(told, "Stage, Layer 2 of 9 (+"), told.toString());
    }

    @Test
    void leavingThePeakEarlyAsksTwiceThenGoesToFoundation() throws InterruptedException {
        CultivationData data = LayerBreakthroughTest.playerAt(Realm.QI_REFINING, SubStage.PEAK, 10);
        BreakthroughAnimationHandler.play(data);
        assertFalse(data.canBreakthrough(), "not while the last breakthrough still plays");
        while (BreakthroughAnimationHandler.pending(data)) Thread.sleep(50);
        assertTrue(data.canBreakthrough(), "at the peak the way out is open before the bar is full");
        assertTrue(data.canChooseFoundation(), "leaving early may choose its foundation");
        List<String> first = press();
        assertTrue(hears(first, "peak_leave.early"), first.toString());
        assertEquals(Realm.QI_REFINING, data.getRealm(), "the first press only warns");
        Game.host().tick(1);
        press();
        assertEquals(Realm.FOUNDATION_BUILDING, data.getRealm(), "the second press leaves");
    }

    @Test
    void aPeakStepIsClimbedWithoutATribulation() {
        CultivationData data = full(LayerBreakthroughTest.playerAt(Realm.QI_REFINING, SubStage.PEAK, 10));
        List<String> told = press();
        // Layer 10 at the peak climbs to 11 and stays in Qi Refining; the message names 13 as the
        // top of the realm.
        assertEquals(11L, data.getQiLayer());
        assertTrue(says(told, "Layer 11 of 13"), told.toString());

        data = LayerBreakthroughTest.playerAt(Realm.FOUNDATION_BUILDING, SubStage.PEAK, 13);
        ((IFoundationLayerInfo) data).realmexp$setFoundationMark(10);
        full(data);
        press();
        assertFalse(data.isInTribulation(), "a step of the peak is no great realm");
        assertEquals(11, ((IFoundationLayerInfo) data).realmexp$peekFoundationLayer());
        assertEquals(Realm.FOUNDATION_BUILDING, data.getRealm());
    }

    @Test
    void aPerfectPeakLeavesWithoutItsPillAndIsPaidOnce() {
        CultivationData data = full(LayerBreakthroughTest.playerAt(Realm.QI_REFINING, SubStage.PEAK, 13));
        int attrs = data.getAttrAgility();
        List<String> told = press();
        assertEquals(Realm.FOUNDATION_BUILDING, data.getRealm(), "no foundation pill is asked of a perfect peak");
        assertTrue(says(told, "Perfection"), told.toString());
        assertTrue(data.getAttrAgility() >= attrs + 100, "perfection pays every attribute");
        assertTrue(((IPeakPin) data).realmexp$perfected("qi_refining"));
    }

    @Test
    void aFullBarHeldByTheWorldIsToldSoInChat() {
        // The static flag is saved here and restored in finally, since later tests read the same
        // field.
        boolean open = UniverseNumbers.openWayUp;
        UniverseNumbers.openWayUp = false;
        LayerBreakthroughTest.standIn(Game.freshSpot());
        try {
            CultivationData data = full(LayerBreakthroughTest.playerAt(Realm.NASCENT_SOUL, SubStage.EARLY, 13));
            assertFalse(data.canBreakthrough());
            List<String> told = press();
            assertTrue(hears(told, "world_ceiling.holds"), told.toString());
            assertFalse(says(told, "breakthrough.not_ready"), told.toString());
        } finally {
            UniverseNumbers.openWayUp = open;
        }
    }

    @Test
    void karmaShrinksARighteousStormAndTheCountShownMatches() {
        ServerPlayer player = Game.player();
        // Morality 500 is expected to count as righteous, which gives the -20 share the storm
        // counts are checked against below.
        MoralityHelper.setMorality(player, 500);
        CultivationData data = LayerBreakthroughTest.playerAt(Realm.FOUNDATION_BUILDING, SubStage.PEAK, 13);
        try {
            ((IFoundationLayerInfo) data).realmexp$setFoundationMark(13);
            full(data);
            List<String> told = press();
            assertTrue(data.isInTribulation());
            // With a share of -20, TribulationKarma.Rules.scaled gives 2 waves x 0.8 = 1.6,
            // rounded to 2, and 4 bolts x 0.8 = 3.2, rounded to 3, so the text shows 2 x 3.
            assertTrue(says(told, "2 waves x 3 bolts"), "stock 2 x 4, a fifth fewer: " + told);
            assertTrue(hears(told, "tribulation_karma.less"), told.toString());
        } finally {
            // Ending the tribulation and zeroing morality keep this storm and this karma from
            // carrying into the next test.
            data.endTribulation();
            MoralityHelper.setMorality(player, 0);
        }
    }
}
