package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import org.junit.jupiter.api.Test;

/** When a player first comes near a world's heart, its crystal room is laid there: a realm crystal in a shell. */
class RealmCoresTest {

    @Test
    void theOverworldsCoreIsLaidWhenAPlayerComesNear() {
        ServerLevel level = Game.overworld();
        BlockPos core = new BlockPos(0, RealmCores.Rules.worldCoreY(level.m_141937_()), 0);
        PlayerActs.playerAt(new BlockPos(20, 64, 20));
        Game.host().tick(RealmCores.Rules.CHECK_TICKS + 1);
        assertTrue(level.m_8055_(core).m_60713_(RealmStones.CRYSTAL_BLOCK.get()), "the crystal at the heart");
        boolean walled = false;
        for (int d = 1; d < 12 && !walled; d++) {
            walled = level.m_8055_(core.m_7918_(d, 0, 0)).m_60713_(SpiritObsidian.SPIRIT_OBSIDIAN.get());
        }
        assertTrue(walled, "a spirit obsidian shell around it");
    }
}
