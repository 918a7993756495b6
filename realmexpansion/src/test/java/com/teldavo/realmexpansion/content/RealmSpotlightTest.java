/*
 * Runs /realmspotlight with the player at a fresh spot, then checks the reply key and the blocks
 * found at fixed offsets from one corner: three gas controls along one wall, a shell block and air
 * inside. The corner is taken as ten blocks east and south of the player and one below his feet,
 * so every later check is an offset from it.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** {@code /realmspotlight} lays a sealed test room beside the player with the three gas controls in its wall. */
class RealmSpotlightTest {

    @Test
    void theCommandLaysTheRoomWithItsGasControls() {
        BlockPos at = Game.freshSpot();
        PlayerActs.playerAt(at);
        List<String> told = Game.host().command("/realmspotlight");
        ServerLevel level = Game.overworld();
        // With the player at (100, 64, 100) the corner is (110, 63, 110), and the vent, valve and
        // filter sit at x 112, 114 and 116, at y 65.
        int x0 = at.m_123341_() + 10, y0 = at.m_123342_() - 1, z0 = at.m_123343_() + 10;
        assertTrue(told.stream().anyMatch(line -> Game.says(line, "message.teldavo_realm_expansion.spotlight.done")), told.toString());
        assertTrue(level.m_8055_(new BlockPos(x0 + 2, y0 + 2, z0)).m_60713_(GasValves.VENT_BLOCK.get()));
        assertTrue(level.m_8055_(new BlockPos(x0 + 4, y0 + 2, z0)).m_60713_(GasValves.VALVE_BLOCK.get()));
        assertTrue(level.m_8055_(new BlockPos(x0 + 6, y0 + 2, z0)).m_60713_(GasValves.FILTER_BLOCK.get()));
        assertEquals(Blocks.f_50058_, level.m_8055_(new BlockPos(x0, y0 + 1, z0 + 3)).m_60734_(), "the shell is glass");
        assertTrue(level.m_8055_(new BlockPos(x0 + 3, y0 + 2, z0 + 3)).m_60795_(), "the room inside is air");
    }
}
