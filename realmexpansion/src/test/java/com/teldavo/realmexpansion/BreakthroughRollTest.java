/*
 * Checks the breakthrough roll and the heart-demon question at a realm's peak, using data that
 * LayerBreakthroughTest.playerAt puts on the one shared player. toldDuring runs an action and
 * returns only the chat lines the player got during it, so messages from earlier tests never
 * count. After all tests the player is made a fresh mortal again, because the data changed here is
 * shared with other test classes.
 */
package com.teldavo.realmexpansion;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.cultivation.BreakthroughAdmission;
import com.teldavo.cultivation.cultivation.BreakthroughChance;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** The peak's mixins on the base mod's breakthrough roll and heart trial. */
class BreakthroughRollTest {

    /**
     * Runs once after every test here, so later classes start from a mortal rather than from a
     * golden-core peak.
     */
    @AfterAll
    static void mortalAgain() {
        LayerBreakthroughTest.freshMortal();
    }

    static List<String> toldDuring(Runnable act) {
        ServerPlayer player = Game.player();
        // The message count taken before the action marks where the sublist starts, so it holds
        // only lines sent by act, and it is empty when nothing was sent.
        int before = player.receivedMessages().size();
        act.run();
        return player.receivedMessages().subList(before, player.receivedMessages().size()).stream()
                .map(Component::getString).toList();
    }

    @Test
    void anOrdinaryPeakRollAsksAFullBar() {
        ServerPlayer player = Game.player();
        CultivationData data = LayerBreakthroughTest.playerAt(Realm.QI_REFINING, SubStage.PEAK, 11);
        // At layer 11 with an empty bar the roll fails, and the test looks for the not_ready key
        // inside the line itself.
        List<String> told = toldDuring(() -> assertFalse(BreakthroughAdmission.roll(player, data, false)));
        assertTrue(told.stream().anyMatch(l -> l.contains("breakthrough.not_ready")), told.toString());
        // Only the bar changes before the second roll, so filling it to its maximum is what makes
        // the same roll succeed.
        data.setCultivationProgress(data.getMaxCultivation());
        assertTrue(BreakthroughAdmission.roll(player, data, false));
    }

    @Test
    void noHeartIsQuestionedWhileAPeakIsClimbed() {
        CultivationData data = LayerBreakthroughTest.playerAt(Realm.GOLDEN_CORE, SubStage.PEAK, 13);
        ((IGenericLayerInfo) data).realmexp$setGenericMarks(java.util.Map.of(Realm.GOLDEN_CORE, 10));
        // With marks of 10 and a full bar, the data sits below the last step, 13, so it climbs
        // within the peak and no heart demon is asked.
        data.setCultivationProgress(data.getMaxCultivation());
        assertFalse(BreakthroughChance.questionHeart(data), "a full bar below the last step climbs");
        ((IGenericLayerInfo) data).realmexp$setGenericMarks(java.util.Map.of(Realm.GOLDEN_CORE, 13));
        // The bar is refilled after the mark moves to 13, the last step, so this full bar now
        // means leaving the realm.
        data.setCultivationProgress(data.getMaxCultivation());
        assertTrue(BreakthroughChance.questionHeart(data), "leaving the realm meets the heart demon");
    }
}
