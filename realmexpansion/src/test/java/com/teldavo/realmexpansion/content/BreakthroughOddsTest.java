/*
 * Checks the kind of odds the client readout shows. At soul formation middle, a full bar is
 * expected to give a ROLL. At the peak it is expected to give a TRIAL. A fresh player with large
 * progress but no chosen identity is expected to give NONE. Each reading waits 21 ticks first, so
 * the readout reflects the cultivation just set.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.realmexpansion.Game;
import com.teldavo.realmexpansion.client.CultivatorReadoutClient;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The chance shown to the cultivator is broken into its parts, or names why there is no roll. */
class BreakthroughOddsTest {
    private final ServerPlayer player = Game.player();

    @BeforeEach
    void stand() {
        AirWorlds.home(player);
    }

    @AfterEach
    void reset() {
        Cultivators.fresh(player);
        Game.host().tick(21);
    }

    /**
     * Reads the parts with the argument false after a 21-tick wait, the same wait reset uses.
     */
    private BreakthroughOdds.Rules.Parts shown() {
        Game.host().tick(21);
        return CultivatorReadoutClient.odds(false);
    }

    @Test
    void aRollFromAFullBarAHeartTrialAtTheGreatGatesAndNothingBeforeChoosing() {
        CultivationData data = Cultivators.atTop(player, Realm.SOUL_FORMATION);
        data.setSubStage(SubStage.MIDDLE);
        BreakthroughOdds.Rules.Parts roll = shown();
        assertEquals(BreakthroughOdds.Rules.Kind.ROLL, roll.kind());
        assertEquals(BreakthroughOdds.Rules.Kind.TRIAL, shownAt(Realm.SOUL_FORMATION, SubStage.PEAK).kind(), "the heart is questioned");

        // Progress is set very high, so the NONE that follows comes from the missing identity
        // choice rather than an empty bar.
        Cultivators.fresh(player).setCultivationProgress(Long.MAX_VALUE / 4);
        assertEquals(BreakthroughOdds.Rules.Kind.NONE, shown().kind(), "no identity chosen yet");
    }

    /**
     * Starts again from the top of the realm before setting the sub-stage, so an earlier change of
     * stage does not carry into the reading.
     */
    private BreakthroughOdds.Rules.Parts shownAt(Realm realm, SubStage stage) {
        Cultivators.atTop(player, realm).setSubStage(stage);
        return shown();
    }
}
