/*
 * Moves a player to three distances from a glow-bar lamp and checks the lamp's GLOW property after
 * each move: 0 at 40 blocks away, 2 at 15 and FULL at 3, with a second state reading going from 0
 * far off to 15 close by.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.teldavo.realmexpansion.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import org.junit.jupiter.api.Test;

/** The glow bar and lamp read the nearest player once a second and light up as he comes near. */
class GlowBarsTest {

    @Test
    void aLampLightsUpAsThePlayerComesNear() {
        ServerLevel level = Game.overworld();
        BlockPos lamp = Game.freshSpot();
        level.m_7731_(lamp, GlowBars.LAMP.get().m_49966_(), 3);

        PlayerActs.playerAt(lamp.m_7918_(40, 0, 0));
        // Twenty ticks, one second, give the once-a-second reading time to run before the state is
        // read.
        Game.host().tick(20);
        assertEquals(0, level.m_8055_(lamp).m_61143_(GlowBars.GLOW));
        assertEquals(0, level.m_8055_(lamp).m_60791_());

        PlayerActs.playerAt(lamp.m_7918_(15, 0, 0));
        Game.host().tick(20);
        // The message calls 15 blocks half way between near and far, where GLOW is expected to be
        // 2.
        assertEquals(2, level.m_8055_(lamp).m_61143_(GlowBars.GLOW), "half way between near and far");

        PlayerActs.playerAt(lamp.m_7918_(3, 0, 0));
        Game.host().tick(20);
        assertEquals(GlowBars.Rules.FULL, level.m_8055_(lamp).m_61143_(GlowBars.GLOW));
        assertEquals(15, level.m_8055_(lamp).m_60791_());
    }
}
