/*
 * Stands the player in a one-deep mid-grade pond, strips the qi-absorption effect and expects it
 * back after one aura beat of ticks. The same steps at a fresh spot with no pond must leave the
 * effect absent.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** Who stands in a spiritual pond wears the qi-absorption badge; on dry ground nobody gives it. */
class QiAbsorptionTest {

    @Test
    void aPondGivesTheBadge() {
        ServerLevel level = Game.overworld();
        BlockPos pond = Game.freshSpot();
        PlayerActs.pool(level, pond, WaterGrade.MID, 1);
        ServerPlayer player = PlayerActs.playerAt(pond);
        // The effect is removed first, so only the aura acting during the ticks can make the
        // assertion pass.
        player.m_21195_(QiAbsorption.QI_ABSORPTION.get());
        Game.host().tick(SpiritualWaterAura.BEAT);
        assertTrue(player.m_21023_(QiAbsorption.QI_ABSORPTION.get()));

        player = PlayerActs.playerAt(Game.freshSpot());
        player.m_21195_(QiAbsorption.QI_ABSORPTION.get());
        Game.host().tick(SpiritualWaterAura.BEAT);
        assertFalse(player.m_21023_(QiAbsorption.QI_ABSORPTION.get()));
    }
}
