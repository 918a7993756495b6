package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.teldavo.realmexpansion.Game;
import org.junit.jupiter.api.Test;

/** A grade's numbers written in the config reach the water once the config is read again. */
class GradeNumbersTest {

    @Test
    void aConfiguredGrowthOddsReachesTheWater() throws Exception {
        Game.host();
        int shipped = WaterGrade.INFERIOR.growthOdds();
        try (AutoCloseable odds = PlayerActs.setting("growthOdds", shipped + 7)) {
            Game.host().tick(GradeNumbers.Settle.HOLD + 6);
            assertEquals(shipped + 7, WaterGrade.INFERIOR.growthOdds());
        }
        Game.host().tick(GradeNumbers.Settle.HOLD + 6);
        assertEquals(shipped, WaterGrade.INFERIOR.growthOdds());
    }
}
