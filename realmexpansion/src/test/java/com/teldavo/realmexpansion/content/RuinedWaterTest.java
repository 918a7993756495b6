/*
 * Lays a one-block pool of the low grade and stands a player four blocks off, then places a
 * mid-grade water block two blocks from the pool. The warning must arrive at placement itself. The
 * ruin comes only after the warning delay: both blocks then carry a registry path starting with
 * ruined_, and the low pool counts zero.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** Two spiritual waters of different grades that touch warn, then both bodies turn to ruined water. */
class RuinedWaterTest {

    @Test
    void clashingGradesRuinBothBodies() {
        ServerLevel level = Game.overworld();
        BlockPos pond = Game.freshSpot();
        PlayerActs.pool(level, pond, WaterGrade.LOW, 1);
        ServerPlayer player = PlayerActs.playerAt(pond.m_7918_(4, 0, 0));
        // Messages received before this count are skipped, so only lines caused by the placement
        // below are checked.
        int before = player.receivedMessages().size();
        BlockPos other = pond.m_7918_(2, 0, 0);
        level.m_7731_(other, SpiritualWater.set(WaterGrade.MID).block().get().m_49966_(), 3);
        assertTrue(PlayerActs.toldSince(player, before).stream()
                .anyMatch(line -> Game.says(line, RuinedWater.WARNING_KEY)), PlayerActs.toldSince(player, before).toString());
        Game.host().tick(RuinedWater.Rules.WARNING_TICKS + 5);
        assertEquals(0, PlayerActs.water(level, pond, WaterGrade.LOW, 1));
        assertTrue(ForgeRegistries.BLOCKS.getKey(level.m_8055_(pond).m_60734_()).m_135815_().startsWith("ruined_"));
        assertTrue(ForgeRegistries.BLOCKS.getKey(level.m_8055_(other).m_60734_()).m_135815_().startsWith("ruined_"));
        assertTrue(PlayerActs.toldSince(player, before).stream().anyMatch(line -> Game.says(line, RuinedWater.RUINED_KEY)));
    }
}
